/*
 * Builds a row of five equal-width text tabs labelled from "1 photo" to "5 photos". Tab numbers
 * start at 1 in setCurrentTab and in the listener, while child indexes start at 0. A tap
 * highlights the tab, then reports it.
 */
package click.collagephotomaker.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The five tabs of the magazine browser, tab k for the magazines of k photos. A tap selects the
 * tab and tells the listener its number, from 1.
 */
public class MagzineTabStripView extends LinearLayout {
    private static final int TABS = 5;
    private TabSelectedListener listener;

    public interface TabSelectedListener {
        void onTabSelected(int tabIndex);
    }

    public MagzineTabStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 1; i <= TABS; i++) {
            final int tab = i;
            TextView view = new TextView(context);
            // Only tab 1 takes the singular, so tab 3 reads "3 photos".
            view.setText(i == 1 ? "1 photo" : i + " photos");
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The highlight changes before the listener runs, so the listener sees the new
                    // tab already marked.
                    setCurrentTab(tab);
                    if (listener != null) {
                        listener.onTabSelected(tab);
                    }
                }
            });
            // Width 0 with weight 1 splits the row equally among the five tabs.
            addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Tab 1 starts highlighted; the listener is not called for it.
        setCurrentTab(1);
    }

    public void setListener(TabSelectedListener listener) {
        this.listener = listener;
    }

    /** Highlights tab number tab, from 1. */
    public void setCurrentTab(int tab) {
        // Tab 3 colours child 2 and whitens the others; a number outside 1 to 5 leaves every tab
        // white.
        for (int i = 0; i < TABS; i++) {
            ((TextView) getChildAt(i)).setTextColor(i == tab - 1 ? Color.parseColor("#ffffc107") : Color.WHITE);
        }
    }
}
