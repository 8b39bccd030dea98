/*
 * A MultiPassShaderFilter whose shaders are read from raw resources, with the same vertex and
 * fragment pair passed for both shader-pair arguments. The constructor only stores the centre,
 * start, end and intensity. onInit looks up the uniform locations and then sends the stored
 * centre, start and end values through the setters. The setters store a value and write it to a
 * uniform location, so they need onInit to have run first.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;

import click.collagephotomaker.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class VignetteBlurFilter extends MultiPassShaderFilter {
    private PointF center;
    private int centerLocation;
    /**
     * Returned by both getIntensity and getStrength; this class never sends it to a uniform.
     */
    private float intensity = 1.0F;
    private float start;
    private int startLocation;
    private float end;
    private int endLocation;


    @Override
    public float getIntensity() {
        return this.intensity;
    }

    @Override
    public float getStrength() {
        return this.intensity;
    }

    /**
     * Appends '\n' after every line so the shader source keeps its line breaks. If reading throws
     * IOException, the reader is closed and null is returned. ZoomBlurFilter also uses this
     * method.
     */
    public static String readRawResource(Context context, int rawResourceId) {
        BufferedReader br = new BufferedReader(
                new InputStreamReader(context.getResources().openRawResource(rawResourceId)));

        String line;
        StringBuilder result = new StringBuilder();
        try {
            while ((line = br.readLine()) != null) {
                result.append(line);
                result.append('\n');
            }

            return result.toString();
        } catch (IOException ignored) {
        } finally {
            try {
                br.close();
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    public VignetteBlurFilter(Context context, PointF center,
                              float start, float end, float intensity) {

    	// Each shader resource is read from disk once for every argument, four reads in total.
    	super(readRawResource(context, R.raw.vertex_shader_vignette_blur),
        readRawResource(context, R.raw.fragment_shader_vignette_blur),
        readRawResource(context, R.raw.vertex_shader_vignette_blur),
        readRawResource(context, R.raw.fragment_shader_vignette_blur));

        this.center = center;
        this.start = start;
        this.end = end;
        this.intensity = intensity;
    }

    @Override
    public void onInit() {
        super.onInit();
        // The names must match the uniforms in the shader source; glGetUniformLocation returns -1
        // for a name it cannot find.
        this.centerLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteCenter");
        this.startLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteStart");
        this.endLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteEnd");
        setCenter(this.center);
        setStart(this.start);
        setEnd(this.end);
    }

    public void setStart(float start) {
        this.start = start;
        setFloat(this.startLocation, this.start);
    }

    public void setCenter(PointF center) {
        this.center = center;
        setPoint(this.centerLocation, this.center);
    }

    public void setEnd(float end) {
        this.end = end;
        setFloat(this.endLocation, this.end);
    }
}
