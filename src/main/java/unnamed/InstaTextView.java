package unnamed;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.widget.FrameLayout;

import java.util.List;

import click.collagephotomaker.collage.lib.sticker.view.StickerCanvasView;

/**
 * Host of the text editor over an editor screen. A finished new text goes onto the sticker surface
 * as a text sticker; an edited one is drawn again there. Holds the typefaces the editor offers and
 * the listener of its events.
 */
public class InstaTextView extends FrameLayout {
    /**
     * Static, so all instances share one listener.
     */
    public static AnalyticsListener eventListener;
    /**
     * Static and shared; it must be set before a FontListAdapter counts its rows.
     */
    private static List<Typeface> typefaceList;

    private final TextEditorView editor;
    private FinishEditTextCall finishCall;
    private StickerCanvasView stickerCanvasView;
    private boolean isTouchResult;
    /** The text being created, null while an existing text is edited. */
    private StyledTextLayout newText;

    /** Told when the editor opens and when it closes. */
    public interface FinishEditTextCall {
        void onEditBegin();

        void onEditFinish();
    }

    public InstaTextView(Context context) {
        super(context);
        editor = new TextEditorView(context);
        // The editor reports back to this host when the user finishes.
        editor.setInstaTextView(this);
        addView(editor);
    }

    public static void setTypefaceList(List<Typeface> list) {
        typefaceList = list;
    }

    public static List<Typeface> getTfList() {
        return typefaceList;
    }

    public void setFinishEditTextCall(FinishEditTextCall finishCall) {
        this.finishCall = finishCall;
    }

    /** The view that shows the texts: the sticker surface it is given. */
    public InstaTextView getShowTextView() {
        return this;
    }

    public void setStickerCanvasView(StickerCanvasView stickerCanvasView) {
        this.stickerCanvasView = stickerCanvasView;
    }

    /** Whether the surface keeps the touches once a new text is on it. */
    public void setIsTouchResult(boolean isTouchResult) {
        this.isTouchResult = isTouchResult;
    }

    public void createNewText() {
        // A new text starts empty and is kept here so finishing can tell it from an edited one.
        newText = new StyledTextLayout(getContext(), "");
        open(newText);
    }

    public void editText(StyledTextLayout text) {
        // Cleared so finishing an existing text adds no second sticker.
        newText = null;
        open(text);
    }

    private void open(StyledTextLayout text) {
        editor.setVisibility(VISIBLE);
        editor.showTextDrawer(text);
        if (finishCall != null) {
            finishCall.onEditBegin();
        }
    }

    /** The editor's finish: a new text that is not empty is put in the middle of the surface. */
    public void onEditFinished(StyledTextLayout text) {
        // Compared by identity: only the object made by createNewText counts, and an empty text or
        // a missing surface adds nothing.
        if (text != null && text == newText && text.getText().length() > 0 && stickerCanvasView != null) {
            TextBitmapSticker sticker = new TextBitmapSticker(text, stickerCanvasView.getWidth());
            // Rendered before centring, because the offset uses its size.
            sticker.renderBitmap();
            Matrix translate = new Matrix();
            // On a 1080 by 1920 surface a 400 by 200 sticker is moved to (340, 860).
            translate.postTranslate((stickerCanvasView.getWidth() - sticker.getWidth()) / 2f,
                    (stickerCanvasView.getHeight() - sticker.getHeight()) / 2f);
            stickerCanvasView.addSticker(sticker, new Matrix(), translate, new Matrix());
            stickerCanvasView.setTouchResult(isTouchResult);
        }
        // Cleared in every case, so a later finish cannot add the same text twice.
        newText = null;
        hideEditor();
    }

    /** Draws the text stickers again from their texts. */
    public void refreshTexts() {
        if (stickerCanvasView == null) {
            return;
        }
        for (StickerItem item : stickerCanvasView.getStickers()) {
            if (item.getOwner() instanceof TextBitmapSticker) {
                TextBitmapSticker sticker = (TextBitmapSticker) item.getOwner();
                sticker.renderBitmap();
                // The item's size is updated because drawing the text again can change it.
                item.width = sticker.getWidth();
                item.height = sticker.getHeight();
            }
        }
        stickerCanvasView.invalidate();
    }

    /** Closes the editor, shows the surface again and tells the screen. */
    public void hideEditor() {
        // This guard makes onEditFinish run once per opening.
        if (editor.getVisibility() != VISIBLE) {
            return;
        }
        editor.setVisibility(INVISIBLE);
        if (stickerCanvasView != null) {
            stickerCanvasView.setVisibility(VISIBLE);
        }
        if (finishCall != null) {
            finishCall.onEditFinish();
        }
    }

    /** The back key: closes an open editor and says so. */
    public boolean consumeBack() {
        // Read before hideEditor, which makes the editor invisible.
        boolean open = editor.getVisibility() == VISIBLE;
        hideEditor();
        return open;
    }

    public void release() {
        // Hides the editor without calling onEditFinish; with no surface, later finishes add
        // nothing and refreshTexts returns at once.
        editor.setVisibility(INVISIBLE);
        stickerCanvasView = null;
    }
}
