/*
 * Runs the scrapbook editor. Photo URIs from the launching intent are decoded off the UI thread
 * and placed on a ScrapView at positions parsed from a stored layout for the given image count,
 * and stickers waiting in StickerCache are dropped at random spots. The bottom area swaps between
 * a main bar, an edit bar whose tools open one panel at a time in the secondary menu, a
 * single-picture bar for the touched sticker, and a floating group bar with a triangle pointer
 * placed near the last touch. Picked photos, cutouts and cropped backgrounds return through
 * onActivityResult, partly via static holders such as BitmapStore, BitmapCache and
 * CollageQuickApplication fields. A shake listener, registered in onResume and removed in onPause,
 * swaps in a random background.
 */
package click.collagephotomaker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import click.collagephotomaker.R;
import click.collagephotomaker.application.CollageQuickApplication;
import click.collagephotomaker.collage.newsticker.activity.StickerMenuActivity;
import click.collagephotomaker.collage.scrapbook.widget.ScrapView;
import click.collagephotomaker.splash.MyCreationActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.DeviceUtils;
import unnamed.BaseActivity;
import unnamed.BitmapLoadHelper;
import unnamed.ImageDecodeUtils;
import unnamed.BitmapCallback;
import unnamed.BatchBitmapLoader;
import unnamed.StorageDir;
import unnamed.SaveCallback;
import unnamed.ImageSaver;
import unnamed.StyledTextLayout;
import unnamed.SoftKeyboardResizer;
import unnamed.InstaTextView;
import unnamed.BitmapCache;
import unnamed.ConfirmDialog;
import unnamed.BaseImageItem;
import unnamed.BitmapStore;
import unnamed.PreferenceUtils;
import unnamed.DensityUtils;
import unnamed.StickerTexture;
import unnamed.StickerCategory;
import unnamed.HistoryManager;
import unnamed.StickerCache;
import unnamed.StickerLocation;
import unnamed.ScrapRepository;
import unnamed.LocationParser;
import unnamed.MaskedImageView;
import unnamed.BackgroundRepository;
import unnamed.BackgroundItem;
import unnamed.UriBackground;
import unnamed.ThumbItem;
import unnamed.AppUtils;
import unnamed.ItemPicker;
import unnamed.BackMenuBarView;
import unnamed.ScrapAdjustBarView;
import unnamed.BgSelectView;
import unnamed.BorderSelectView;
import unnamed.ScrapBottomBar;
import unnamed.BottomEditBar;
import unnamed.GroupBar;
import unnamed.ScaleBar;
import unnamed.SinglePicBar;
import unnamed.UriBgAdapter;
import unnamed.ThumbBgAdapter;

public class ScrapBookActivity extends BaseActivity implements ItemPicker,
        ScrapBottomBar.BottomBarListener, BottomEditBar.BottomEditBarListener {

    /**
     * Canvas aspect options. FILL keeps the container size, narrowed to a 2:3 width-to-height
     * ratio while the single-picture panel is open. ONETOONE makes the canvas square, and
     * FOURTOFIVE makes its height five quarters of its width.
     */
    public enum ScaleMode {
        FILL, ONETOONE, FOURTOFIVE
    }

    /**
     * Created when the activity is constructed, so runnables posted to it run on the main looper.
     * The shake toast and the save callbacks use it to reach the UI.
     */
    private Handler handler = new Handler();

    private ImageView bitmapView;
    /**
     * Raw URI strings from the "uris" extra. onCreate replaces this list and parses each entry
     * into imageUris.
     */
    private List<String> intentUris = new ArrayList<>();
    /**
     * Parsed photo URIs. Entries line up by index with stickerItems and the loaded bitmaps in
     * addBitmapStickers. Photos picked later through the group bar are appended, and the list is
     * also handed to the background gallery.
     */
    private List<Uri> imageUris;
    /**
     * Positions, angles and scales read from the stored layout JSON for imageNumber.
     * addBitmapStickers walks this list and uses the same counter to index the bitmaps and
     * imageUris, so both must hold at least as many entries.
     */
    private List<StickerLocation> stickerItems;
    private ScrapView scrapView;
    private FrameLayout scrapContainer;
    /**
     * Device maximum image size, read once in onCreate. computeStickerSize derives every sticker
     * edge length from it.
     */
    private int baseSize;
    private FrameLayout contentLayout;
    private FrameLayout rootLayout;

    private View adContainer;
    private int maxImageSize;

    private BackgroundRepository backgroundManager;
    /**
     * Set once a cropped photo has replaced the background. From then on, showBlurMenu no longer
     * marks the last texture as selected.
     */
    private boolean bgOverridden = false;
    /**
     * Background item currently applied to the canvas. It is set by gallery taps and by shakes,
     * and cleared when a cropped photo becomes the background.
     */
    private BackgroundItem selectedBackground;

    private BackMenuBarView backMenuBar;
    private ScaleBar scaleBar;
    private BgSelectView bgGallery;
    private ScrapAdjustBarView adjustBar;
    private BorderSelectView borderBar;
    /**
     * Holds at most one of scaleBar, bgGallery, adjustBar and borderBar, because each show method
     * calls hideAllMenus before adding its own panel.
     */
    private RelativeLayout secondaryMenuLayout;
    /**
     * Container shared by bottomBar, bottomEditBar, singlePicBar and backMenuBar. A null field
     * means that bar is not attached.
     */
    private RelativeLayout bottomBarLayout;
    private ScrapBottomBar bottomBar;
    private BottomEditBar bottomEditBar;
    private GroupBar groupBar;
    private RelativeLayout groupBarLayout;
    private ImageView triangleArrow;
    /**
     * True from showGroupBar until the delayed removal in hideGroupBar completes, so it stays true
     * for about 300 ms after hiding starts.
     */
    private boolean groupBarShown = false;
    /**
     * Coordinates of the last ACTION_DOWN, captured in dispatchTouchEvent before any view handles
     * the event. dismissPanelAndPlaceTriangle places the group bar from them.
     */
    private float touchX;
    private float touchY;
    /**
     * True while the single-picture bar is open. It narrows FILL in applyScaleMode and decides
     * whether a second tap on a sticker opens or closes that bar.
     */
    private boolean panelExpanded = false;
    private SinglePicBar singlePicBar;

    private ScaleMode scaleMode = ScaleMode.FILL;
    /**
     * Position of the chosen border thumbnail, where 0 means no border. It starts at 1, is
     * restored into each new BorderSelectView, and is reset to 1 when the exit dialog is
     * confirmed.
     */
    private int selectedBorderIndex = 1;
    private int imageNumber;
    /**
     * Scale button state: 0 before the scale bar has ever opened, then 1 for FILL, 2 for 1:1 and 3
     * for 4:5. The value is passed back to each new ScaleBar.
     */
    private int scaleOption = 0;

    /**
     * Passed to the sticker picker and read back from its result. onCreate sets it to 1 when the
     * sticker history is not empty, otherwise 0.
     */
    private int stickerIndex = 0;
    private ImageView guideImage;
    /**
     * Zero means no shake has been handled yet, so the first strong shake is not throttled by the
     * one-second gap.
     */
    private long lastShakeTime = 0;
    /**
     * Request code for the sticker picker. onActivityResult only handles it in the final else
     * branch, which is reached when resultCode is not RESULT_OK, 2 or 1.
     */
    public static int stickerRequestCode = 3;
    /**
     * Sticker category sent to the sticker picker and replaced by the category it returns.
     */
    private StickerCategory stickerType = StickerCategory.CUTE;
    /**
     * Drop point used by restoreSticker. It is set from the touch when the group bar opens near a
     * finger, zeroed when the group bar opens from the bottom bar, and overwritten with random
     * values before each sticker from a result is restored.
     */
    private float stickerX = 0;
    private float stickerY = 0;
    private InstaTextView textEditView;
    /**
     * Transparent full-size view over the canvas while the edit bar is shown. A tap on it leaves
     * edit mode through resetTouchAndBars.
     */
    private View editOverlay;
    /**
     * Transparent full-size view over the canvas while the group bar is shown. A tap on it closes
     * the group bar.
     */
    private View groupOverlay;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * Time of the last accepted accelerometer sample. The three fields below hold its readings, so
     * each accepted sample is compared with the previous accepted one.
     */
    private long lastSensorTime;
    private float lastAccelX;
    private float lastAccelY;
    private float lastAccelZ;
    private Vibrator vibrator;
    /**
     * Snapshot of StickerCache.keyList taken in onCreate. Those stickers are placed once, after
     * which the cache is cleared.
     */
    private List<String> pendingStickerNames;

    // 监听Sensor事件
    private SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Samples arriving less than 100 ms after the last accepted one are dropped. That also
            // keeps timeDiff at 100 or more, so the division below never divides by zero.
            long currentTime = System.currentTimeMillis();
            long timeDiff = currentTime - lastSensorTime;
            if (timeDiff >= 100) {
                lastSensorTime = currentTime;
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                float dx = x - lastAccelX;
                float dy = y - lastAccelY;
                float dz = z - lastAccelZ;
                lastAccelX = x;
                lastAccelY = y;
                lastAccelZ = z;
                // Change in acceleration per 100 ms. For example, a change of (12, 16, 0) over 100
                // ms gives sqrt(400) = 20, divided by 100 and multiplied by 100, which is 20 and
                // just reaches the threshold. A change of (3, 4, 0) gives 5 and is ignored.
                double magnitude = Math.sqrt(dx * dx + dy * dy + dz * dz)
                        / timeDiff * 100;
                long now = System.currentTimeMillis();
                // Ignore weak movement and shakes less than a second apart
                if (magnitude < 20.0d || ((lastShakeTime != 0 && now
                        - lastShakeTime < 1000))) {
                    return;
                }
                // Vibrates for 200 ms as feedback for an accepted shake, even when no background
                // can be switched.
                vibrator.vibrate(200);
                // backgroundManager is only created in initScrapImages, so before that a shake
                // only vibrates. When it exists, a random item is applied and the open gallery, if
                // any, highlights it.
                if (backgroundManager != null) {
                    selectedBackground = backgroundManager.randomItem();
                    scrapView.setBgBitmap(selectedBackground.getImageBitmap());
                    if (bgGallery != null) {
                        bgGallery.setSelectRes(selectedBackground);
                        bgGallery.invalidate();
                    }
                }
                // The one-second throttle is measured from the end of handling, after the
                // background has been applied.
                lastShakeTime = System.currentTimeMillis();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CollageQuickApplication.appContext,
                                "Background switched by shaking", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    /**
     * Closes the single-picture bar with the down animation and clears the canvas selection and
     * panel flag. If the main bar was removed, it is put back; if the group bar is showing, its
     * button is deselected and the bar hides after 125 ms.
     */
    private void hideSinglePicMenu() {
        if (singlePicBar != null) {
            Animation hide = AnimationUtils.loadAnimation(this, R.anim.down_show_anim);
            singlePicBar.clearAnimation();
            singlePicBar.setAnimation(hide);
            bottomBarLayout.removeView(singlePicBar);
            singlePicBar = null;
        }
        scrapView.setPanelVisible(false);
        scrapView.deselectAll();
        panelExpanded = false;
        // showSinglePicMenu removes the main bar, so it is usually null when this runs and has to
        // be recreated.
        if (bottomBar == null) {
            showBottomBar();
        } else {
            if (groupBarShown) {
                bottomBar.deselectGroup();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideGroupBar();
                    }
                }, 125);
            }
        }
    }

    /**
     * Called when a touch on the canvas is released with no panel visible. There are three
     * outcomes: restore a missing main bar, close an open group bar, or open the group bar beside
     * the touch point. In every case the panel flag and sticker selection are cleared at the end.
     */
    private void dismissPanelAndPlaceTriangle() {
        if (singlePicBar != null) {
            Animation hide = AnimationUtils.loadAnimation(this, R.anim.down_show_anim);
            singlePicBar.clearAnimation();
            singlePicBar.setAnimation(hide);
            bottomBarLayout.removeView(singlePicBar);
            singlePicBar = null;
        }
        if (bottomBar == null) {
            showBottomBar();
        } else if (groupBarShown) {
            bottomBar.deselectGroup();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideGroupBar();
                }
            }, 125);
        } else {
            // The group button is highlighted at once, while the bar itself is positioned and
            // shown 125 ms later.
            bottomBar.selectGroup();

            // Place the group bar and its arrow next to the touch point, kept inside the screen
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Four placements follow. If less than 178 dp remains above the touch, the bar
                    // goes below it with an upward triangle; otherwise it goes above it with a
                    // downward triangle. The bar is pinned 10 dp from the left edge, or 178 dp
                    // from the right edge, when the 84 dp half-span around the touch would cross
                    // the screen. When either test value is exactly zero no branch matches, the
                    // previous layout params stay, and the bar is still shown.
                    int screenWidth = DensityUtils
                            .getScreenWidth(CollageQuickApplication.appContext);
                    // Negative when there is not 178 dp of room above the touch. For example, at
                    // density 2 with touchY 300 px, 300 - 356 = -56, so the bar opens below.
                    int triangleTopMarginTop = (int) touchY
                            - DensityUtils
                            .dpToPx(CollageQuickApplication.appContext, 178);
                    // Left edge of a bar centred on the touch with an 84 dp half-span. Negative
                    // means it would start off screen. For example, at density 2 with touchX 100
                    // px, 100 - 168 = -68.
                    int groupBarLeftMarginLeft = (int) touchX
                            - DensityUtils
                            .dpToPx(CollageQuickApplication.appContext, 84);
                    // Right edge of the same centred span. If it reaches screenWidth, the bar is
                    // pinned against the right side instead.
                    int groupBarLeftMarginRight = (int) touchX
                            + DensityUtils
                            .dpToPx(CollageQuickApplication.appContext, 84);
                    // Left margin that centres the 20 dp wide triangle on the touch. It is clamped
                    // to no less than 40 dp on the left side, and moved to screenWidth - 60 dp
                    // when it lies past screenWidth - 50 dp.
                    int triangleLeftMarginLeft = (int) touchX
                            - DensityUtils
                            .dpToPx(CollageQuickApplication.appContext, 10);
                    if (triangleTopMarginTop < 0
                            && groupBarLeftMarginLeft < 0) {
                        triangleArrow
                                .setBackgroundResource(R.drawable.img_scrap_triangle_top);
                        RelativeLayout.LayoutParams triangleParams = new RelativeLayout.LayoutParams(
                                DensityUtils.dpToPx(
                                        CollageQuickApplication.appContext,
                                        20),
                                DensityUtils.dpToPx(
                                        CollageQuickApplication.appContext,
                                        10));
                        // In the below-touch cases, the triangle's top sits at the touch point and
                        // the bar starts 10 dp lower, just under the 10 dp tall triangle. For
                        // example, at density 2 with touch (100, 300), the triangle goes to left
                        // 80 and top 300, and the bar to left 20 and top 320.
                        triangleParams.topMargin = (int) touchY;
                        if (triangleLeftMarginLeft < DensityUtils
                                .dpToPx(CollageQuickApplication.appContext,
                                        40)) {
                            triangleParams.leftMargin = DensityUtils
                                    .dpToPx(
                                            CollageQuickApplication.appContext,
                                            40);
                        } else {
                            triangleParams.leftMargin = (int) touchX
                                    - DensityUtils
                                    .dpToPx(
                                            CollageQuickApplication.appContext,
                                            10);
                        }
                        triangleArrow
                                .setLayoutParams(triangleParams);
                        RelativeLayout.LayoutParams groupBarParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        groupBarParams.topMargin = (int) touchY
                                + DensityUtils
                                .dpToPx(CollageQuickApplication.appContext, 10);
                        groupBarParams.leftMargin = DensityUtils
                                .dpToPx(CollageQuickApplication.appContext, 10);
                        groupBarLayout.setLayoutParams(groupBarParams);

                    } else if (triangleTopMarginTop < 0
                            && groupBarLeftMarginLeft > 0) {
                        triangleArrow
                                .setBackgroundResource(R.drawable.img_scrap_triangle_top);
                        if (groupBarLeftMarginRight < screenWidth) {
                            RelativeLayout.LayoutParams triangleParams = new RelativeLayout.LayoutParams(
                                    DensityUtils.dpToPx(
                                            CollageQuickApplication.appContext,
                                            20),
                                    DensityUtils.dpToPx(
                                            CollageQuickApplication.appContext,
                                            10));
                            triangleParams.topMargin = (int) touchY;
                            triangleParams.leftMargin = (int) touchX
                                    - DensityUtils
                                    .dpToPx(
                                            CollageQuickApplication.appContext,
                                            10);
                            triangleArrow
                                    .setLayoutParams(triangleParams);
                            RelativeLayout.LayoutParams groupBarParams = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            groupBarParams.topMargin = (int) touchY
                                    + DensityUtils
                                    .dpToPx(CollageQuickApplication.appContext, 10);
                            groupBarParams.leftMargin = groupBarLeftMarginLeft;
                            groupBarLayout.setLayoutParams(groupBarParams);
                        } else {
                            RelativeLayout.LayoutParams triangleParams = new RelativeLayout.LayoutParams(
                                    DensityUtils.dpToPx(
                                            CollageQuickApplication.appContext,
                                            20),
                                    DensityUtils.dpToPx(
                                            CollageQuickApplication.appContext,
                                            10));
                            triangleParams.topMargin = (int) touchY;
                            // Near the right edge, the triangle stops at screenWidth - 60 dp so it
                            // stays over the pinned bar rather than running off screen.
                            if (triangleLeftMarginLeft > screenWidth
                                    - DensityUtils
                                    .dpToPx(CollageQuickApplication.appContext,
                                            50)) {
                                triangleParams.leftMargin = screenWidth
                                        - DensityUtils
                                        .dpToPx(
                                                CollageQuickApplication.appContext,
                                                60);
                            } else {
                                triangleParams.leftMargin = (int) touchX
                                        - DensityUtils
                                        .dpToPx(
                                                CollageQuickApplication.appContext,
                                                10);
                            }
                            triangleArrow
                                    .setLayoutParams(triangleParams);
                            RelativeLayout.LayoutParams groupBarParams = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            groupBarParams.topMargin = (int) touchY
                                    + DensityUtils
                                    .dpToPx(CollageQuickApplication.appContext, 10);
                            // Pinned against the right edge by the same 178 dp used for the
                            // vertical room test.
                            groupBarParams.leftMargin = screenWidth
                                    - DensityUtils.dpToPx(
                                    CollageQuickApplication.appContext,
                                    178);
                            groupBarLayout.setLayoutParams(groupBarParams);
                        }
                    } else if (triangleTopMarginTop > 0
                            && groupBarLeftMarginLeft < 0) {
                        triangleArrow
                                .setBackgroundResource(R.drawable.img_scrap_triangle_bottom);
                        RelativeLayout.LayoutParams triangleParams = new RelativeLayout.LayoutParams(
                                DensityUtils.dpToPx(
                                        CollageQuickApplication.appContext,
                                        20),
                                DensityUtils.dpToPx(
                                        CollageQuickApplication.appContext,
                                        10));
                        // In the above-touch cases, the downward triangle ends at the touch point
                        // and the bar's top is set 178 dp above the touch.
                        triangleParams.topMargin = (int) touchY
                                - DensityUtils.dpToPx(
                                CollageQuickApplication.appContext,
                                10);
                        if (triangleLeftMarginLeft < DensityUtils
                                .dpToPx(CollageQuickApplication.appContext,
                                        40)) {
                            triangleParams.leftMargin = DensityUtils
                                    .dpToPx(
                                            CollageQuickApplication.appContext,
                                            40);
                        } else {
                            triangleParams.leftMargin = (int) touchX
                                    - DensityUtils
                                    .dpToPx(
                                            CollageQuickApplication.appContext,
                                            10);
                        }
                        triangleArrow
                                .setLayoutParams(triangleParams);
                        RelativeLayout.LayoutParams groupBarParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        groupBarParams.topMargin = triangleTopMarginTop;
                        groupBarParams.leftMargin = DensityUtils
                                .dpToPx(CollageQuickApplication.appContext, 10);
                        groupBarLayout.setLayoutParams(groupBarParams);
                    } else {
                        if (triangleTopMarginTop > 0
                                && groupBarLeftMarginLeft > 0) {
                            triangleArrow
                                    .setBackgroundResource(R.drawable.img_scrap_triangle_bottom);
                            if (groupBarLeftMarginRight < screenWidth) {
                                RelativeLayout.LayoutParams triangleParams = new RelativeLayout.LayoutParams(
                                        DensityUtils
                                                .dpToPx(CollageQuickApplication.appContext, 20),
                                        DensityUtils
                                                .dpToPx(CollageQuickApplication.appContext, 10));
                                triangleParams.topMargin = (int) touchY
                                        - DensityUtils.dpToPx(
                                        CollageQuickApplication.appContext,
                                        10);
                                triangleParams.leftMargin = (int) touchX
                                        - DensityUtils
                                        .dpToPx(
                                                CollageQuickApplication.appContext,
                                                10);
                                triangleArrow
                                        .setLayoutParams(triangleParams);
                                RelativeLayout.LayoutParams groupBarParams = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                                groupBarParams.topMargin = triangleTopMarginTop;
                                groupBarParams.leftMargin = groupBarLeftMarginLeft;
                                groupBarLayout.setLayoutParams(groupBarParams);
                            } else {
                                RelativeLayout.LayoutParams triangleParams = new RelativeLayout.LayoutParams(
                                        DensityUtils
                                                .dpToPx(CollageQuickApplication.appContext, 20),
                                        DensityUtils
                                                .dpToPx(CollageQuickApplication.appContext, 10));
                                triangleParams.topMargin = (int) touchY
                                        - DensityUtils.dpToPx(
                                        CollageQuickApplication.appContext,
                                        10);
                                if (triangleLeftMarginLeft > screenWidth
                                        - DensityUtils.dpToPx(
                                        CollageQuickApplication.appContext,
                                        50)) {
                                    triangleParams.leftMargin = screenWidth
                                            - DensityUtils
                                            .dpToPx(
                                                    CollageQuickApplication.appContext,
                                                    60);
                                } else {
                                    triangleParams.leftMargin = (int) touchX
                                            - DensityUtils
                                            .dpToPx(CollageQuickApplication.appContext,
                                                    10);
                                }
                                triangleArrow
                                        .setLayoutParams(triangleParams);
                                RelativeLayout.LayoutParams groupBarParams = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                                groupBarParams.topMargin = triangleTopMarginTop;
                                groupBarParams.leftMargin = screenWidth
                                        - DensityUtils.dpToPx(
                                        CollageQuickApplication.appContext,
                                        178);
                                groupBarLayout.setLayoutParams(groupBarParams);
                            }
                        }
                    }
                    // The touch becomes the sticker drop point. The sticker result path in
                    // onActivityResult overwrites these with random values before it calls
                    // restoreSticker.
                    stickerX = touchX;
                    stickerY = touchY;
                    showGroupBar();
                }
            }, 125L);
        }
        scrapView.setPanelVisible(false);
        scrapView.deselectAll();
        panelExpanded = false;
    }

    /**
     * Decodes the shake hint from assets into guide_img and shows the contentLayout overlay.
     * Tapping the overlay hides it and recycles the hint image, so the guide can be shown only
     * once per decode.
     */
    private void showShakeGuide() {
        Bitmap guideBmp = ImageDecodeUtils.decodeAsset(getResources(), "scrapguide/img_yaoyiyao.png");
        guideImage = (ImageView) findViewById(R.id.guide_img);
        guideImage.setImageBitmap(guideBmp);
        // Clears any click listener on the image so taps go to the content layout listener that
        // closes the hint; setting a null listener makes the image clickable, so that is undone.
        guideImage.setOnClickListener(null);
        guideImage.setClickable(false);
        if(contentLayout != null){
            contentLayout.setVisibility(View.VISIBLE);
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contentLayout.setVisibility(View.GONE);
                    ImageDecodeUtils.recycleImage(guideImage);
                }
            });
        }
    }

    /**
     * Writes the "scrapfirst" marker that makes isFirstRun return false afterwards.
     */
    private void saveFirstRunFlag() {
        PreferenceUtils.putValue(getApplicationContext(), "scrapfirst",
                "scrapfirst", "1");
    }

    /**
     * Sizes the canvas inside its container for the chosen mode, centres it, and lets ScrapView
     * recompute default positions for the new height. For example, with a 1080x1500 container:
     * FILL gives 1080x1500, or 1000x1500 while the panel is open (1500*2/3); ONETOONE gives
     * 1080x1080; FOURTOFIVE gives 1080x1350. Integer division truncates.
     */
    private void applyScaleMode(ScaleMode option) {
        int width = scrapContainer.getWidth();
        int height = scrapContainer.getHeight();
        if (option == ScaleMode.FILL) {
            if (panelExpanded) {
                width = (height * 2) / 3;
            }
        } else if (option == ScaleMode.ONETOONE) {
            height = width;
        } else if (option == ScaleMode.FOURTOFIVE) {
            height = (width * 5) / 4;
        }
        // The cast requires scrapView's direct parent to be a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) scrapView
                .getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.gravity = Gravity.CENTER;
        scrapView.setLayoutParams(layoutParams);
        scrapView.setDefaultLocationToSmall(height);
    }

    /**
     * Marks a named one-time event as done in the "scrapbook" preferences.
     */
    private void saveFlag(String name) {
        PreferenceUtils.putValue(this, "scrapbook", name, "1");
    }

    /**
     * Adds each loaded photo as a scrap sticker at its layout position, angle and scale, keeping
     * its source URI so it can later be cut out again. Layout entry i uses bitmap i and URI i, so
     * a shorter bitmap or URI list would throw IndexOutOfBoundsException.
     */
    private void addBitmapStickers(List<Bitmap> bmps) {
        int i = 0;
        for (StickerLocation location : stickerItems) {
            Bitmap bitmap = bmps.get(i);
            Uri uri = imageUris.get(i);
            scrapView.addScrapSticker(bitmap, location.getX().floatValue(), location.getY().floatValue(),
                    location.getDegree(), location.getScale().floatValue(), 0, null, false, uri);

            i++;
        }
    }

    /**
     * Places the sticker texture at the current stickerX and stickerY and records it in the
     * history, which onPause saves.
     */
    private void restoreSticker(StickerTexture stickerItem) {
        Bitmap scrapStickerBmp = stickerItem.getBitmap();
        scrapView.addBitmapSticker(scrapStickerBmp,
                stickerX, stickerY);
        HistoryManager.getInstance(getApplicationContext())
                .addToHistory(stickerItem);
    }

    /**
     * Returns true only while the "scrapfirst" value is not "1". It writes the flag as a side
     * effect, so the second call returns false; that is why onResume shows the shake guide only
     * once.
     */
    private boolean isFirstRun() {
        if ("1".equals(PreferenceUtils.getValue(
                getApplicationContext(), "scrapfirst", "scrapfirst"))) {
            return false;
        }
        saveFirstRunFlag();
        return true;
    }

    /**
     * Same one-shot check keyed by name in the "scrapbook" preferences. The first call for a name
     * returns true and records it, and later calls return false.
     */
    private boolean isFirstTimeFor(String name) {
        if ("1".equals(PreferenceUtils.getValue(this, "scrapbook", name))) {
            return false;
        }
        saveFlag(name);
        return true;
    }

    /**
     * Applies the last used texture as the background, then loads the picked photos off the UI
     * thread at sticker size. The progress dialog is closed if loading fails.
     */
    private void initScrapImages() {
        // backgroundManager is created here, and the shake listener and showBlurMenu rely on it.
        // The last used texture becomes the starting background before any photo is loaded.
        backgroundManager = BackgroundRepository.getInstance(this);
        scrapView.setBgBitmap(backgroundManager.getLastTexture().getImageBitmap());
        // Computed before loading so photos are decoded at the size they will be shown at.
        int stickerSize = computeStickerSize();
        // With no photo URIs (stickers only), no progress dialog is shown and nothing is loaded.
        if (imageUris != null && imageUris.size() > 0) {
            showProcessDialog();
            BatchBitmapLoader.load(this, imageUris, stickerSize,
                    new BatchBitmapLoader.BatchListener() {
                        @Override
                        public void onStarted() {
                        }

                        @Override
                        public void onLoaded(final List<Bitmap> bmps) {
                            hideProcessDialog();
                            // The photos are sized and placed by the canvas's size, so they wait
                            // for its first layout.
                            if (scrapView.getHeight() > 0) {
                                addBitmapStickers(bmps);
                                return;
                            }
                            // The listener removes itself on its first call, so the photos are
                            // added exactly once after the canvas gets a size.
                            scrapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                @Override
                                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                    scrapView.removeOnLayoutChangeListener(this);
                                    addBitmapStickers(bmps);
                                }
                            });
                        }

                        @Override
                        public void onError() {
                            // Only the progress dialog is closed on failure. No photo stickers are
                            // added and no message is shown.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProcessDialog();
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Looks up the editor views, wires the canvas callbacks to the bar logic, shows the main bar,
     * and shrinks the bars on small screens. onCreate runs this before initScrapImages and
     * restoreSticker, which both use scrapView.
     */
    private void bindViews() {
        contentLayout = (FrameLayout) findViewById(R.id.scrapbook_content);
        rootLayout = (FrameLayout) findViewById(R.id.root_layout);
        groupBarLayout = (RelativeLayout) findViewById(R.id.scrap_group_bar);
        bottomBarLayout = (RelativeLayout) findViewById(R.id.scrap_bottom_bar);
        triangleArrow = (ImageView) findViewById(R.id.scrap_triangle);
        secondaryMenuLayout = (RelativeLayout) findViewById(R.id.secondary_menu);
        scrapView = (ScrapView) findViewById(R.id.view_scrap);
        scrapContainer = (FrameLayout) findViewById(R.id.fl_scrap_view);
        adContainer = findViewById(R.id.scrap_ad);
        scrapView.setScrapListener(new ScrapView.ScrapListener() {
            @Override
            public void onStickerDoubleClicked() {
                // A double tap reopens the text editor on the current text sticker's text through
                // onItemPicked.
                onItemPicked(scrapView.getTextSticker().getText());
            }

            @Override
            public void onSameStickerTapped() {
                // A second tap on the same sticker toggles the single-picture bar.

                if (panelExpanded) {
                    hideSinglePicMenu();
                } else {
                    showSinglePicMenu();
                }
            }

            @Override
            public void onStickerChosen(BaseImageItem sticker) {
                if (singlePicBar != null) {
                    if (sticker instanceof MaskedImageView) {
                        singlePicBar.showSelectorIcons();
                    } else {
                        singlePicBar.showPressedIcons();
                    }
                }
            }

            @Override
            public void onTouchReleased() {
                // A release closes the panel if it is visible. Otherwise
                // dismissPanelAndPlaceTriangle may open the group bar at the touch point.
                if (scrapView.getPanelVisible()) {
                    hideSinglePicMenu();
                } else {
                    dismissPanelAndPlaceTriangle();
                }
            }
        });
        showBottomBar();
        if (DeviceUtils.isSmallScreen()) {
            applyCompactLayout();
        }
    }

    /**
     * Small-screen sizes: 86 dp for the secondary menu, a 50 dp ad strip, and a 42 dp bottom bar.
     */
    private void applyCompactLayout() {
        RelativeLayout.LayoutParams secParams = (RelativeLayout.LayoutParams) secondaryMenuLayout
                .getLayoutParams();
        secParams.height = DensityUtils.dpToPx(this, 86);
        secondaryMenuLayout.setLayoutParams(secParams);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this, 50));
        // The ad strip is pinned to the bottom.
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        adContainer.setLayoutParams(adParams);
        RelativeLayout.LayoutParams botParams = (RelativeLayout.LayoutParams) bottomBarLayout
                .getLayoutParams();
        botParams.height = DensityUtils.dpToPx(this, 42);
        bottomBarLayout.setLayoutParams(botParams);
    }

    /**
     * Enters edit mode. It closes the group bar, swaps the main bar for the edit bar and its
     * overlay, and opens the scale panel with the default options. The touch-result reset is
     * posted so it runs in a later main-thread message, after the current event has been handled.
     */
    private void onEditAction() {
        if (groupBarShown) {
            bottomBar.setBtnGroupSelected(false);
            hideGroupBar();
        }
        if (bottomBar != null) {
            removeBottomBar();
        }
        showBottomEditBar();
        showScaleMenu();
        bottomEditBar.showDefaultOptions();
        scrapView.setPanelVisible(false);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrapView.setScrapTouchResult(false);
            }
        });
    }

    private void onSaveAction() {
        // Captures the canvas at its current size into the static holder that saveCollage reads,
        // so this assignment must come before the save call.
        BitmapStore.collageBitmap = scrapView.createSafeBitmap(scrapView.getWidth(), scrapView.getHeight());
        saveCollage();
        // The interstitial is requested right after the asynchronous save starts, not after it
        // finishes.
        AppUtils.showInterstitial(this);
        if (groupBarShown) {
            bottomBar.setBtnGroupSelected(false);
            hideGroupBar();
        }
        // The main bar is rebuilt, either from null or by removing and re-adding it, so its button
        // states start fresh.
        if (bottomBar == null) {
            showBottomBar();
        } else {
            removeBottomBar();
            showBottomBar();
        }
    }

    /**
     * Toggles the group bar from the bottom-bar button. When opening, the triangle is anchored
     * above the bottom bar and the bar above the triangle, both centred horizontally, and the drop
     * point is reset to (0, 0). Both directions wait 125 ms.
     */
    private void onGroupAction() {
        if (groupBarShown) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideGroupBar();
                }
            }, 125);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    triangleArrow
                            .setBackgroundResource(R.drawable.img_scrap_triangle_bottom);
                    RelativeLayout.LayoutParams triangleParams = new RelativeLayout.LayoutParams(
                            DensityUtils.dpToPx(
                                    CollageQuickApplication.appContext,
                                    20),
                            DensityUtils.dpToPx(
                                    CollageQuickApplication.appContext,
                                    10));
                    // The triangle sits above the bottom bar and the group bar above the triangle.
                    triangleParams.addRule(RelativeLayout.ABOVE, R.id.scrap_bottom_bar);
                    triangleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    triangleArrow.setLayoutParams(triangleParams);
                    RelativeLayout.LayoutParams groupBarParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    groupBarParams.addRule(RelativeLayout.ABOVE,
                            R.id.scrap_triangle);
                    groupBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    groupBarLayout.setLayoutParams(groupBarParams);
                    stickerX = 0.0F;
                    stickerY = 0.0F;
                    showGroupBar();
                }
            }, 125);
        }
    }

    /**
     * Leaves edit mode. It clears the surface touch result in a posted message, removes the edit
     * bar and its overlay, closes any secondary panel, shows the main bar again, and closes the
     * back bar if it is open. The overlay tap and the back key both use it.
     */
    private void resetTouchAndBars() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrapView.getSurfaceView().setTouchResult(false);
                scrapView.getSurfaceView().invalidate();
            }
        });
        if (bottomEditBar != null) {
            removeBottomEditBar();
        }
        hideAllMenus();
        showBottomBar();
        if (backMenuBar != null) {
            toggleBackMenu();
        }
    }

    /**
     * Opens the scale panel only if it is not already open. The first time, FILL's button is
     * preselected (scaleOption goes from 0 to 1); later openings restore the last choice.
     * updateDefaultY is called on the canvas in every case.
     */
    private void showScaleMenu() {
        scrapView.updateDefaultY();
        if (scaleBar == null) {
            hideAllMenus();
            scaleBar = new ScaleBar(this);
            if (scaleOption == 0) {
                scaleOption = 1;
                scaleBar.setScrapSelectScaleBtn(scaleOption);
            } else {
                scaleBar.setScrapSelectScaleBtn(scaleOption);
            }
            scaleBar.setScrapScaleBarListener(new ScaleBar.ScaleBarListener() {
                @Override
                public void onScaleSelected(ScaleBar.ScaleBarType type) {
                    // The previous mode is kept so the canvas is resized only when a different
                    // ratio is picked; tapping the current ratio again does nothing.
                    ScaleMode current = scaleMode;
                    if (type == ScaleBar.ScaleBarType.SCALEFILL) {
                        scaleMode = ScaleMode.FILL;
                        scaleOption = 1;
                    } else if (type == ScaleBar.ScaleBarType.SCALE11) {
                        scaleMode = ScaleMode.ONETOONE;
                        scaleOption = 2;
                    } else if (type == ScaleBar.ScaleBarType.SCALE45) {
                        scaleMode = ScaleMode.FOURTOFIVE;
                        scaleOption = 3;
                    }
                    if (current != scaleMode) {
                        applyScaleMode(scaleMode);
                    }
                }
            });
            secondaryMenuLayout.addView(scaleBar);
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.gallery_anim);
            scaleBar.clearAnimation();
            scaleBar.startAnimation(animation);
        }
    }

    /**
     * Opens the background panel. Choosing the photo type launches the system picker with request
     * 1, which leads on to ScrapCutActivity. Items from the URI adapter are decoded on a new
     * thread and applied on the UI thread, while texture items are applied directly. Showing a
     * list opens the back bar so the user can return to type selection.
     */
    private void showBlurMenu() {
        if (bgGallery == null) {
            hideAllMenus();
            bgGallery = new BgSelectView(getApplicationContext(),
                    imageUris);
            bgGallery
                    .setScrapBgImageListener(new BgSelectView.ScrapBgListener() {
                        @Override
                        public void onBgTypeSelected(
                                BgSelectView.ScrapBgType imgType) {
                            if (imgType == BgSelectView.ScrapBgType.PHOTO) {
                                Intent intent = new Intent(
                                        Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                intent.setType("image/*");
                                startActivityForResult(intent, 1);
                            }
                        }
                    });
            bgGallery
                    .setBlurOnItemClickListener(new UriBgAdapter.OnUriClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {
                            // The tag is used as both a BackgroundItem and a UriBackground, so
                            // items from this adapter must carry a UriBackground.
                            selectedBackground = (BackgroundItem) v.getTag();
                            final UriBackground ub = (UriBackground) v.getTag();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    showProcessDialog();
                                    final Bitmap bitmap = ub.getImageBitmap();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProcessDialog();
                                            scrapView.setBgBitmap(bitmap);
                                        }
                                    });
                                }
                            }).start();
                        }
                    });
            bgGallery
                    .setBgItemClickListener(new BgSelectView.BgItemListener() {
                        @Override
                        public void onBgItemSelected(BackgroundItem item) {
                            selectedBackground = item;
                            scrapView.setBgBitmap(item.getImageBitmap());
                        }
                    });
            bgGallery
                    .setOnShowListListener(new BgSelectView.ShowListListener() {
                        @Override
                        public void onListShown() {
                            toggleBackMenu();
                        }
                    });
            // Highlights the explicit selection if there is one. Otherwise it highlights the last
            // texture, unless a cropped photo has overridden the background, in which case nothing
            // is highlighted.
            if (selectedBackground != null) {
                bgGallery.setSelectRes(selectedBackground);
            } else if (!bgOverridden) {
                bgGallery.setSelectRes(backgroundManager
                        .getLastTexture());
            }
            secondaryMenuLayout.addView(bgGallery);
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.gallery_anim);
            bgGallery.clearAnimation();
            bgGallery.startAnimation(animation);
        }
    }

    /**
     * Opens the corner-rounding panel, starting the seek bar at the canvas's current progress.
     * Each change is applied to the stickers right away.
     */
    private void showAdjustMenu() {
        if (adjustBar == null) {
            hideAllMenus();
            adjustBar = new ScrapAdjustBarView(this);
            adjustBar.setSeekRoundBarProgress(scrapView.getProgress());
            adjustBar
                    .setAdjustBarProgressListener(new ScrapAdjustBarView.ProgressListener() {
                        @Override
                        public void onProgress(int progress) {
                            scrapView.setScrapStickerRound(progress);
                        }
                    });
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.gallery_anim);
            adjustBar.clearAnimation();
            adjustBar.setAnimation(animation);
            secondaryMenuLayout.addView(adjustBar);
        }
    }

    /**
     * Opens the border panel at the saved position. Position 0 turns borders off; any other
     * position applies the colour stored in the tapped ThumbItem.
     */
    private void showBorderMenu() {
        if (borderBar == null) {
            hideAllMenus();
            borderBar = new BorderSelectView(this);
            borderBar.setSelectPos(selectedBorderIndex);
            borderBar
                    .setOnItemClickListener(new ThumbBgAdapter.OnThumbClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {
                            selectedBorderIndex = position;
                            if (position != 0) {
                                scrapView
                                        .setBorderColor(((ThumbItem) v
                                                .getTag()).getColor());
                            } else {
                                scrapView.setAddBorder(false);
                            }
                        }
                    });
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.gallery_anim);
            borderBar.clearAnimation();
            borderBar.setAnimation(animation);
            secondaryMenuLayout.addView(borderBar);
        }
    }

    /**
     * Removes whichever secondary panels are attached and nulls their fields, so the next show
     * call builds a fresh instance. The background gallery also releases its adapters.
     */
    private void hideAllMenus() {
        if (scaleBar != null) {
            Animation hide = AnimationUtils.loadAnimation(this,
                    R.anim.hide_bar_anim);
            scaleBar.clearAnimation();
            scaleBar.setAnimation(hide);
            secondaryMenuLayout.removeView(scaleBar);
            scaleBar = null;
        }
        if (bgGallery != null) {
            Animation hide = AnimationUtils.loadAnimation(this,
                    R.anim.hide_bar_anim);
            bgGallery.clearAnimation();
            bgGallery.setAnimation(hide);
            secondaryMenuLayout.removeView(bgGallery);
            bgGallery.releaseAdapters();
            bgGallery = null;
        }
        if (adjustBar != null) {
            Animation hide = AnimationUtils.loadAnimation(this,
                    R.anim.hide_bar_anim);
            adjustBar.clearAnimation();
            adjustBar.setAnimation(hide);
            secondaryMenuLayout.removeView(adjustBar);
            adjustBar = null;
        }
        if (borderBar != null) {
            Animation hide = AnimationUtils.loadAnimation(this,
                    R.anim.hide_bar_anim);
            borderBar.clearAnimation();
            borderBar.setAnimation(hide);
            secondaryMenuLayout.removeView(borderBar);
            borderBar = null;
        }
    }

    /**
     * Adds the back bar if it is absent and removes it if it is present. Its finish action returns
     * the gallery to type selection and then toggles the bar away.
     */
    private void toggleBackMenu() {
        if (backMenuBar == null) {
            backMenuBar = new BackMenuBarView(this);
            backMenuBar
                    .setOnBackMenuBarListener(new BackMenuBarView.BackMenuBarListener() {
                        @Override
                        public void onFinish() {
                            if (bgGallery != null) {
                                bgGallery.showTypeSelection();
                            }
                            toggleBackMenu();
                        }
                    });
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.up_show_anim);
            backMenuBar.clearAnimation();
            backMenuBar.startAnimation(animation);
            bottomBarLayout.addView(backMenuBar);
        } else {
            Animation hide = AnimationUtils.loadAnimation(this,
                    R.anim.down_show_anim);
            backMenuBar.clearAnimation();
            backMenuBar.startAnimation(hide);
            bottomBarLayout.removeView(backMenuBar);
            backMenuBar = null;
        }
    }

    /**
     * Always creates and adds a new bar. Callers either remove the previous one first or call this
     * only when bottomBar is null.
     */
    private void showBottomBar() {
        bottomBar = new ScrapBottomBar(this);
        bottomBar.setBottomBarListener(this);
        bottomBarLayout.addView(bottomBar);
    }

    private void removeBottomBar() {
        if (bottomBar != null) {
            bottomBarLayout.removeView(bottomBar);
            bottomBar = null;
        }
    }

    /**
     * Adds the edit bar plus a full-size overlay over the canvas. A tap on the overlay leaves edit
     * mode.
     */
    private void showBottomEditBar() {
        bottomEditBar = new BottomEditBar(this, scrapView);
        bottomEditBar.setBottomEditBarListener(this);
        bottomBarLayout.addView(bottomEditBar);
        editOverlay = new View(this);
        editOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTouchAndBars();
            }
        });
        scrapContainer.addView(editOverlay, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * The overlay is detached but its field is kept; the next showBottomEditBar replaces it.
     */
    private void removeBottomEditBar() {
        if (bottomEditBar != null) {
            bottomBarLayout.removeView(bottomEditBar);
            bottomEditBar = null;
        }
        if (editOverlay != null) {
            scrapContainer.removeView(editOverlay);
        }
    }

    /**
     * Builds the group bar and its overlay if they are absent. Its buttons start the sticker
     * picker (stickerRequestCode), a gallery pick added as a photo (request 4), the new-text
     * editor, or a gallery pick sent on to cutout (request 5). Every button then closes the group
     * bar and rebuilds the main bar so the group button is deselected.
     */
    private void showGroupBar() {
        if (groupBar == null) {
            groupBar = new GroupBar(this);
            groupBar.setGroupBarListener(new GroupBar.GroupBarListener() {
                @Override
                public void onButtonSelected(GroupBar.GroupBarButton btn) {
                    Intent intent;
                    if (btn == GroupBar.GroupBarButton.STICKER) {
                        intent = new Intent(ScrapBookActivity.this,
                                StickerMenuActivity.class);
                        intent.putExtra("StickerTypeEnum",
                                stickerType);
                        intent.putExtra("stickerIndex", stickerIndex);
                        intent.putExtra("remove", false);
                        startActivityForResult(intent,
                                stickerRequestCode);
                    } else if (btn == GroupBar.GroupBarButton.PIC) {
                        intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(intent, 4);
                    } else if (btn == GroupBar.GroupBarButton.FONT) {
                        showTextEditor();
                    } else if (btn == GroupBar.GroupBarButton.CUT) {
                        intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(intent, 5);
                    }
                    if (groupBarShown && bottomBar != null) {
                        bottomBar.setBtnGroupSelected(false);
                        hideGroupBar();
                    }
                    if (bottomBar == null) {
                        showBottomBar();
                    } else {
                        removeBottomBar();
                        showBottomBar();
                    }
                    if (groupBarShown) {
                        bottomBar.setBtnGroupSelected(false);
                        hideGroupBar();
                    }
                }
            });
            groupBarLayout.addView(groupBar);
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.gallery_anim);
            groupBar.clearAnimation();
            groupBar.startAnimation(animation);
            // The triangle is made visible and runs the same show animation as the bar.
            triangleArrow.setVisibility(View.VISIBLE);
            triangleArrow.clearAnimation();
            triangleArrow.startAnimation(animation);
            groupBarShown = true;
        }
        // The overlay is only created when absent. A tap on it deselects the group button and
        // hides the bar after 125 ms.
        if (groupOverlay == null) {
            groupOverlay = new View(this);
            groupOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bottomBar != null) {
                        bottomBar.deselectGroup();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideGroupBar();
                            }
                        }, 125);
                    }
                }
            });
            scrapContainer.addView(groupOverlay, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Starts the hide animation and removes the bar 300 ms later, so groupBar and groupBarShown
     * keep their old values until then. The overlay is removed immediately.
     */
    private void hideGroupBar() {
        if (groupBar != null) {
            Animation hide = AnimationUtils.loadAnimation(this,
                    R.anim.hide_bar_anim);
            groupBar.clearAnimation();
            groupBar.startAnimation(hide);
            triangleArrow.clearAnimation();
            triangleArrow.startAnimation(hide);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    groupBarLayout.removeView(groupBar);
                    groupBar = null;
                    triangleArrow.setVisibility(View.INVISIBLE);
                    groupBarShown = false;
                }
            }, 300);
        }
        if (groupOverlay != null) {
            scrapContainer.removeView(groupOverlay);
            groupOverlay = null;
        }
    }

    /**
     * Opens the single-picture bar in place of the main or edit bar. It slides in only when
     * neither a single-picture bar nor an edit bar was showing: coming from the main bar it
     * animates, but replacing an existing single-picture bar or the edit bar it does not. The
     * group bar, secondary panels and main bar are all removed.
     */
    private void showSinglePicMenu() {
        boolean barWasAbsent = true;
        boolean animateIn = false;
        panelExpanded = true;
        if (groupBarShown) {
            bottomBar.deselectGroup();
            hideGroupBar();
        }
        if (singlePicBar != null) {
            bottomBarLayout.removeView(singlePicBar);
            singlePicBar = null;
            barWasAbsent = false;
        }
        if (bottomEditBar != null) {
            removeBottomEditBar();
        } else {
            animateIn = barWasAbsent;
        }
        hideAllMenus();
        singlePicBar = new SinglePicBar(this);
        // The icon set follows whether a scrap sticker is selected on the canvas.
        if (scrapView.isScrapSelected()) {
            singlePicBar.showSelectorIcons();
        } else {
            singlePicBar.showPressedIcons();
        }
        singlePicBar
                .setSinglePicListener(new SinglePicBar.SinglePicBarListener() {
                    @Override
                    public void onActionSelected(SinglePicBar.SinglePicBarAction action) {
                        if (action == SinglePicBar.SinglePicBarAction.BREAK) {
                            hideSinglePicMenu();
                        }
                        if (action == SinglePicBar.SinglePicBarAction.ZOOM_IN) {
                            scrapView.bringToFront();
                        }
                        if (action == SinglePicBar.SinglePicBarAction.ZOOM_OUT) {
                            scrapView.sendBackward();
                        }
                        // Sends the current sticker's source URI, when known, to CutoutActivity
                        // with isChange true and request 6. The result replaces that sticker in
                        // onActivityResult's final branch. The panel is closed at once, without
                        // the down animation.
                        if (action == SinglePicBar.SinglePicBarAction.PIC_CUT) {
                            Intent intent = new Intent(
                                    ScrapBookActivity.this,
                                    CutoutActivity.class);
                            Uri stickerUri = scrapView
                                    .getCurrentStickerUri();
                            if (stickerUri != null) {
                                intent.putExtra("uri",
                                        stickerUri.toString());
                            }
                            intent.putExtra("isChange", true);
                            intent.putExtra("iconScrapCropSize",
                                    computeStickerSize());
                            startActivityForResult(intent, 6);
                            if (singlePicBar != null) {
                                bottomBarLayout.removeView(singlePicBar);
                                singlePicBar = null;
                            }
                            scrapView.setPanelVisible(false);
                            scrapView.deselectAll();
                            panelExpanded = false;
                            if (bottomBar == null) {
                                showBottomBar();
                            } else if (groupBarShown) {
                                hideGroupBar();
                            }
                        }
                        if (action == SinglePicBar.SinglePicBarAction.MIRROR) {
                            scrapView.flipVertical();
                        }
                        if (action == SinglePicBar.SinglePicBarAction.FLIP) {
                            scrapView.flipHorizontal();
                        }
                        if (action == SinglePicBar.SinglePicBarAction.ROTATE) {
                            scrapView.rotateSticker();
                        }
                    }
                });
        if (animateIn) {
            Animation show = AnimationUtils.loadAnimation(this,
                    R.anim.up_show_anim);
            singlePicBar.clearAnimation();
            singlePicBar.setAnimation(show);
        }
        // The main bar is removed so the single-picture bar takes its place in the shared
        // container.
        if (bottomBar != null) {
            removeBottomBar();
        }
        bottomBarLayout.addView(singlePicBar);
    }

    /**
     * Sticker edge length: one fifth of baseSize, shrunk for crowded canvases. The count is the
     * larger of imageNumber and the canvas's sticker count. For example, with baseSize 1500 the
     * base is 300: 3 stickers give 300, 7 give 270, and 12 give 240.
     */
    public int computeStickerSize() {
        int stickerSize = Math.round(baseSize * 3.0f / 15.0f);
        // The nested conditional picks the larger of the two counts, or imageNumber alone before
        // the canvas exists.
        int stickerCount = scrapView == null ? imageNumber
                : imageNumber > scrapView.getStickerCount() ? imageNumber
                : scrapView.getStickerCount();
        if (stickerCount < 6 || stickerCount >= 10) {
            if (stickerCount >= 10) {
                stickerSize = Math.round(stickerSize * 0.8f);
            }
        } else {
            stickerSize = Math.round(stickerSize * 0.9f);
        }
        return stickerSize;
    }

    /**
     * Writes the captured collage as a JPEG into the app folder. Both outcomes are posted to the
     * main looper and close the progress dialog. Success also shows a toast and opens
     * MyCreationActivity, while failure only shows a warning.
     */
    public void saveCollage() {
        ImageSaver.save(this, BitmapStore.collageBitmap, StorageDir.APPDIR,
                Bitmap.CompressFormat.JPEG, new SaveCallback() {
            @Override
            public void onSaved(String path, Uri uri) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(
                                ScrapBookActivity.this,
                                getText(R.string.save_image), Toast.LENGTH_LONG).show();
                        hideProcessDialog();
                        ScrapBookActivity.this.startActivity(new Intent(ScrapBookActivity.this,
                                MyCreationActivity.class));
                    }
                });
            }

            @Override
            public void onError(Exception exception) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(
                                ScrapBookActivity.this,
                                getText(R.string.warning_failed_save), Toast.LENGTH_LONG).show();
                        hideProcessDialog();
                    }
                });
            }
        });
    }

    /**
     * Edits an existing text sticker in an InstaTextView laid over the whole root layout, hiding
     * the canvas surface meanwhile. When editing finishes, the editor is removed and the text
     * sticker is refreshed.
     */
    @Override
    public void onItemPicked(final StyledTextLayout text) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                textEditView = new InstaTextView(
                        getApplicationContext());
                textEditView.setFinishEditTextCall(new InstaTextView.FinishEditTextCall() {
                    @Override
                    public void onEditBegin() {
                    }

                    @Override
                    public void onEditFinish() {
                        rootLayout.removeView(textEditView);
                        scrapView.refreshTextSticker();
                        textEditView = null;
                    }
                });
                rootLayout.addView(textEditView);
                textEditView.editText(text);
                textEditView.getShowTextView().setStickerCanvasView(scrapView.getSurfaceView());
                scrapView.getSurfaceView().setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Routes the three main-bar buttons to edit mode, the group bar toggle and saving.
     */
    @Override
    public void onAction(ScrapBottomBar.BottomAction action) {
        if (action == ScrapBottomBar.BottomAction.EDIT) {
            onEditAction();
        } else if (action == ScrapBottomBar.BottomAction.GROUP) {
            onGroupAction();
        } else if (action == ScrapBottomBar.BottomAction.SAVE) {
            onSaveAction();
        }
    }

    /**
     * SHADOW toggles the sticker shadow directly. The other tools open their secondary panel.
     */
    @Override
    public void onToolSelected(BottomEditBar.BottomEditBarTool action) {
        if (action == BottomEditBar.BottomEditBarTool.SCALE) {
            showScaleMenu();
        } else if (action == BottomEditBar.BottomEditBarTool.BLUR) {
            showBlurMenu();
        } else if (action == BottomEditBar.BottomEditBarTool.ADJUST) {
            showAdjustMenu();
        } else if (action == BottomEditBar.BottomEditBarTool.SHADOW) {
            scrapView.setScrapStickerShadow(!scrapView.getScrapStickerShadow());
        } else if (action == BottomEditBar.BottomEditBarTool.BORDER) {
            showBorderMenu();
        }
    }

    /**
     * The dialog is shown before its text and buttons are set. Confirming resets the border choice
     * and finishes the activity.
     */
    protected void showExitDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(
                this);
        dialog.show();
        dialog.setMessageText(R.string.dialog_message,
                CollageQuickApplication.textTypeface);
        dialog.setPositiveButton(R.string.dialog_ok,
                CollageQuickApplication.textTypeface,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedBorderIndex = 1;
                        finish();
                        dialog.dismiss();
                    }
                });
        dialog.setNegativeButton(R.string.dialog_cancel,
                CollageQuickApplication.textTypeface,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Same overlay flow as onItemPicked, but it creates a new text and enables touch results on
     * the shown text view. Finishing only removes the editor.
     */
    public void showTextEditor() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                textEditView = new InstaTextView(
                        getApplicationContext());
                textEditView.setFinishEditTextCall(new InstaTextView.FinishEditTextCall() {
                    @Override
                    public void onEditBegin() {
                    }

                    @Override
                    public void onEditFinish() {
                        rootLayout.removeView(textEditView);
                        textEditView = null;
                    }
                });
                rootLayout.addView(textEditView);
                textEditView.createNewText();
                textEditView.getShowTextView().setStickerCanvasView(scrapView.getSurfaceView());
                textEditView.getShowTextView().setIsTouchResult(true);
                scrapView.getSurfaceView().setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Runs before any view sees the event, so the coordinates, relative to the activity window,
     * are available when the canvas reports a touch release.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = ev.getX();
            touchY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Results with custom codes come back as resultCode 2 (cut background) or 1
     * (cutout sticker). Any other code goes to the sticker and replace-cutout path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Successful picks: request 1 sends a background photo to ScrapCutActivity with the
        // current ratio name; request 4 adds a photo as a sticker; request 5 sends a photo to
        // CutoutActivity as a new sticker. A null URI only shows a toast.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    // data is read without a null check on the RESULT_OK path.
                    Uri uri = data.getData();
                    if (uri != null) {
                        Intent intent = new Intent(
                                this, ScrapCutActivity.class);
                        intent.putExtra("uri", uri.toString());
                        intent.putExtra("ratio", scaleMode.name());
                        startActivityForResult(intent, 2);
                        break;
                    }
                    Toast.makeText(CollageQuickApplication.appContext, "The image does not exist!", Toast.LENGTH_LONG).show();
                    break;
                }
                case 4: {
                    final Uri uri = data.getData();
                    if (uri != null) {
                        // The URI is appended before decoding, and the decoded bitmap is added at
                        // (0, 0) with angle 0, scale 0 and type 1. Nothing is added if decoding
                        // yields null.
                        imageUris.add(uri);
                        BitmapLoadHelper.load(getApplicationContext(), uri, computeStickerSize(), new BitmapCallback() {
                            @Override
                            public void onBitmapReady(Bitmap bitmap) {
                                if (bitmap != null && scrapView != null) {
                                    scrapView.addScrapSticker(bitmap, 0.0F, 0.0F, 0, 0.0F, 1, null, false, uri);
                                }
                            }
                        });
                        break;
                    }
                    Toast.makeText(CollageQuickApplication.appContext, "The image does not exist!", Toast.LENGTH_LONG).show();
                    break;
                }
                case 5: {
                    Uri uri = data.getData();
                    if (uri != null) {
                        Intent intent = new Intent(this,
                                CutoutActivity.class);
                        intent.putExtra("uri", uri.toString());
                        intent.putExtra("iconScrapCropSize", computeStickerSize());
                        intent.putExtra("isChange", false);
                        startActivityForResult(intent, 1);
                        break;
                    }
                    Toast.makeText(CollageQuickApplication.appContext, "The image does not exist!", Toast.LENGTH_LONG).show();
                    break;
                }
                default:
            }
        } else if (resultCode == 2) {
            // Cropped background handed over through a static field and cleared after use. The
            // gallery highlight and selected item are cleared, and bgOverridden stops the last
            // texture from being marked again.
            if (BitmapStore.croppedBackground != null && scrapView != null) {
                scrapView.setBgBitmap(BitmapStore.croppedBackground);
                BitmapStore.croppedBackground = null;
                if (bgGallery != null) {
                    bgGallery.setSelectRes(null);
                }
                bgOverridden = true;
                selectedBackground = null;
            }
        } else if (resultCode == 1) {
            // The cutout arrives as a cached "cutout.png", which is added as a sticker and then
            // deleted. The static path and loaded values are passed with it and reset afterwards
            // even if no bitmap was found.
            Bitmap bitmap = BitmapCache.loadBitmap("cutout.png");
            if (bitmap != null && !bitmap.isRecycled()) {
                scrapView.addScrapSticker(bitmap, 0.0F, 0.0F, 0, 0.0F, 1, CollageQuickApplication.path,
                        CollageQuickApplication.loaded,
                        Uri.parse(data.getStringExtra("imageUri")));
                BitmapCache.deleteBitmap("cutout.png");
            }
            CollageQuickApplication.path = null;
            CollageQuickApplication.loaded = false;
        } else {
            // Sticker picker result: the index and category are read back, then each cached
            // sticker key is placed at a random point. x lies in [50 dp, screenWidth - 50 dp) and
            // y in [120 dp, 120 dp plus 150 or 200 dp). For example, a 1080 px screen at density 3
            // gives maxWidth 780 and x in [150, 930).
            if (data != null && requestCode == stickerRequestCode) {
                stickerIndex = data.getIntExtra("stickerIndex", 0);
                stickerType = (StickerCategory) data.getSerializableExtra(
                        "StickerTypeEnum");
                List<String> stickerKeyList = StickerCache.keyList;
                if (stickerKeyList != null && stickerKeyList.size() > 0) {
                    Random random = new Random();
                    float maxWidth = DensityUtils.getScreenWidth(this)
                            - DensityUtils.dpToPx(this, 100);
                    float maxHeight = DeviceUtils
                            .isSmallScreen() ? DensityUtils
                            .dpToPx(this, 150) : DensityUtils.dpToPx(this,
                            200);
                    for (String key : stickerKeyList) {
                        stickerX = random.nextInt((int) maxWidth)
                                + DensityUtils
                                .dpToPx(this, 50);
                        stickerY = random
                                .nextInt((int) maxHeight)
                                + DensityUtils.dpToPx(this, 120);
                        restoreSticker(
                                StickerCache.stickerMap.get(key));
                    }
                    // isFirstTimeFor is only evaluated when history is non-empty, and it records
                    // the flag, so the index is bumped at most once.
                    if (HistoryManager.getInstance(this)
                            .loadHistory().size() > 0
                            && isFirstTimeFor("addSticker")) {
                        stickerIndex++;
                    }
                    // The cache is cleared so the same stickers are not placed again.
                    StickerCache.keyList = null;
                    StickerCache.stickerMap = null;
                }
            } else if (data != null && requestCode == 6) {
                // Replacement cutout for the sticker chosen in the single-picture bar. It follows
                // the same cache-file and static-field handoff as the new-cutout path, but
                // replaces the current sticker instead of adding one.
                Bitmap bitmap = BitmapCache.loadBitmap("cutout.png");
                if (bitmap != null && !bitmap.isRecycled() && scrapView != null) {
                    scrapView.replaceCurrentSticker(bitmap, CollageQuickApplication.path,
                            CollageQuickApplication.loaded,
                            Uri.parse(data.getStringExtra("imageUri")));
                    BitmapCache.deleteBitmap("cutout.png");
                }
                CollageQuickApplication.path = null;
                CollageQuickApplication.loaded = false;
            }
        }
    }

    /**
     * Sets up ads, sensors and the intent data. The editor is only built when photo URIs or
     * pending stickers exist, and then in this order: bind views, parse the layout, load photos,
     * place cached stickers. restoreSticker and initScrapImages both need scrapView from
     * bindViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrapbook);
        if (AppUtils.isAdEnabled(this)) {
            AdView adView = new AdView(
                    this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AppUtils.adUnitId);
            ((RelativeLayout) findViewById(R.id.adView)).addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
        baseSize = DeviceUtils.getMaxImageSize();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        Intent intent = getIntent();
        intentUris = intent.getStringArrayListExtra("uris");
        imageUris = new ArrayList<Uri>();
        pendingStickerNames = StickerCache.keyList;
        if ((intentUris != null && intentUris.size() > 0)
                || (pendingStickerNames != null && pendingStickerNames.size() > 0)) {
            if (intentUris != null && intentUris.size() > 0) {
                for (int i = 0; i < intentUris.size(); i++) {
                    imageUris.add(Uri.parse(intentUris.get(i)));
                }
            }
            // Defaults to 1 when absent. It selects which stored layout's JSON supplies the photo
            // positions.
            imageNumber = intent.getIntExtra("image_number", 1);
            maxImageSize = DeviceUtils.getMaxImageSize();
            bindViews();
            stickerItems = new LocationParser().parseLocations(ScrapRepository.getInstance(getApplication()).getScrap(imageNumber).getJson());
            initScrapImages();
            if (pendingStickerNames != null && pendingStickerNames.size() > 0) {
                Random random = new Random();
                float scrapMaxW = DensityUtils.getScreenWidth(this) - DensityUtils.dpToPx(this, 100);
                // Random drop area for cached stickers: x in [50 dp, screenWidth - 50 dp), y in
                // [50 dp, screenHeight - 142 dp) on small screens or [50 dp, screenHeight - 150
                // dp) otherwise.
                float scrapMaxH = DeviceUtils.isSmallScreen() ? DensityUtils.getScreenHeight(this) - DensityUtils.dpToPx(this, 192) : DensityUtils.getScreenHeight(this) - DensityUtils.dpToPx(this, 200);
                for (String stickerName : pendingStickerNames) {
                    stickerX = random.nextInt((int) scrapMaxW) + DensityUtils.dpToPx(this, 50);
                    stickerY = random.nextInt((int) scrapMaxH) + DensityUtils.dpToPx(this, 50);
                    restoreSticker(StickerCache.stickerMap.get(stickerName));
                }
                StickerCache.keyList = null;
                StickerCache.stickerMap = null;
            }
            // stickerIndex starts at 1 when a sticker history already exists.
            if (HistoryManager.getInstance(this).loadHistory().size() > 0) {
                stickerIndex = 1;
            } else {
                stickerIndex = 0;
            }
            SoftKeyboardResizer.attach(this);
        }
    }

    /**
     * Releases the background gallery's adapters if the panel is still open when the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        if (bgGallery != null) {
            bgGallery.releaseAdapters();
        }
        ImageDecodeUtils.recycleImage(bitmapView);
        super.onDestroy();
    }

    /**
     * Back key priority: in edit mode, close the back bar (returning the gallery to type
     * selection) or else leave edit mode; then close an open group bar after 125 ms; then close
     * the single-picture bar; otherwise ask whether to exit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bottomEditBar != null) {
                if (backMenuBar != null) {
                    if (bgGallery != null) {
                        bgGallery.showTypeSelection();
                    }
                    toggleBackMenu();
                } else {
                    resetTouchAndBars();
                }
            } else if (bottomBar != null && groupBarShown) {
                bottomBar.deselectGroup();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideGroupBar();
                    }
                }, 125);
            } else if (singlePicBar != null) {
                hideSinglePicMenu();
            } else {
                showExitDialog();
            }
        }
        return false;
    }

    /**
     * Saves the sticker history and stops shake detection; onResume registers the listener again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        HistoryManager.getInstance(this).saveHistory();
        if (sensorManager != null) {
            sensorManager.unregisterListener(shakeListener);
        }
    }

    /**
     * Looks up the accelerometer and registers the shake listener at game rate on every resume.
     * The shake guide is shown only on the first resume ever, because isFirstRun records its flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (sensorManager != null) {
            // The listener throttles samples to 100 ms itself.
            accelerometer = sensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (accelerometer != null) {
            sensorManager.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);

        }
        if (isFirstRun()) {
            showShakeGuide();
        }
    }
}
