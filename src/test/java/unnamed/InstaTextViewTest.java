/*
 * Drives the text editor InstaTextView over a MyStickerCanvasView sticker surface. editorOn links
 * a new editor to the surface and counts its callbacks in calls, slot 0 for edit begins and slot 1
 * for finishes. The first test writes a text, picks a font and a colour through the editor's own
 * views, finishes, and checks the sticker and the surface's rendered bitmap; it then reopens the
 * same text, lengthens it and expects the one sticker to grow in place. The second test drags
 * across the shadow bar and checks which shadow direction the text takes. layout gives the editor
 * a fixed 320x470 size so panels shown by a click get real sizes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import click.collagephotomaker.R;
import click.collagephotomaker.collage.lib.instatextview.edit.TextFixedView;
import click.collagephotomaker.collage.lib.sticker.view.MyStickerCanvasView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstaTextViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so both counts start at zero in every test.
     */
    private final int[] calls = new int[2];

    private InstaTextView editorOn(MyStickerCanvasView surface) {
        InstaTextView editor = new InstaTextView(context);
        editor.setFinishEditTextCall(new InstaTextView.FinishEditTextCall() {
            @Override
            public void onEditBegin() {
                calls[0]++;
            }

            @Override
            public void onEditFinish() {
                calls[1]++;
            }
        });
        editor.getShowTextView().setStickerCanvasView(surface);
        editor.getShowTextView().setIsTouchResult(true);
        return editor;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 470);
        // Runs work posted during measure and layout, such as selection callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewTextWithAFontAndAColourLandsOnTheSurfaceAndCanBeEditedAgain() {
        MyStickerCanvasView surface = new MyStickerCanvasView(context);
        surface.initCanvas();
        surface.layout(0, 0, 300, 300);
        // Hidden here so the test can check that finishing an edit shows the surface again.
        surface.setVisibility(View.INVISIBLE);
        InstaTextView editor = editorOn(surface);
        editor.createNewText();
        assertEquals(1, calls[0]);

        TextFixedView field = (TextFixedView) editor.findViewById(R.id.editText1);
        field.setText("Hi");
        ListView fonts = (ListView) editor.findViewById(R.id.font_list_view);
        // Builds the row for font 3 and clicks it; the test expects the text drawer's content
        // margin to read 3 afterwards.
        fonts.getAdapter().getView(3, null, fonts).performClick();
        assertEquals(3, field.getTextDrawer().getContentMargin());
        editor.findViewById(R.id.bottom_color).performClick();
        // The colour panel needs a layout before its gallery can select, and a second layout after
        // setSelection to deliver that selection to the text.
        layout(editor);
        Gallery colours = (Gallery) editor.findViewById(R.id.edit_color_view).findViewById(R.id.gallery);
        colours.setSelection(3);
        layout(editor);
        assertEquals(CollageConfig.getColor(3), field.getTextDrawer().getTextColor());
        editor.findViewById(R.id.bottom_finish).performClick();

        assertEquals(1, calls[1]);
        assertEquals(View.VISIBLE, surface.getVisibility());
        assertEquals(1, surface.getStickersCount());
        TextBitmapSticker sticker = (TextBitmapSticker) surface.getStickers().get(0).getOwner();
        assertEquals("Hi", sticker.getText().getText());
        Bitmap result = surface.getResultBitmap();
        int coloured = 0;
        // Samples every other pixel and counts opaque, strongly red ones: alpha and red above 200,
        // green and blue below 110; more than 10 are expected.
        for (int x = 0; x < result.getWidth(); x += 2) {
            for (int y = 0; y < result.getHeight(); y += 2) {
                int p = result.getPixel(x, y);
                if (Color.alpha(p) > 200 && Color.red(p) > 200 && Color.green(p) < 110 && Color.blue(p) < 110) {
                    coloured++;
                }
            }
        }
        assertTrue("text pixels in the picked colour: " + coloured, coloured > 10);
        // Kept to compare against the width after the text is lengthened.
        int width = sticker.getWidth();

        InstaTextView again = editorOn(surface);
        // Edits the existing text model, so finishing updates the same sticker and the count stays
        // 1.
        again.editText(sticker.getText());
        TextFixedView field2 = (TextFixedView) again.findViewById(R.id.editText1);
        assertEquals("Hi", field2.getText().toString());
        field2.setText("Hello there");
        again.findViewById(R.id.bottom_finish).performClick();

        assertEquals(1, surface.getStickersCount());
        assertEquals("Hello there", sticker.getText().getText());
        assertTrue(sticker.getWidth() > width);
        // The surface's record of the sticker is expected to carry the new width, so the surface
        // took up the resize.
        assertEquals(sticker.getWidth(), (int) surface.getStickers().get(0).width);
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Only x changes between events; y stays at 40 and the meta state at 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 40, 0));
    }

    @Test
    public void aTouchBesideAShadowStopGivesTheTextThatStopsShadow() {
        MyStickerCanvasView surface = new MyStickerCanvasView(context);
        surface.initCanvas();
        InstaTextView editor = editorOn(surface);
        editor.createNewText();
        TextFixedView field = (TextFixedView) editor.findViewById(R.id.editText1);
        field.setText("Hi");
        editor.findViewById(R.id.bottom_setting).performClick();
        layout(editor);
        View bar = ((ViewGroup) editor.findViewById(R.id.edit_setting_view)).getChildAt(0);
        // The ten stops are drawn half a thumb in from the left edge.
        float thumb = DensityUtils.dpToPx(context, 30);
        float step = (bar.getWidth() - thumb) / 9f;

        // Down and the first move land a third of a step past stop 2, and the last move goes to
        // stop 8; the test expects direction 2, the stop beside the touch-down.
        touch(bar, MotionEvent.ACTION_DOWN, thumb / 2 + 2 * step + step / 3);
        touch(bar, MotionEvent.ACTION_MOVE, thumb / 2 + 2 * step + step / 3);
        touch(bar, MotionEvent.ACTION_MOVE, thumb / 2 + 8 * step);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(StyledTextLayout.ShadowDirection.values()[2], field.getTextDrawer().getShadowDirection());
    }
}
