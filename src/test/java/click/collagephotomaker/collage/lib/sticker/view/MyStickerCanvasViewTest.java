/*
 * Robolectric tests for MyStickerCanvasView on a 200×200 layout. setUp adds one 40×40 red sticker
 * offset by (50, 60), so it covers view pixels 50 to 89 across and 60 to 99 down. resultPixel
 * reads the exported bitmap at scaled view coordinates, and touch sends a synthetic event and
 * returns whether the view consumed it.
 */
package click.collagephotomaker.collage.lib.sticker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.LockableItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyStickerCanvasViewTest {
    private MyStickerCanvasView view;

    @Before
    public void setUp() {
        view = new MyStickerCanvasView(RuntimeEnvironment.getApplication());
        // initCanvas is called before the view is laid out and before any sticker is added.
        view.initCanvas();
        view.layout(0, 0, 200, 200);
        LockableItem sticker = new LockableItem(200);
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        sticker.setBitmap(red);
        Matrix translate = new Matrix();
        translate.postTranslate(50, 60);
        view.addSticker(sticker, new Matrix(), translate, new Matrix());
    }

    /** The result is exported at 640 px wide, 3.2 times the 200 px view. */
    private int resultPixel(int viewX, int viewY) {
        Bitmap result = view.getResultBitmap();
        assertEquals(640, result.getWidth());
        // View point (70, 80) maps to result pixel (224, 256).
        return result.getPixel((int) (viewX * 3.2f), (int) (viewY * 3.2f));
    }

    private boolean touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void anAddedStickerIsDrawnWhereItWasPut() {
        assertEquals(Color.RED, resultPixel(70, 80));
        // (40, 80) lies left of the sticker and (70, 110) lies below it, so both must be
        // transparent.
        assertEquals(0, Color.alpha(resultPixel(40, 80)));
        assertEquals(0, Color.alpha(resultPixel(70, 110)));
    }

    @Test
    public void aDragMovesTheSticker() {
        // The drag starts on the sticker, which must consume the down event, and moves it by (60,
        // 40) in total, so it ends up covering 110 to 149 across and 100 to 139 down.
        assertTrue(touch(MotionEvent.ACTION_DOWN, 70, 80));
        touch(MotionEvent.ACTION_MOVE, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 130, 120);
        touch(MotionEvent.ACTION_UP, 130, 120);

        assertEquals(Color.RED, resultPixel(130, 120));
        // (60, 70) was inside the old area and is outside the new one.
        assertEquals(0, Color.alpha(resultPixel(60, 70)));
    }

    @Test
    public void aTouchOnEmptySpaceIsLeftToTheViewsBelowUnlessTouchResultIsSet() {
        // (180, 20) lies outside the sticker, so the event is not consumed until
        // setTouchResult(true).
        assertFalse(touch(MotionEvent.ACTION_DOWN, 180, 20));
        view.setTouchResult(true);
        assertTrue(touch(MotionEvent.ACTION_DOWN, 180, 20));
    }
}
