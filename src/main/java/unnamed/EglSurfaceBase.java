/*
 * Owns at most one EGL surface, backed by a shared EglCore. EGL_NO_SURFACE together with sizes of
 * -1 means no surface exists. Either create method may be called only in that state, and
 * releaseEglSurface returns the object to it so a new surface can be created. makeCurrent binds
 * the surface and sets the GL viewport to the stored size.
 */
package unnamed;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;

public class EglSurfaceBase {
    public EglCore eglCore;
    public EGLSurface eglSurface;
    public int surfaceHeight;
    public int surfaceWidth;

    public EglSurfaceBase(EglCore eglCore) {
        this.eglSurface = EGL14.EGL_NO_SURFACE;
        // A size of -1 marks "no surface". Both create methods overwrite it and releaseEglSurface
        // restores it.
        this.surfaceWidth = -1;
        this.surfaceHeight = -1;
        this.eglCore = eglCore;
    }

    public void createOffscreenSurface(int width, int height) {
        if (this.eglSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        this.eglSurface = this.eglCore.createOffscreenSurface(width, height);
        this.surfaceWidth = width;
        this.surfaceHeight = height;
    }

    /**
     * A window surface's size comes from its target, so width and height are queried back from EGL
     * after creation.
     */
    public void createWindowSurface(Object obj) {
        if (this.eglSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        this.eglSurface = this.eglCore.createWindowSurface(obj);
        EglCore core = this.eglCore;
        EGLSurface surface = this.eglSurface;
        this.surfaceWidth = core.querySurface(surface, EGL14.EGL_WIDTH);
        this.surfaceHeight = this.eglCore.querySurface(this.eglSurface, EGL14.EGL_HEIGHT);
    }

    public void releaseEglSurface() {
        this.eglCore.releaseSurface(this.eglSurface);
        this.eglSurface = EGL14.EGL_NO_SURFACE;
        this.surfaceHeight = -1;
        this.surfaceWidth = -1;
    }

    public void makeCurrent() {
        this.eglCore.makeCurrent(this.eglSurface);
        // The viewport always covers the whole surface. For example, a 1280x720 offscreen surface
        // gives glViewport(0, 0, 1280, 720).
        GLES20.glViewport(0, 0, this.surfaceWidth, this.surfaceHeight);
    }

    /**
     * A failed swap is logged and reported by returning false; it does not throw.
     */
    public boolean swapBuffers() {
        boolean swapped = this.eglCore.swapBuffers(this.eglSurface);
        if (!swapped) {
            Log.d("EglSurfaceBase", "WARNING: swapBuffers() failed");
        }
        return swapped;
    }
}
