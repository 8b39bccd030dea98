/*
 * A bottom toolbar that inflates its buttons and makes each one report an EditTool to a single
 * ToolSelectListener. Four marker views under the buttons show which tool is active. Template,
 * blur, adjust and filter clicks first clear the selected states and then move the marker; sticker
 * and font clicks only report. setBgLock can lock the blur button, which detaches its listener and
 * swaps its icon. On narrow screens the bar scrolls, and the first size change after the class
 * loads schedules a scroll right and back.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import click.collagephotomaker.R;

public class EditBottomBarView extends FrameLayout {
    /**
     * 选中图片背景小圆点标识
     */
    private View selectMark1;
    /**
     * Marker 1 is shown for template, 2 for blur, 3 for adjust and 4 for filter.
     */
    private View selectMark2;
    private View selectMark3;
    private View selectMark4;

    private View adjustButton;
    private View blurButton;
    private View filterButton;
    private View fontButton;
    private View stickerButton;
    private View templateButton;
    private View shadowButton;
    /**
     * While this is null, every click handler does nothing, including the changes to selection and
     * markers.
     */
    private ToolSelectListener toolListener;

    private ImageView blurImage;
    private ImageView shadowImage;

    /**
     * Holds the current lock so that setBgLock only swaps the listener and icon when the value
     * actually changes.
     */
    private boolean bgLocked;
    private boolean shadowLocked;

    /**
     * Static, so all instances share one value. setupViews reads it when a bar is inflated to
     * choose the shadow icon.
     */
    public static boolean shadowEnabled = false;

    public EditBottomBarView(Context context) {
        super(context);
        setupViews();
    }

    /**
     * 初始化视图
     */
    private void setupViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_bottom_bar, this, true);
        //初始化小圆点
        selectMark1 = findViewById(R.id.img_select_1);
        selectMark2 = findViewById(R.id.img_select_2);
        selectMark3 = findViewById(R.id.img_select_3);
        selectMark4 = findViewById(R.id.img_select_4);

        //按钮-调整
        adjustButton = findViewById(R.id.btn_adjust);
        // Adjust clears every selection, notifies the listener, and then sets itself selected
        // outright instead of toggling.
        adjustButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolListener != null) {
                    //每次点击完当前按钮，清除所有选中状态
                    clearSelection();
                    toolListener.onToolSelected(EditTool.ADJUST);
                    adjustButton.setSelected(true);
                    showSelectMark(selectMark3);
                }
            }
        });

        //按钮-背景
        blurButton = findViewById(R.id.btn_blur);
        blurButton.setOnClickListener(blurClickListener);

        //按钮-滤镜
        filterButton = findViewById(R.id.btn_filter);
        filterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolListener != null) {
                    clearSelection();
                    showSelectMark(selectMark4);
                    toolListener.onToolSelected(EditTool.FLITER);
                    // clearSelection has just set this to false, so the toggle always leaves it
                    // true. For example, a second click on filter gives false from the clear and
                    // then true from the toggle, not deselected.
                    filterButton.setSelected(!filterButton.isSelected());
                }
            }
        });

        //按钮-贴纸
        stickerButton = findViewById(R.id.btn_sticker);
        // Sticker and font leave the selected states and markers alone, so the tool highlighted
        // before them stays highlighted.
        stickerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolListener != null) {
                    toolListener.onToolSelected(EditTool.STICKER);
                }
            }
        });

        //按钮-模版
        templateButton = findViewById(R.id.btn_template);
        templateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolListener != null) {
                    clearSelection();
                    showSelectMark(selectMark1);
                    toolListener.onToolSelected(EditTool.TEMPLATE);
                    templateButton.setSelected(!templateButton.isSelected());
                }
            }
        });
        // Template starts selected; which marker is visible at first comes from the inflated
        // layout, not from code here.
        templateButton.setSelected(true);

        //按钮-文字
        fontButton = findViewById(R.id.btn_font);
        fontButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolListener != null) {
                    toolListener.onToolSelected(EditTool.FONT);
                }
            }
        });

        //按钮-阴影
        shadowButton = findViewById(R.id.btn_shadow);
        shadowButton.setOnClickListener(shadowClickListener);

        blurImage = (ImageView) findViewById(R.id.btn_blur_img);
        shadowImage = (ImageView) findViewById(R.id.btn_shadow_img);

        // On screens wider than 420dp the bar root is stretched to the full screen width and
        // toolScrollView stays null, so the scroll in onSizeChanged never runs there.
        if (DensityUtils.getScreenWidthDp(getContext()) > 420) {
            LayoutParams barParams = new LayoutParams(DensityUtils.getScreenWidth(getContext()), LayoutParams.MATCH_PARENT);
            View barLayout = findViewById(R.id.bottom_root_layout);
            barLayout.setMinimumWidth(DensityUtils.getScreenWidth(getContext()));
            barLayout.setLayoutParams(barParams);
        } else {
            toolScrollView = (HorizontalScrollView) findViewById(R.id.bottom_bar_scroll);
        }

        if (shadowEnabled) {
            shadowImage.setImageResource(R.drawable.img_shadow);
        }
    }

    /**
     * 显示选中图片底部横线
     */
    private void showSelectMark(View selectMark) {
        // All four markers are hidden before the chosen one is shown, so at most one of them is
        // visible afterwards.
        selectMark1.setVisibility(View.INVISIBLE);
        selectMark2.setVisibility(View.INVISIBLE);
        selectMark3.setVisibility(View.INVISIBLE);
        selectMark4.setVisibility(View.INVISIBLE);
        selectMark.setVisibility(View.VISIBLE);
    }

    /**
     * 清除所有按钮选中状态
     */
    private void clearSelection() {
        // Shadow and font buttons are not reset here.
        adjustButton.setSelected(false);
        stickerButton.setSelected(false);
        templateButton.setSelected(false);
        filterButton.setSelected(false);
        blurButton.setSelected(false);
    }

    /**
     * 设置按钮(背景)的锁定状态
     */
    public void setBgLock(boolean lock) {
        // Repeated calls with the same value are ignored, so the listener and icon are only
        // swapped on a real change.
        if (bgLocked != lock) {
            bgLocked = lock;
            if (lock) {
                // With the listener removed, clicks on the blur button no longer reach
                // toolListener.
                blurButton.setOnClickListener(null);
                // 底部栏锁定时为了区分出来换成不同的图标显示
                blurImage.setImageResource(R.drawable.img_background_invalid);
            } else {
                blurButton.setOnClickListener(blurClickListener);
                blurImage.setImageResource(R.drawable.img_background);
            }
        }

    }

    /**
     * 背景按钮的点击事件处理
     */
    private OnClickListener blurClickListener = new OnClickListener() {

        // Kept in a field rather than created inline, so setBgLock can detach this same instance
        // and attach it again.
        @Override
        public void onClick(View v) {
            if (toolListener != null) {
                clearSelection();
                toolListener.onToolSelected(EditTool.BLUR);
                blurButton.setSelected(!blurButton.isSelected());
                showSelectMark(selectMark2);
            }
        }
    };


    /**
     * 设置按钮(阴影)的锁定状态
     */
    public void setShadowLock(boolean locked) {
        if (shadowLocked != locked) {
            shadowLocked = locked;
            if (!locked && !shadowEnabled) {
            }
        }
    }

    /**
     * Writes the static flag, so the new value is seen by every instance of the bar.
     */
    public void setShadowImage(boolean shadowEnable) {
        if (shadowEnable) {
            shadowImage.setImageResource(R.drawable.img_shadow);
            shadowEnabled = true;
        } else {
            shadowImage.setImageResource(R.drawable.img_shadow);
            shadowEnabled = false;
        }
    }

    /**
     * 阴影按钮的点击事件处理
     */
    private OnClickListener shadowClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (toolListener != null) {
                clearSelection();
                // The shared flag is flipped before the listener is notified, so the listener can
                // read shadowEnabled to get the new state.
                shadowEnabled = !shadowEnabled;
                if (shadowEnabled) {
                    shadowImage.setImageResource(R.drawable.img_shadow);
                } else {
                    shadowImage.setImageResource(R.drawable.img_shadow);
                }
                toolListener.onToolSelected(EditTool.SHADOW);
            }
        }

    };

    /**
     * 使用工具枚举类型
     */
    public static enum EditTool {
        /**
         * 调整
         */
        ADJUST,
        /**
         * 模糊
         */
        BLUR,
        /**
         * 滤镜
         */
        FLITER,
        /**
         * 文字
         */
        FONT,
        /**
         * 缩放
         */
        SCALE,
        /**
         * 模版
         */
        TEMPLATE,
        /**
         * 贴纸
         */
        STICKER,
        /**
         * 阴影
         */
        SHADOW,
        /**
         * 对齐
         */
        SNAP,
    }

    public interface ToolSelectListener {
        public void onToolSelected(EditTool toolType);
    }

    public void setBottomBarListener(ToolSelectListener listener) {
        toolListener = listener;
    }

    private HorizontalScrollView toolScrollView;
    private Handler handler = new Handler();
    /**
     * Static, so the scroll in onSizeChanged runs once for all instances while the class stays
     * loaded, not once per bar.
     */
    private static boolean firstScroll = true;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posts two scrolls on the handler: 420dp to the right after 1000ms, then 420dp back to
        // the left after 2300ms. The net offset is zero, so the bar ends where it started.
        if (firstScroll && toolScrollView != null) {
            firstScroll = false;
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    toolScrollView.smoothScrollBy(DensityUtils.dpToPx(getContext(), 420), 0);
                }
            }, 1000);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    toolScrollView.smoothScrollBy(-DensityUtils.dpToPx(getContext(), 420), 0);
                }
            }, 2300);

        }
    }

}
