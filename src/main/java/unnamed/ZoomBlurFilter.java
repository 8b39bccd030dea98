/*
 * An ImageFilter with an inline vertex shader, which multiplies the position by transformMatrix
 * and passes the texture coordinate through, and a zoom-blur fragment shader read with
 * VignetteBlurFilter.readRawResource. The blur centre starts at (0.5, 0.5) and the blur size at
 * 4.0. onInit finds the two uniform locations, and onApply sends both stored values again on every
 * apply.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;

import click.collagephotomaker.R;

public class ZoomBlurFilter  extends ImageFilter {
    private PointF blurCenter = new PointF(0.5f, 0.5f);
    private int blurCenterLocation;
    private float blurSize = 4.0f;
    private int blurSizeLocation;

    public ZoomBlurFilter(Context context) {
    	super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nuniform mat4 transformMatrix;\n" +
                "\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                VignetteBlurFilter.readRawResource(context, R.raw.fragment_shader_zoom_blur));
    }

    @Override
    public void onInit() {
        super.onInit();
        this.blurSizeLocation = GLES20.glGetUniformLocation(getProgram(), "blurSize");
        this.blurCenterLocation = GLES20.glGetUniformLocation(getProgram(), "blurCenter");
    }

    public void setBlurSize(float newLevel) {
        this.blurSize = newLevel;
        setFloat(this.blurSizeLocation, this.blurSize);
    }

    public void setBlurCenter(PointF newCenter) {
        this.blurCenter = newCenter;
        // The centre is sent as a two-element float array taken from the PointF's x and y.
        setFloatVec2(this.blurCenterLocation, new float[]{this.blurCenter.x, this.blurCenter.y});
    }

    /**
     * Because both values are sent again here, values set before onInit found the uniform
     * locations still reach the shader.
     */
    @Override
    public void onApply() {
        super.onApply();
        setBlurSize(this.blurSize);
        setBlurCenter(this.blurCenter);
    }
}
