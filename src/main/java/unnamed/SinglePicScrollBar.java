/*
 * Builds a horizontally scrollable row of single picture actions and forwards each tap as a
 * SinglePicScrollAction to one listener. On screens wider than 388 dp the row is stretched to the
 * full screen width and no scroll view is kept. Narrower screens keep the HorizontalScrollView, so
 * onSizeChanged can play a one-time hint that scrolls the row forward and back. The circular
 * button also toggles its own icon and the circularActive flag, and removeItemView lets callers
 * drop buttons from the row.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import click.collagephotomaker.R;

import java.util.HashMap;

public class SinglePicScrollBar extends RelativeLayout
{

    /**
     * Tracks which circular icon is shown. It starts false and flips only on circular taps made
     * while a listener is set.
     */
    private boolean circularActive;
    private SinglePicScrollListener listener;
    // The scroll hint animation runs only once per process
    private static boolean animationPending = true;

    /**
     * Stays null on wide screens, which is how onSizeChanged knows to skip the scroll hint.
     */
    private HorizontalScrollView scrollView;
    /**
     * Bound to the looper of the constructing thread; it runs the two delayed hint scrolls.
     */
    private Handler handler = new Handler();


    public SinglePicScrollBar(Context context)
    {
        super(context);
        initViews();
    }

    private void initViews() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_single_pic_bar, this, true);

        // The screen width in dp picks the mode. For example, a 411 dp screen takes this branch
        // and gets no scroll hint, while a 360 dp screen keeps the scroll view.
        if(DensityUtils.getScreenWidthDp(getContext())>388)
        {
            View singlePicLayout = findViewById(R.id.single_pic_layout);
            // Uses the full screen width in pixels and match_parent height; the minimum width set
            // below stops the row from measuring narrower.
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(DensityUtils.getScreenWidth(getContext()), FrameLayout.LayoutParams.MATCH_PARENT);
            singlePicLayout.setLayoutParams(frameParams);
            singlePicLayout.setMinimumWidth(DensityUtils.getScreenWidth(getContext()));
        }else{
            scrollView = (HorizontalScrollView) findViewById(R.id.single_pic_scroll);
        }
        // Final so the circular click handler can swap its drawable.
        final ImageView circularImage=(ImageView)findViewById(R.id.btn_circular_img);

        findViewById(R.id.btn_hide).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onScrollAction(SinglePicScrollAction.BREAK);
                }
            }
        });

        findViewById(R.id.btn_replace).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onScrollAction(SinglePicScrollAction.REPLACE);
                }
                HashMap<String, String> stats=new HashMap<>();
                stats.put("SingleButton", "replace");
            }
        });

        findViewById(R.id.btn_flip).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onScrollAction(SinglePicScrollAction.FLIP);
                }
                HashMap<String, String> stats=new HashMap<>();
                stats.put("SingleButton","flip");
            }
        });

        findViewById(R.id.btn_mirror).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onScrollAction(SinglePicScrollAction.MIRROR);
                }
                HashMap<String, String> stats=new HashMap<>();
                stats.put("SingleButton","mirror");
            }
        });

        findViewById(R.id.btn_rotate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onScrollAction(SinglePicScrollAction.ROTATE);
                }
                HashMap<String, String> stats=new HashMap<>();
                stats.put("SingleButton","rotate");
            }
        });

        findViewById(R.id.btn_circular).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onScrollAction(SinglePicScrollAction.CIRCULAR);
                    // The icon and flag change only after the listener is called, and only when a
                    // listener is set; two taps bring back the plain round icon.
                    if (circularActive) {
                        circularImage.setImageResource(R.drawable.img_round);
                        circularActive=false;
                    }else{
                        circularImage.setImageResource(R.drawable.img_round_pressed);
                        circularActive=true;
                    }
                }
                HashMap<String, String> stats=new HashMap<>();
                stats.put("SingleButton","circular");
            }
        });

        findViewById(R.id.btn_zoom_in).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onScrollAction(SinglePicScrollAction.ZOOM_IN);
                }
                HashMap<String, String> stats=new HashMap<>();
                stats.put("SingleButton","zoom in");
            }
        });

        findViewById(R.id.btn_zoom_out).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onScrollAction(SinglePicScrollAction.ZOOM_OUT);
                }
                HashMap<String, String> stats=new HashMap<>();
                stats.put("SingleButton","zoom out");
            }
        });

    }

    /**
     * The id must be a direct child of singlePicLayout; otherwise removeView finds nothing to
     * remove.
     */
    public void removeItemView(int viewId) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.single_pic_layout);
        ll.removeView(findViewById(viewId));
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);

        // Clearing the static flag before posting means only the first narrow-screen bar in the
        // process animates. A wide-screen bar leaves the flag set, because its scrollView is null.
        if (animationPending && scrollView != null) {
            animationPending = false;
            // After 1000 ms the row scrolls forward by 388 dp converted to pixels, showing that
            // more buttons lie off screen.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollBy(DensityUtils.dpToPx(getContext(), 388.0F), 0);
                }
            }, 1000);

            // At 2300 ms, 1300 ms after the first scroll is posted to run, the row scrolls back by
            // the same distance.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollBy(-DensityUtils.dpToPx(getContext(), 388.0F), 0);
                }
            }, 2300);

        }
    }

    /**
     * Replaces any earlier listener. With none set, taps send nothing and the circular icon stays
     * as it is.
     */
    public void setSinglePicListener(SinglePicScrollListener l) {
        listener = l;
    }

    public enum SinglePicScrollAction
    {
        BREAK,
        REPLACE,
        FLIP,
        MIRROR,
        ROTATE,
        CIRCULAR,
        ZOOM_IN,
        ZOOM_OUT
    }

    public interface SinglePicScrollListener
    {
        void onScrollAction(SinglePicScrollAction action);
    }
}
