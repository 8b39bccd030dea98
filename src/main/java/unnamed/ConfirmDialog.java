/*
 * Builds the dialog's views in code: a centred message above a row of two buttons, with the
 * negative button first. Each setter fills one of these views from a string resource and a
 * typeface, and for a button a click listener. A click does not close the dialog unless the
 * listener does so.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A question with two buttons. The texts and actions can be set before or after it is shown.
 */
public class ConfirmDialog extends Dialog {
    private final TextView message;
    private final Button positive;
    private final Button negative;

    public ConfirmDialog(Context context) {
        super(context);
        // 16 dp turned into pixels for this screen, used on all four sides.
        int padding = DensityUtils.dpToPx(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(16);
        root.addView(message);
        LinearLayout buttons = new LinearLayout(context);
        negative = new Button(context);
        positive = new Button(context);
        // Zero width with weight 1 gives each button half of the row, whatever the length of its
        // text.
        buttons.addView(negative, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positive, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    /**
     * The text is a string resource id, not a literal.
     */
    public void setMessageText(int text, Typeface typeface) {
        message.setText(text);
        message.setTypeface(typeface);
    }

    public void setPositiveButton(int text, Typeface typeface, View.OnClickListener listener) {
        positive.setText(text);
        positive.setTypeface(typeface);
        positive.setOnClickListener(listener);
    }

    public void setNegativeButton(int text, Typeface typeface, View.OnClickListener listener) {
        negative.setText(text);
        negative.setTypeface(typeface);
        negative.setOnClickListener(listener);
    }
}
