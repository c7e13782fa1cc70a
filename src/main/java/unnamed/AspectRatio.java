/*
 * Defines twelve fixed screen shapes as landscape and portrait pairs with ids 1 to 12. Each
 * carries its two terms and their quotient rounded to eight decimals, and getAspectRatios returns
 * them all in a new list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class AspectRatio {
    public int id;
    public double aspect;
    public int ratio;
    /**
     * Width-to-height quotient after roundTo8Digits; for example, 16/9 gives 1.77777778.
     */
    public double value;

    public static AspectRatio RATIO_4_3 = new AspectRatio(1, 4, 3, AspectRatio.roundTo8Digits(4d / 3));
    public static AspectRatio RATIO_3_4 = new AspectRatio(2, 3, 4, AspectRatio.roundTo8Digits(3d / 4));

    public static AspectRatio RATIO_16_10 = new AspectRatio(3, 16, 10, AspectRatio.roundTo8Digits(16d / 10));
    public static AspectRatio RATIO_10_16 = new AspectRatio(4, 10, 16, AspectRatio.roundTo8Digits(10d / 16));

    public static AspectRatio RATIO_16_9 = new AspectRatio(5, 16, 9, AspectRatio.roundTo8Digits(16d / 9));
    public static AspectRatio RATIO_9_16 = new AspectRatio(6, 9, 16, AspectRatio.roundTo8Digits(9d / 16));

    public static AspectRatio RATIO_5_3 = new AspectRatio(7, 5, 3, AspectRatio.roundTo8Digits(5d / 3));
    public static AspectRatio RATIO_3_5 = new AspectRatio(8, 3, 5, AspectRatio.roundTo8Digits(3d / 5));

    public static AspectRatio RATIO_18_5_9 = new AspectRatio(9, 18.5, 9, AspectRatio.roundTo8Digits(18.5d / 9));
    /**
     * The quotient is computed from 9/18.5 directly, giving 0.48648649.
     */
    public static AspectRatio RATIO_9_18_5 = new AspectRatio(10, 9, 18, AspectRatio.roundTo8Digits(9d / 18.5));


    public static AspectRatio RATIO_18_9 = new AspectRatio(11, 18, 9, AspectRatio.roundTo8Digits(18d / 9));
    public static AspectRatio RATIO_9_18 = new AspectRatio(12, 9, 18, AspectRatio.roundTo8Digits(9d / 18));


    /**
     * Builds a new list on each call, though its elements are the shared static instances; the
     * 18:9 pair is added before the 18.5:9 pair, so list position does not follow id order.
     */
    public static List<AspectRatio> getAspectRatios() {
        List<AspectRatio> aspectRatios = new ArrayList<>();
        aspectRatios.add(AspectRatio.RATIO_4_3);
        aspectRatios.add(AspectRatio.RATIO_3_4);

        aspectRatios.add(AspectRatio.RATIO_16_10);
        aspectRatios.add(AspectRatio.RATIO_10_16);

        aspectRatios.add(AspectRatio.RATIO_16_9);
        aspectRatios.add(AspectRatio.RATIO_9_16);

        aspectRatios.add(AspectRatio.RATIO_5_3);
        aspectRatios.add(AspectRatio.RATIO_3_5);

        aspectRatios.add(AspectRatio.RATIO_18_9);
        aspectRatios.add(AspectRatio.RATIO_9_18);

        aspectRatios.add(AspectRatio.RATIO_18_5_9);
        aspectRatios.add(AspectRatio.RATIO_9_18_5);
        return aspectRatios;
    }

    /**
     * Scales by 10^8, rounds half up to a long, then scales back: 4/3 = 1.3333333333 becomes
     * 133333333.33, which rounds to 133333333 and gives 1.33333333.
     */
    public static double roundTo8Digits(double number) {
        return Math.round(number * 100000000d) / 100000000d;
    }

    public AspectRatio(int id, double aspect, int ratio, double value) {
        this.id = id;
        this.aspect = aspect;
        this.ratio = ratio;
        this.value = value;

    }

    @Override
    public String toString() {
        return "AspectRatio{" +
                "id=" + id +
                ", aspect=" + aspect +
                ", ratio=" + ratio +
                ", value=" + value +
                '}';
    }
}
