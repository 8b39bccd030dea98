/*
 * Draws a bottom bar with edit, group and save buttons, each reporting a BottomAction to one
 * BottomBarListener and writing its label into actionLog. The group button toggles: on each tap it
 * plays the show or hide animation on its icon, then flips its selected state 125 ms later.
 * selectGroup and deselectGroup repeat that animated change without notifying the listener, while
 * setBtnGroupSelected sets the state at once. On small screens, onSizeChanged shrinks the group
 * button.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import click.collagephotomaker.R;

import java.util.HashMap;
import java.util.Map;

public class ScrapBottomBar extends RelativeLayout {

    private RelativeLayout saveButton;
    private RelativeLayout groupButton;
    private RelativeLayout editButton;
    private ImageView groupIcon;

    private Animation showAnim;
    private Animation hideAnim;

    private BottomBarListener bottomBarListener;
    /**
     * Holds only the key "bottom_btn", overwritten on every tap, so it keeps the label of the last
     * pressed button.
     */
    private Map<String, String> actionLog;
    private Handler handler = new Handler();

    public ScrapBottomBar(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_scrap_bottom_bar, this, true);

        // Created before any click handler is attached, so taps never find it null.
        actionLog = new HashMap<String, String>();

        editButton = (RelativeLayout) findViewById(R.id.btn_scrap_edit);
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomBarListener != null) {
                    bottomBarListener.onAction(BottomAction.EDIT);
                }

                actionLog.put("bottom_btn", " Edit ");
            }
        });

        showAnim = AnimationUtils.loadAnimation(getContext(), R.anim.btn_group_show_anim);
        // Fill-after keeps the icon at the show animation's final frame once it ends.
        showAnim.setFillAfter(true);

        hideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.btn_group_hidden_anim);
        showAnim.setFillAfter(true);

        groupButton = (RelativeLayout) findViewById(R.id.btn_scrap_group);
        groupIcon = (ImageView) findViewById(R.id.img_scrap_group);

        groupButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The current selected state decides the direction; because the new state is
                // applied 125 ms after the animation starts, isSelected still returns the old
                // state during that interval.
                if (groupButton.isSelected()) {
                    groupIcon.clearAnimation();
                    groupIcon.startAnimation(hideAnim);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            groupButton.setSelected(false);
                        }
                    }, 125);

                } else {
                    groupIcon.clearAnimation();
                    groupIcon.startAnimation(showAnim);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            groupButton.setSelected(true);
                        }
                    }, 125);
                }

                // GROUP is sent on every tap in either direction, so the listener must track the
                // toggle state itself.
                if (bottomBarListener != null) {
                    bottomBarListener.onAction(BottomAction.GROUP);
                }

                actionLog.put("bottom_btn", " Group ");
            }
        });

        saveButton = (RelativeLayout) findViewById(R.id.btn_scrap_save);
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomBarListener != null) {
                    bottomBarListener.onAction(BottomAction.SAVE);
                }

                actionLog.put("bottom_btn", " Save ");
            }
        });
    }

    /**
     * Animated unselect with no listener call. groupIcon is set in initViews, so the check only
     * matters before construction finishes.
     */
    public void deselectGroup() {
        if (groupIcon != null) {
            groupIcon.clearAnimation();
            groupIcon.startAnimation(hideAnim);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    groupButton.setSelected(false);
                }
            }, 125);
        }
    }

    /**
     * Animated counterpart of deselectGroup; groupButton becomes selected 125 ms after the show
     * animation starts.
     */
    public void selectGroup() {
        if (groupIcon != null) {
            groupIcon.clearAnimation();
            groupIcon.startAnimation(showAnim);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    groupButton.setSelected(true);
                }
            }, 125);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        //小屏手机调整bottombar按钮大小
        if (DeviceUtils.isSmallScreen()) {
            // Posted to run after the current layout pass; only the group button is resized, to 42
            // dp square.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int size = DensityUtils.dpToPx(getContext(), 42);
                    LayoutParams lp = (LayoutParams) groupButton.getLayoutParams();
                    lp.width = size;
                    lp.height = size;
                    groupButton.setLayoutParams(lp);
                }
            });
        }
    }

    public void setBottomBarListener(BottomBarListener bottomBarListener) {
        this.bottomBarListener = bottomBarListener;
    }

    /**
     * Sets the state immediately, with no icon animation and no listener call.
     */
    public void setBtnGroupSelected(boolean flag) {
        groupButton.setSelected(flag);
    }

    public interface BottomBarListener {
        void onAction(BottomAction action);
    }

    public enum BottomAction {
        EDIT, GROUP, SAVE, BORDER
    }
}
