package unnamed;

/**
 * Finds the listed AspectRatio nearest to width / height.
 */
public class AspectRatioResolver {

    public static AspectRatio resolve(int width, int height) {
        double value = AspectRatio.roundTo8Digits((double) width / height);
        AspectRatio nearest = null;
        for (AspectRatio aspectRatio : AspectRatio.getAspectRatios()) {
            if (nearest == null || Math.abs(aspectRatio.value - value) < Math.abs(nearest.value - value)) {
                nearest = aspectRatio;
            }
        }
        return nearest;
    }
}
