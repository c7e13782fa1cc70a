/*
 * Releasing this handle calls destroy() on the wrapped view; each a() call destroys it again.
 */
package unnamed;

public final class ViewDisposable implements q51 {
    public final mp0 view;

    public ViewDisposable(mp0 view) {
        this.view = view;
    }

    public static q51 create(mp0 view) {
        return new ViewDisposable(view);
    }

    @Override
    public final void a() {
        view.destroy();
    }
}
