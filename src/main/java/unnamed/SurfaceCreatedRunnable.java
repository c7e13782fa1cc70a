/*
 * When run, dispatches a "surfaceCreated" event with an empty argument array to the captured
 * MediaSurfaceView.
 */
package unnamed;

public final class SurfaceCreatedRunnable implements Runnable {
    public final MediaSurfaceView target;

    public SurfaceCreatedRunnable(MediaSurfaceView target) {
        this.target = target;
    }

    @Override
    public final void run() {
        MediaSurfaceView.dispatchEvent(this.target, "surfaceCreated", new String[0]);
    }
}
