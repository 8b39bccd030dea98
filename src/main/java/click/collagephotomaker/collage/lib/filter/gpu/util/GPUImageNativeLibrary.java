/*
 * Loads the native gpuimage-library when the class loads and exposes its YUV-to-RGBA conversion
 * into an int array.
 */
package click.collagephotomaker.collage.lib.filter.gpu.util;

public class GPUImageNativeLibrary {
    static {
        try {
            System.loadLibrary("gpuimage-library");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static native void YUVtoRBGA(byte[] yuv, int width, int height, int[] out);
}
