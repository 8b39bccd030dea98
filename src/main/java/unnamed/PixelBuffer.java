/*
 * Renders a GLSurfaceView.Renderer off screen into a fixed-size EGL pbuffer and reads the result
 * back as a Bitmap. The constructor initialises the default display, picks an OpenGL ES 2.0
 * config, creates a context and a pbuffer surface, makes them current, and records the calling
 * thread's name. Calls are meant to run in a fixed order on that thread: construct, then
 * setRenderer, which runs the renderer's surface callbacks, then getBitmap as often as needed,
 * then release. getBitmap draws two frames and then readPixels copies the surface's RGBA bytes
 * through an int buffer into an ARGB_8888 bitmap kept in the bitmap field.
 */
package unnamed;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;

import java.nio.Buffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class PixelBuffer {
    final String TAG = "PixelBuffer";
    /**
     * Stays null until setRenderer runs; while it is null, getBitmap logs an error and returns
     * null.
     */
    GLSurfaceView.Renderer renderer;

    int w, h;
    Bitmap bitmap;

    EGL10 egl;
    EGLDisplay display;
    EGLConfig config;
    EGLContext context;
    EGLSurface surface;
    GL10 gl;

    /**
     * Thread ownership is checked by comparing thread names, not Thread objects.
     */
    String threadName;
    EGLConfig[] configs;

    public PixelBuffer(int width, int height) {
        w = width;
        h = height;

        int[] version = new int[2];
        // Pbuffer size attributes, ending with EGL_NONE as EGL attribute lists require.
        int attribs[] = { EGL10.EGL_WIDTH, w, EGL10.EGL_HEIGHT, h, EGL10.EGL_NONE };

        egl = (EGL10) EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display, version);

        config = chooseConfig();

        // Client version 2 is requested so the GLES20 calls and ES 2.0 renderers work;
        // EGL_NO_CONTEXT means no objects are shared with another context.
        context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, new int[] {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL10.EGL_NONE });
        surface = egl.eglCreatePbufferSurface(display, config, attribs);
        // Binds the context to the constructing thread, which is why the other methods must run on
        // that thread.
        egl.eglMakeCurrent(display, surface, surface, context);
        gl = (GL10) context.getGL();

        threadName = Thread.currentThread().getName();
    }

    /**
     * Uses the usual two-step EGL query: the first call passes a null array and only counts
     * matches into numConfigList, and the second fills an array of that size. It asks for 8-bit
     * RGBA with no depth or stencil buffer and returns the first match. If nothing matches, the
     * array is empty and configs[0] throws ArrayIndexOutOfBoundsException.
     */
    private EGLConfig chooseConfig() {
        int[] attribList =
                new int[] {
                        EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_STENCIL_SIZE, 0,
                        EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                        EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE,
                        EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE
                };

        int[] numConfigList = new int[1];
        egl.eglChooseConfig(display, attribList, null, 0, numConfigList);
        int numConfig = numConfigList[0];
        configs = new EGLConfig[numConfig];
        egl.eglChooseConfig(display, attribList, configs, numConfig, numConfigList);

        return configs[0];
    }

    /**
     * Each int in the buffer holds one pixel's four RGBA bytes, so a 640x480 surface needs 307200
     * ints. The bitmap then takes those raw bytes unchanged through copyPixelsFromBuffer.
     */
    private void readPixels() {
        String android = Build.VERSION.RELEASE;
        IntBuffer mBuffer = IntBuffer.wrap(new int[w * h]);
        mBuffer.position(0);
        try {
            // Pack alignment is set only when the release string is exactly "2.3.6".
            if(android.equals("2.3.6"))
                GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 4);
            GLES20.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, mBuffer);
        } catch (Exception e) {
            System.out.print(e.getMessage());
            bitmap = null;
        } catch (Throwable t) {
            System.out.print(t.getMessage());
            bitmap = null;
        }


        // If creating or filling the bitmap fails, the field is null and getBitmap returns null.
        try {
            bitmap = Bitmap.createBitmap(w,  h, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(mBuffer);
        } catch (Throwable t) {
            bitmap = null;
        }

        // clear only resets position and limit; it does not erase the data.
        mBuffer.clear();
    }

    /*
     * Call in target Thread
     */
    public Bitmap getBitmap() {
        // This local shadows the field and stays null unless a renderer is set and the caller is
        // the owning thread.
        Bitmap bitmap = null;

        if (renderer == null) {
            Log.e(TAG, "getBitmap: Renderer was not set.");
        } else {
            if (Thread.currentThread().getName().equals(threadName)) {
                renderer.onDrawFrame(gl);
                renderer.onDrawFrame(gl);
                readPixels();
                bitmap = this.bitmap;
            } else {
                Log.e(TAG, "getBitmap: This thread does not own the OpenGL context.");
            }
        }
        return bitmap;
    }

    /*
     * Call in target Thread
     */
    public void release() {
        renderer.onDrawFrame(gl);
        renderer.onDrawFrame(gl);
        // Unbinds the context before destroying the surface and context, then terminates the
        // display, so the object cannot render afterwards.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
    }

    /*
     * Call in target Thread
     */
    public void setRenderer(GLSurfaceView.Renderer renderer) {
        // The renderer is stored even on a wrong thread, but onSurfaceCreated and onSurfaceChanged
        // run only on the owning thread.
        this.renderer = renderer;
        if (Thread.currentThread().getName().equals(threadName)) {
            this.renderer.onSurfaceCreated(gl, config);
            this.renderer.onSurfaceChanged(gl, w, h);
        } else {
            Log.e(TAG, "setRenderer: This thread does not own the OpenGL context.");
        }
    }
}
