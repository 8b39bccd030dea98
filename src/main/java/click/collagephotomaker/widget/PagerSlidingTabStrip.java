/*
 * setViewPager fills a horizontal row with one text tab per adapter page. A tap sets the pager's
 * current item. The pager's page-change callback then scrolls the strip to centre that tab and
 * redraws it. onDraw reads the pager's current item to place the underline, and dotsPosition to
 * place the dot, so both follow the pager without stored selection state.
 */
package click.collagephotomaker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager with the page's title. A tap opens that page, the
 * current page's tab is underlined, and one tab can carry a dot.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout tabs;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private int dotsPosition = -1;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the row to the strip's width when the tabs together are narrower than it.
        setFillViewport(true);
        // Lets the scroll view run onDraw, where the underline and dot are painted.
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // Every call adds one more listener to the pager, and the page count is read only here, so
        // later adapter changes show only after another call.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                View tab = tabs.getChildAt(position);
                // Centres the tab: left 300, width 100, strip width 400 scrolls to 300 - 150 =
                // 150; a negative target is clamped by the scroll view.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                // Redraws so the underline moves to the newly selected tab.
                invalidate();
            }
        });
        PagerAdapter adapter = pager.getAdapter();
        // Drops the tabs of an earlier call, so calls replace the row rather than append to it.
        tabs.removeAllViews();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of the index for the click listener.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** The tab that shows a dot, -1 for none. */
    public void setDotsPosition(int position) {
        // Nothing is redrawn here; the dot moves on the next draw.
        dotsPosition = position;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        // Tab bounds are relative to the row, and the canvas is already shifted by the scroll, so
        // the underline stays under its tab while scrolling. It is 3 dp thick at the bottom edge.
        View current = pager == null ? null : tabs.getChildAt(pager.getCurrentItem());
        if (current != null) {
            paint.setColor(Color.parseColor("#ffffc107"));
            canvas.drawRect(current.getLeft(), getHeight() - 3 * density, current.getRight(), getHeight(), paint);
        }
        // getChildAt returns null for -1 or an index past the last tab, so no dot is drawn then.
        View dotted = tabs.getChildAt(dotsPosition);
        if (dotted != null) {
            paint.setColor(Color.parseColor("#ffff4081"));
            // A 3 dp dot, centred 8 dp in from the tab's right edge and 8 dp down from the top.
            canvas.drawCircle(dotted.getRight() - 8 * density, 8 * density, 3 * density, paint);
        }
    }
}
