package click.collagephotomaker.collage.lib.instatextview.edit;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import unnamed.OnColorChangedListener;
import unnamed.StyledTextLayout;

/**
 * The text field of the editor, bound to the text being edited: typing, a colour pick and the
 * shadow go to that text too.
 */
public class TextFixedView extends EditText implements OnColorChangedListener {
    private StyledTextLayout textDrawer;
    private boolean showCaretFlag = true;

    public TextFixedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Before a text is bound, typing changes only the field.
                if (textDrawer != null) {
                    textDrawer.setText(s.toString());
                }
            }
        });
    }

    public StyledTextLayout getTextDrawer() {
        return textDrawer;
    }

    /** Shows the text's content and looks; null unbinds the field. */
    public void setTextDrawer(StyledTextLayout drawer) {
        // Unbound while the field is filled, so the setText below reaches the watcher with no text
        // to write into.
        textDrawer = null;
        if (drawer != null) {
            setText(drawer.getText());
            // Caret at the end, so typing goes after the existing text.
            setSelection(length());
            setTypeface(drawer.getTypeface());
            setTextColor(drawer.getTextColor());
            // The text is drawn at the size the field shows it in.
            drawer.setTextSize(getTextSize());
        }
        textDrawer = drawer;
    }

    public boolean isShowCaretFlag() {
        return showCaretFlag;
    }

    public void setShowCaretFlag(boolean showCaretFlag) {
        this.showCaretFlag = showCaretFlag;
        setCursorVisible(showCaretFlag);
    }

    public void setPaintShadowLayer(StyledTextLayout.ShadowDirection direction) {
        if (direction == StyledTextLayout.ShadowDirection.NONE) {
            setShadowLayer(0, 0, 0, 0);
        } else {
            // Blur radius 3, shifted 2 px right and down; every direction other than NONE gets
            // this same shadow in the field.
            setShadowLayer(3, 2, 2, Color.BLACK);
        }
    }

    public void onShown() {
        requestFocus();
    }

    public void onHidden() {
        clearFocus();
    }

    /** A colour picked in the colour gallery. */
    @Override
    public void onColorChanged(int color) {
        // Field and text get the same colour, so the field shows what will be drawn.
        setTextColor(color);
        if (textDrawer != null) {
            textDrawer.setTextColor(color);
        }
    }
}
