/*
 * Turns the screen size and a zoom type into a scale factor, then uses it to convert design-unit
 * sizes into pixels. The static initMaxShowSize must run before createSingleton, because the
 * constructor throws IllegalStateException while either screen dimension is still -1. getInstance
 * throws NullPointerException until createSingleton has built an instance. The screen dimensions,
 * the small-screen flag and designWidth are static, so every caller shares them.
 */
package unnamed;

import android.content.Context;
import android.graphics.RectF;
import android.util.Log;

public class DisplayUtil {
    private static DisplayUtil instance;
    private static float screenWidth = -1;
    private static float screenHeight = -1;
    private static boolean smallScreen = false;
    public static float designWidth = 1000;
    /** The corner radius of fully rounded cells, in layout units, times the rounding ratio. */
    public static final float DEFAULT_CORNER_RADIUS = 200;
    private float zoom;
    private float sizeSmall = 50;
    private float scale = 1f;
    private float maxSize;
    private Context context;

    private float sizeLarge = 72;

    private DisplayUtil(Context context, float zoomType) {
        this.context = context;

        if (screenWidth == -1 || screenHeight == -1)
            throw new IllegalStateException("没有初始化显示的范围。在onCreate() 里面调用 InitMaxShowSize()");

        smallScreen = screenHeight <= 480;

        int softKeyHeight = 0;
        if (DensityUtils.hasNavigationBar(this.context)){
            softKeyHeight = DensityUtils.dpToPx(this.context, 50);
        }

        Log.i("MyData", "soft " + softKeyHeight);

        // When a navigation bar is present, 50 dp is taken off the width only, not the height.
        float wid = screenWidth - softKeyHeight;
        float hei = screenHeight;

        // A zoomType of 1 fits a square to the shorter side; any other value acts as a
        // height-to-width ratio.
        if (zoomType == 1) {
            //以屏幕的短边作为最大值,保证正方形
            this.maxSize = this.zoom = wid > hei ? hei : wid;
        }
        else {
            //按比例判断以宽度还是高度为准
            if (zoomType < (hei / wid)) {
                // Here the area is taller than the ratio needs, so width limits: wid 1000, hei
                // 2000, zoomType 1.5 gives zoom 1000 and maxSize 1500.
                this.zoom = wid;
                this.maxSize = zoomType * wid;
            }//以高度为准,防止超标
            else {
                // Here height limits: wid 1000, hei 1200, zoomType 1.5 gives maxSize 1200 and zoom
                // 800.
                this.maxSize = hei;
                this.zoom = hei / zoomType;
            }
        }

        // Zoom 800 over designWidth 1000 gives scale 0.8, so sizeSmall 50 becomes 40.
        this.scale = this.zoom / designWidth;

        sizeSmall = scaleDp(sizeSmall);
        sizeLarge = scaleDp(sizeLarge);
    }

    public float getSizeSmall() {
        return sizeSmall;
    }

    public float scaleDp(float size) {
        return size * scale;
    }

    /**
     * Unlike scaleDp, this ignores scale and uses the given actual width: design 50 with actual
     * 500 gives 25.
     */
    public float scaleByDesign(float design, float actual) {
        return actual / designWidth * design;
    }

    public void scaleRect(RectF rectF, float scaleX, float scaleY) {
        rectF.left = multiply(rectF.left, scaleX);
        rectF.right = multiply(rectF.right, scaleX);
        rectF.top = multiply(rectF.top, scaleY);
        rectF.bottom = multiply(rectF.bottom, scaleY);
    }

    public float getMaxSize() {
        return maxSize;
    }

    public static DisplayUtil getInstance() {
        if (instance == null) {
            throw new NullPointerException("没有调用 CreateSingleton()");
        } else {
            return instance;
        }
    }

    public static DisplayUtil createSingleton(Context context, float zoomType) {
        // A null context keeps any earlier instance and returns it, which is still null if none
        // was built.
        if (context != null) {
            instance = new DisplayUtil(context, zoomType);
        }
        return instance;
    }

    public static void initMaxShowSize(int h, int w) {
        screenHeight = h;
        screenWidth = w;
    }

    public float multiply(float size, float scale) {
        return size * scale;
    }

    public static float scaleValue(float value, float displayNum, float maxNum) {
        return (displayNum / maxNum) * value;
    }

    public float getZoom() {
        return zoom;
    }

    /** The width of the area the collage is shown in, as given to initMaxShowSize. */
    public float getScreenWidth() {
        return screenWidth;
    }

    public float getScreenHeight() {
        return screenHeight;
    }
}
