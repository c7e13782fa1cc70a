/*
 * Singleton factory that supplies the current experiment id list from ConfigKeys. A null list is
 * refused with a NullPointerException.
 */
package unnamed;

import java.util.List;

public final class ListProvider implements Factory
{
    public static final ListProvider INSTANCE;

    static {
        INSTANCE = new ListProvider();
    }

    /**
     * Always returns the same shared instance built in the static block.
     */
    public static ListProvider create() {
        return ListProvider.INSTANCE;
    }

    @Override
    public final Object get() {
        final List<String> list = ConfigKeys.getExperimentIdList();
        // A null list fails here with that message instead of reaching the caller.
        Preconditions.checkNotNull(list, "Cannot return null from a non-@Nullable @Provides method");
        return list;
    }
}
