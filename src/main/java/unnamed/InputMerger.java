package unnamed;

import java.util.List;

/**
 * Merges a list of {@link WorkData} inputs into a single {@link WorkData}.
 */
public abstract class InputMerger {

    public static final String TAG = WorkLogger.tagFor("InputMerger");

    /**
     * Creates an instance of an object from a given class name.
     *
     * @param className The name of the input merger class to instantiate.
     * @return A new instance of the input merger, or {@code null} if construction failed.
     */
    public static InputMerger fromClassName(String className) {
        InputMerger merger = null;
        try {
            // Needs an accessible no-argument constructor. Any failure, including a null name or a
            // wrong type, is logged and gives null.
            Class<?> clazz = Class.forName(className);
            merger = (InputMerger) clazz.newInstance();
        } catch (Exception e) {
            WorkLogger.get().error(TAG, "Trouble instantiating + " + className, e);
        }

        return merger;
    }

    public abstract WorkData merge(List<WorkData> inputs);
}
