/*
 * Runs a magazine-style collage editor: it receives image URI strings in the "uris" intent extra,
 * sizes the display area in onCreate, builds the views, and on the first onResume parses the
 * chosen template and hands the images to the CollageOperationView. The bottom toolbar swaps
 * between a main bar, which can show a filter strip for all images, and a single-picture bar,
 * which has a strip for the selected image. The swap happens whenever the collage view reports a
 * change in edit state. Stickers and image replacement come back through onActivityResult, text
 * editing overlays an InstaTextView on the root layout, and sharing stores the rendered collage in
 * BitmapStore.collageBitmap before saving it. The fields filterBar, bottomBar and singlePicBar are
 * shared by these paths: each one is rebuilt or nulled as menus change, so code that touches one
 * must check it for null first.
 */
package click.collagephotomaker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import click.collagephotomaker.R;
import click.collagephotomaker.application.CollageQuickApplication;
import click.collagephotomaker.collage.lib.collage.CollageView;
import click.collagephotomaker.collage.newsticker.activity.StickerMenuActivity;
import click.collagephotomaker.splash.MyCreationActivity;
import click.collagephotomaker.view.CollageOperationView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import unnamed.BackgroundItem;
import unnamed.BackgroundRepository;
import unnamed.BaseActivity;
import unnamed.BaseItem;
import unnamed.BitmapCallback;
import unnamed.BitmapLoadHelper;
import unnamed.BitmapLoader;
import unnamed.BitmapStore;
import unnamed.BitmapUtils;
import unnamed.PreferenceUtils;
import unnamed.AppUtils;
import unnamed.DensityUtils;
import unnamed.DeviceUtils;
import unnamed.DisplayUtil;
import unnamed.EditBottomBarView;
import unnamed.FilterBarView;
import unnamed.FilterItem;
import unnamed.FilterUtils;
import unnamed.GpuFilterType;
import unnamed.HistoryManager;
import unnamed.ImageDecodeUtils;
import unnamed.ImageSaver;
import unnamed.ImageSource;
import unnamed.ImagesLoadListener;
import unnamed.ItemPicker;
import unnamed.LayoutParser;
import unnamed.MagazineBottomBarView;
import unnamed.MagazineCatalog;
import unnamed.PuzzleImageView;
import unnamed.PuzzleParser;
import unnamed.SaveCallback;
import unnamed.SelectionFrameView;
import unnamed.SinglePicScrollBar;
import unnamed.SoftKeyboardResizer;
import unnamed.StickerCache;
import unnamed.StickerCategory;
import unnamed.StickerTexture;
import unnamed.StorageDir;
import unnamed.StyleConfig;
import unnamed.StyledTextLayout;
import unnamed.TemplateItem;
import unnamed.InstaTextView;

/**
 * Serves as the image-load listener, the text-sticker picker and the bottom-bar tool listener for
 * the collage view it owns.
 */
public class MagzineActivity extends BaseActivity implements ImagesLoadListener, ItemPicker, EditBottomBarView.ToolSelectListener {
    private View overlayView;
    private RelativeLayout toolsLayout;
    private RelativeLayout secondaryMenuLayout;
    private FrameLayout collageLayout;
    /**
     * Set in loadPuzzle. In compact mode the filter strip opens only on demand and is covered by a
     * tap-to-close overlay; otherwise it opens automatically once images finish loading and
     * whenever the main menu returns.
     */
    private boolean isCompactLayout;
    /**
     * Holds at most one strip at a time, either the all-images or the selected-image variant;
     * every replacement first removes it from secondaryMenuLayout and calls releaseBitmap.
     */
    private FilterBarView filterBar;
    private SinglePicScrollBar singlePicBar;
    private MagazineBottomBarView bottomBar;
    private CollageOperationView collageOperationView;
    private FrameLayout rootLayout;
    private InstaTextView textEditor;
    private ImageView previewImage;
    /**
     * Request code for the sticker menu, matched in onActivityResult; the gallery replacement uses
     * the literal 3 instead.
     */
    public static int stickerRequestCode = 2;
    private TextView appLogoText;
    /**
     * Last filter chosen for all images, reselected whenever toggleFilterBar recreates the strip.
     */
    private GpuFilterType currentFilter = GpuFilterType.NOFILTER;
    private ArrayList<Uri> imageUris;
    private ArrayList<String> imagePaths;
    /**
     * Created with the activity, so runnables posted here run on the activity's UI thread.
     */
    private Handler uiHandler = new Handler();
    /**
     * Sent to the sticker menu and read back from its result; onCreate starts it at 1 when sticker
     * history is non-empty, else 0.
     */
    private int stickerIndex;
    /**
     * Makes loadPuzzle run only on the first onResume that has images, not on every return to the
     * screen.
     */
    private boolean needsLoad = true;
    /**
     * Template index from the "magzine_id" extra (default 0); the share handler reports it
     * one-based.
     */
    private int magazineIdValue = 0;
    private int maxImageSize;

    /**
     * Writes "1" under menuName in the "menu" preferences; isFirstTimeMenu treats that value as
     * already shown.
     */
    private void markMenuShown(String menuName) {
        PreferenceUtils.putValue(this, "menu", menuName, "1");
    }

    /**
     * Filters every image layout one after another, each step starting only after the previous
     * bitmap is in place. For each index the original image is reloaded at the layout's size and
     * filtered, then it replaces the current bitmap. The next index is posted 4 ms later. With
     * three layouts the calls run for indices 0, 1 and 2, and index 3 reaches the size check and
     * hides the progress dialog that AllImagesFilterListener showed.
     */
    private void applyFilterChain(final List<PuzzleImageView> imageLayouts, final int index, final FilterItem filterPreset) {
        if (imageLayouts == null || index >= imageLayouts.size()) {
            hideProcessDialog();
        } else {
            final PuzzleImageView layout = imageLayouts.get(index);
            if (layout != null) {
                BitmapLoadHelper.load(MagzineActivity.this, layout.getOriImageUri(),
                        layout.getImageSize(), new BitmapCallback() {
                            @Override
                            public void onBitmapReady(Bitmap raw) {
                                // Filtering starts from a fresh decode of the original URI, not
                                // the bitmap on screen, so filters replace each other instead of
                                // stacking.
                                FilterUtils.applyFilter(MagzineActivity.this, raw,
                                        filterPreset.getFilterType(), new BitmapCallback() {
                                            @Override
                                            public void onBitmapReady(Bitmap result) {
                                                // The view is cleared before the old bitmap is
                                                // recycled, so it never holds a recycled bitmap.
                                                Bitmap prev = layout.getBitmap();
                                                layout.setImageBitmap(null);
                                                if (prev != null && !prev.isRecycled()) {
                                                    prev.recycle();
                                                }
                                                // Reusing the display matrix keeps the user's pan
                                                // and zoom; 0.1f and 4f are passed as the scale
                                                // bounds.
                                                layout.setImageBitmap(result, layout.getDisplayMatrix(),
                                                        0.1f, 4f);
                                                layout.setGpuFilterType(filterPreset.getFilterType());
                                                // Scheduling through uiHandler runs the next step as
                                                // a fresh message on the UI thread instead of
                                                // nesting it inside this filter callback.
                                                uiHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        applyFilterChain(imageLayouts, index + 1, filterPreset);
                                                    }
                                                }, 4l);
                                            }
                                        });
                            }
                        });
            }
        }
    }

    /**
     * Returns true only on the first call for a given menu name, and records it at once, so
     * isFirstTimeMenu("addSticker") is true once and false afterwards.
     */
    private boolean isFirstTimeMenu(String menuName) {
        String value = PreferenceUtils.getValue(this, "menu", menuName);
        if ("1".equals(value)) {
            return false;
        }
        markMenuShown(menuName);
        return true;
    }

    /**
     * Looks up the layout views and wires the collage view's callbacks. Edit-state changes swap
     * the single-picture and main menus. Load start and finish show and hide the progress dialog
     * through uiHandler. The share button captures the rendered collage. Small screens get the
     * reduced dimensions from applyDisplayLayout.
     */
    private void initViews() {
        rootLayout = (FrameLayout) findViewById(R.id.root_layout);
        toolsLayout = (RelativeLayout) findViewById(R.id.toor_layout);
        collageLayout = (FrameLayout) findViewById(R.id.collage_layout);
        collageOperationView = (CollageOperationView) findViewById(R.id.collage_operation);
        collageOperationView.setIsCreatePadding(false);
        collageOperationView.setIsHighLayoutSize(false);
        collageOperationView.setTextStickerInterface(this);
        // The collage view is told to show its selection layout, and it gets this activity as both
        // its text-sticker picker and its image-load listener.
        collageOperationView.showSelectLayout();
        collageOperationView.setCollageImageLoadingListener(this);
        collageOperationView.setSelectedEditListener(new CollageView.SelectedEditListener() {
            @Override
            public void onEditStateChanged(boolean isEdit) {
                if (isEdit) {
                    showSinglePicMenu();
                } else {
                    showMainMenu();
                }
            }
        });
        collageOperationView.setCollageLoadingListener(new CollageOperationView.LoadingListener() {
            @Override
            public void onLoadStart() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProcessDialog();
                    }
                });
            }

            @Override
            public void onLoadFinish() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProcessDialog();
                    }
                });
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("magazine_template", " order " + (magazineIdValue + 1));
                // The result bitmap must be stored before saveAndShare runs, because saving reads
                // it from this static field.
                BitmapStore.collageBitmap = collageOperationView.getResultBitmap();
                saveAndShare();
                AppUtils.showInterstitial(MagzineActivity.this);
            }
        });
        secondaryMenuLayout = (RelativeLayout) findViewById(R.id.secondary_menu);
        // The first main bar is created here; showMainMenu and showSinglePicMenu later replace it.
        bottomBar = new MagazineBottomBarView(this);
        bottomBar.setBottomBarListener(this);
        toolsLayout.addView(bottomBar);
        appLogoText = (TextView) findViewById(R.id.app_logo_txt);
        appLogoText.setTypeface(CollageQuickApplication.logoTypeface);
        // Runs before loadPuzzle has set isCompactLayout, so the collage's bottom margin starts at
        // the non-compact 122dp; loadPuzzle lowers it to 45dp for compact layouts.
        if (DeviceUtils.isSmallScreen()) {
            applyDisplayLayout();
        }
    }

    /**
     * Replaces the main bar with the single-picture tool bar and, when the selected image has an
     * original URI, adds a filter strip for it. If a single-picture bar already exists, as when
     * the user moves to another image while editing, it is rebuilt without the entry animations
     * and the sticker bar is left as it is.
     */
    private void showSinglePicMenu() {
        boolean shouldAnimate = true;
        if (bottomBar != null) {
            toolsLayout.removeView(bottomBar);
            bottomBar = null;
        }
        if (singlePicBar != null) {
            toolsLayout.removeView(singlePicBar);
            singlePicBar = null;
            shouldAnimate = false;
        }
        hideFilterBar();
        singlePicBar = new SinglePicScrollBar(this);
        // The circular-crop button is removed from this bar.
        singlePicBar.removeItemView(R.id.btn_circular);
        singlePicBar.setSinglePicListener(new SinglePicScrollBar.SinglePicScrollListener() {
            @Override
            public void onScrollAction(SinglePicScrollBar.SinglePicScrollAction action) {
                // BREAK leaves edit mode by resetting the layout transform and returning to the
                // main menu; the remaining actions forward to the collage view, and unknown
                // actions do nothing.
                if (action == SinglePicScrollBar.SinglePicScrollAction.BREAK) {
                    collageOperationView.resetLayoutTransform();
                    showMainMenu();
                    return;
                } else if (action == SinglePicScrollBar.SinglePicScrollAction.REPLACE) {
                    openGalleryForReplace();
                    return;
                } else if (action == SinglePicScrollBar.SinglePicScrollAction.FLIP) {
                    collageOperationView.flipLayoutHorizontal();
                    return;
                } else if (action == SinglePicScrollBar.SinglePicScrollAction.MIRROR) {
                    collageOperationView.flipLayoutVertical();
                    return;
                } else if (action == SinglePicScrollBar.SinglePicScrollAction.ROTATE) {
                    collageOperationView.rotateLayout();
                    return;
                } else if (action == SinglePicScrollBar.SinglePicScrollAction.ZOOM_IN) {
                    collageOperationView.zoomLayoutIn();
                    return;
                } else if (action == SinglePicScrollBar.SinglePicScrollAction.ZOOM_OUT) {
                    collageOperationView.zoomLayoutOut();
                    return;
                } else {
                    return;
                }
            }
        });
        if (shouldAnimate) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.up_show_anim);
            singlePicBar.clearAnimation();
            singlePicBar.setAnimation(anim);
        }
        toolsLayout.addView(singlePicBar);
        // Any strip still present is discarded so the strip built below is the only one.
        if (filterBar != null) {
            secondaryMenuLayout.removeView(filterBar);
            filterBar.releaseBitmap();
            filterBar = null;
        }
        PuzzleImageView selectedImage = collageOperationView.getSelectedLayout().getSelectedImageLayout();
        if (selectedImage != null && selectedImage.getOriImageUri() != null) {
            // A 300-pixel decode is enough for the strip's previews. It is recycled right after
            // the strip is constructed, not kept for display.
            Bitmap bmp = BitmapUtils.decodeUri(this, selectedImage.getOriImageUri(), 300);
            filterBar = new FilterBarView(this, bmp);
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
            filterBar.setFilterSelectListener(new SelectedImageFilterListener());
            secondaryMenuLayout.addView(filterBar);
            secondaryMenuLayout.setVisibility(View.VISIBLE);
            if (shouldAnimate) {
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.gallery_anim);
                filterBar.clearAnimation();
                filterBar.setAnimation(anim);
            }
            // Highlights the filter already applied to this image.
            filterBar.selectFilter(selectedImage.getGpuFilterType());
        }
        if (shouldAnimate) {
            collageOperationView.hideStickerBar();
        }
    }

    /**
     * Returns to the main toolbar by tearing down the single-picture bar and its strip, resetting
     * the layout transform and showing the sticker bar again. In non-compact mode filterBar is
     * null at this point, so toggleFilterBar opens the all-images strip. In compact mode only the
     * select mark is cleared.
     */
    private void showMainMenu() {
        if (singlePicBar != null) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.down_show_anim);
            singlePicBar.clearAnimation();
            singlePicBar.setAnimation(animation);
            toolsLayout.removeView(singlePicBar);
            singlePicBar = null;
        }
        if (filterBar != null) {
            Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.hide_bar_anim);
            filterBar.clearAnimation();
            filterBar.setAnimation(animation2);
            secondaryMenuLayout.removeView(filterBar);
            secondaryMenuLayout.setVisibility(View.INVISIBLE);
            filterBar.releaseBitmap();
            filterBar = null;
        }
        collageOperationView.resetLayoutTransform();
        collageOperationView.showStickerBar();
        bottomBar = new MagazineBottomBarView(this);
        bottomBar.setBottomBarListener(this);
        toolsLayout.addView(bottomBar);
        if (isCompactLayout) {
            bottomBar.hideSelectMark();
        } else {
            toggleFilterBar();
        }
    }

    /**
     * Removes and releases the strip but leaves secondaryMenuLayout visibility unchanged; the
     * caller then adds a replacement strip or changes visibility itself.
     */
    private void hideFilterBar() {
        if (filterBar != null) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.hide_bar_anim);
            filterBar.clearAnimation();
            filterBar.setAnimation(anim);
            secondaryMenuLayout.removeView(filterBar);
            filterBar.releaseBitmap();
            filterBar = null;
        }
    }

    /**
     * Request code 3 is the one onActivityResult handles as a single-image replacement; the extra
     * tells the gallery the same mode.
     */
    private void openGalleryForReplace() {
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("start_activity_key", 3);
        startActivityForResult(intent, 3);
    }

    /**
     * Parses the template with index magazineIdValue and falls back to index 0 when the catalog
     * returns null. It then decides compact mode, installs the puzzle and its own background, lets
     * every image layout move freely and finally passes the images. It depends on availableHeight
     * and DisplayUtil's max size, which onCreate sets, so it runs only from onResume.
     */
    private void loadPuzzle() {
        PuzzleParser parser = new PuzzleParser();
        TemplateItem puzzleItem = MagazineCatalog.getInstance(MagzineActivity.this.getApplication()).getMagazine(magazineIdValue);
        LayoutParser handler = new LayoutParser(MagzineActivity.this.getApplication());
        if (puzzleItem == null) {
            puzzleItem = MagazineCatalog.getInstance(MagzineActivity.this.getApplication()).getMagazine(0);
        }
        // The parser feeds the template JSON to LayoutParser, and getPuzzle returns the
        // ImageSource built from it.
        parser.parse(puzzleItem.getJson(), handler);
        ImageSource puzzle = handler.getPuzzle();
        // Compact when the height left for the collage does not exceed the display maximum; for
        // example, an availableHeight of 1420 against a maximum of 1720 selects compact.
        if (availableHeight > DisplayUtil.getInstance().getMaxSize()) {
            isCompactLayout = false;
        } else {
            isCompactLayout = true;
        }
        // The puzzle is installed before its layout name, background and image layouts are set.
        collageOperationView.setPuzzle(puzzle);
        puzzle.setLayout(puzzleItem.getName());

        StyleConfig bg = puzzle.getStyleConfig();
        // Only a background of the template's own is applied here. It is looked up by name in the
        // background repository first, and decoded as an asset under that name otherwise.
        if (bg != null && bg.isOwnBackground()) {
            String bgKey = bg.getBackgroundName();
            BaseItem bAsset = BackgroundRepository.getInstance(getApplicationContext()).findByName(bgKey);
            if (bAsset != null) {
                collageOperationView.applyBackground((BackgroundItem) bAsset);
            } else {
                collageOperationView.setBackground(ImageDecodeUtils.decodeAsset(getResources(), bgKey));
            }
        }

        for (PuzzleImageView l : puzzle.getImageLayouts()) {
            l.setFreeMove(true);
        }
        // Compact layouts reserve only 45dp under the collage for the toolbar and start with the
        // filter strip hidden and unmarked.
        if (isCompactLayout) {
            View layout = findViewById(R.id.collage_layout);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            params.bottomMargin = DensityUtils.dpToPx(this, 45.0f);
            layout.setLayoutParams(params);
            bottomBar.hideSelectMark();
            secondaryMenuLayout.setVisibility(View.INVISIBLE);
        }
        // Images are passed only after the template, background and margins are in place.
        collageOperationView.setImages(imageUris);
    }

    /**
     * Shrinks the chrome for small screens. The top bar and toolbar become 38dp tall, and the
     * filter strip is 90dp tall, pinned to the bottom, 38dp above it. The back and share buttons
     * become 50 by 38dp, and the ad row is 50dp tall below the top bar. The collage sits 90dp from
     * the top, which is the 38dp bar plus the 50dp ad row and 2dp, with a bottom margin of 45 or
     * 122dp depending on isCompactLayout.
     */
    private void applyDisplayLayout() {
        appLogoText.setTextSize(14.0f);
        RelativeLayout.LayoutParams filterStripParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this, 90.0f));
        filterStripParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        filterStripParams.bottomMargin = DensityUtils.dpToPx(this, 38.0f);
        secondaryMenuLayout.setLayoutParams(filterStripParams);
        View menuTop = findViewById(R.id.magzine_top_bar);
        menuTop.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this, 38.0f)));
        RelativeLayout.LayoutParams toolBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this, 38.0f));
        toolBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        toolsLayout.setLayoutParams(toolBarParams);
        View btnBack = findViewById(R.id.btn_back);
        btnBack.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(this, 50.0f), DensityUtils.dpToPx(this, 38.0f)));
        View btnShare = findViewById(R.id.btn_share);
        FrameLayout.LayoutParams shareParams = new FrameLayout.LayoutParams(DensityUtils.dpToPx(this, 50.0f), DensityUtils.dpToPx(this, 38.0f));
        shareParams.gravity = Gravity.RIGHT;
        btnShare.setLayoutParams(shareParams);
        View bannerAd = findViewById(R.id.collage_ad);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this, 50.0f));
        adParams.topMargin = DensityUtils.dpToPx(this, 38.0f);
        bannerAd.setLayoutParams(adParams);
        View collageLayout = findViewById(R.id.collage_layout);
        RelativeLayout.LayoutParams collageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        collageParams.bottomMargin = DensityUtils.dpToPx(this, isCompactLayout ? 45.0f : 122.0f);
        collageParams.topMargin = DensityUtils.dpToPx(this, 90.0f);
        collageLayout.setLayoutParams(collageParams);
    }

    /**
     * Opens the all-images filter strip when none exists and closes it otherwise, keeping the
     * bottom bar's select mark in step. In compact mode, opening also lays a full-size transparent
     * view over the collage so that a tap anywhere on the collage closes the strip, and closing
     * removes that view. Callers depend on this toggle behaviour, so they check filterBar first
     * when they only mean to close it.
     */
    private void toggleFilterBar() {
        if (filterBar == null) {
            // The strip's preview thumbnails come from a bundled icon, not a photo; the icon is
            // recycled right after the strip is constructed.
            Bitmap filterIcon = ImageDecodeUtils.decodeResource(getResources(), R.drawable.img_filter_icon);
            filterBar = new FilterBarView(this, filterIcon);
            if (filterIcon != null && !filterIcon.isRecycled()) {
                filterIcon.recycle();
            }
            filterBar.setFilterSelectListener(new AllImagesFilterListener());
            secondaryMenuLayout.addView(filterBar);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.gallery_anim);
            filterBar.clearAnimation();
            filterBar.setAnimation(anim);
            filterBar.selectFilter(currentFilter);
            secondaryMenuLayout.setVisibility(View.VISIBLE);
            bottomBar.showSelectMark();
            if (isCompactLayout) {
                overlayView = new View(this);
                overlayView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes only while the strip is open, so a stray tap cannot reopen it.
                        if (isCompactLayout && filterBar != null) {
                            toggleFilterBar();
                        }
                    }
                });
                collageLayout.addView(overlayView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
            return;
        }
        secondaryMenuLayout.setVisibility(View.INVISIBLE);
        secondaryMenuLayout.removeView(filterBar);
        filterBar.releaseBitmap();
        filterBar = null;
        bottomBar.hideSelectMark();
        if (isCompactLayout && overlayView != null) {
            collageLayout.removeView(overlayView);
            overlayView = null;
        }
    }

    /**
     * Saves BitmapStore.collageBitmap as JPEG into the app directory. Both outcomes post back to the
     * UI thread. Success opens the creations screen; failure only shows a toast.
     */
    public void saveAndShare() {

        SaveCallback cb = new SaveCallback() {
            @Override
            public void onError(Exception e) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MagzineActivity.this, MagzineActivity.this.getText(R.string.warning_failed_save), Toast.LENGTH_LONG).show();
                        hideProcessDialog();
                    }
                });

            }

            @Override
            public void onSaved(String path, Uri mediaUri) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MagzineActivity.this, getText(R.string.save_image), Toast.LENGTH_LONG).show();
                        hideProcessDialog();
                        Intent intent = new Intent(MagzineActivity.this, MyCreationActivity.class);
                        startActivity(intent);
                    }
                });

            }
        };
        // Saves whatever BitmapStore.collageBitmap holds when this runs; the share button assigns
        // it just before calling.
        ImageSaver.save(this, BitmapStore.collageBitmap, StorageDir.APPDIR, Bitmap.CompressFormat.JPEG, cb);
    }

    /**
     * Loads the picked image at the selected layout's size in the background and, once a usable
     * bitmap arrives, swaps it into the selected slot. The selected-image filter strip is then
     * rebuilt from that same bitmap. A null view, selection, URI or selected layout makes it do
     * nothing.
     */
    public void replaceSelectedImage(final Uri uri) {
        if (collageOperationView != null) {
            final BitmapLoader loader = new BitmapLoader();
            SelectionFrameView mSelectedLayout = collageOperationView.getSelectedLayout();
            if (mSelectedLayout != null) {
                final PuzzleImageView selLayout = mSelectedLayout.getSelectedImageLayout();
                if (uri != null && selLayout != null) {
                    loader.setSource(this, uri, selLayout.getImageSize());
                    loader.setCallback(new BitmapCallback() {
                        @Override
                        public void onBitmapReady(Bitmap bitmap) {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                collageOperationView.replaceSelectedImage(bitmap, uri);
                                if (filterBar != null) {
                                    secondaryMenuLayout.removeView(filterBar);
                                    filterBar.releaseBitmap();
                                }
                                // This bitmap is the one now shown in the collage, so unlike the
                                // preview in showSinglePicMenu it is not recycled here.
                                filterBar = new FilterBarView(MagzineActivity.this, bitmap);
                                filterBar.setFilterSelectListener(new SelectedImageFilterListener());
                                secondaryMenuLayout.addView(filterBar);
                            }
                        }
                    });
                    loader.start();
                }
            }
        }
    }

    /**
     * Opens the full-screen text editor on an existing text sticker. The collage surface is hidden
     * while editing; when editing finishes, the editor is removed and the collage view reapplies
     * the text sticker. The work is posted to a new Handler so it runs after the current callback
     * returns.
     */
    @Override
    public void onItemPicked(final StyledTextLayout sticker) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                textEditor = new InstaTextView(MagzineActivity.this.getApplicationContext());
                textEditor.setFinishEditTextCall(new InstaTextView.FinishEditTextCall() {
                    @Override
                    public void onEditBegin() {
                    }

                    @Override
                    public void onEditFinish() {
                        rootLayout.removeView(textEditor);
                        collageOperationView.reapplyTextSticker();
                        textEditor = null;
                    }
                });
                rootLayout.addView(textEditor);
                textEditor.editText(sticker);
                textEditor.getShowTextView().setStickerCanvasView(collageOperationView.getSurfaceView());
                collageOperationView.getSurfaceView().setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Places the sticker bitmap at the given screen position and records the sticker in the shared
     * history, which later decides the sticker menu's starting index.
     */
    public void addSticker(StickerTexture item, float x, float y) {
        collageOperationView.addStickerAt(item.getBitmap(), x, y);
        HistoryManager.getInstance(getApplication()).addToHistory(item);
    }

    /**
     * STICKER opens the sticker menu with the current category and index, and FONT starts a new
     * text. In compact mode both close an open filter strip so it does not cover the collage.
     * FLITER toggles the strip only in compact mode, because in the other mode it is already
     * shown.
     */
    @Override
    public void onToolSelected(EditBottomBarView.EditTool tool) {
        if (tool == EditBottomBarView.EditTool.STICKER) {
            Intent intent = new Intent(MagzineActivity.this, StickerMenuActivity.class);
            intent.putExtra("StickerTypeEnum", MagzineActivity.this.stickerType);
            intent.putExtra("stickerIndex", MagzineActivity.this.stickerIndex);
            intent.putExtra("remove", false);
            MagzineActivity.this.startActivityForResult(intent, stickerRequestCode);
            if (isCompactLayout && filterBar != null) {
                toggleFilterBar();
            }
        } else if (tool == EditBottomBarView.EditTool.FONT) {
            addNewText();
            if (isCompactLayout && filterBar != null) {
                toggleFilterBar();
            }
        } else if (tool == EditBottomBarView.EditTool.FLITER && isCompactLayout) {
            toggleFilterBar();
        }
    }

    @Override
    public void onImagesLoadStart() {
    }

    /**
     * Requests a garbage collection after the image bitmaps are in place and opens the all-images
     * strip in non-compact mode.
     */
    @Override
    public void onImagesLoadFinish() {
        System.gc();
        if (!isCompactLayout) {
            toggleFilterBar();
        }
    }

    /**
     * Like onItemPicked but creates a new text instead of editing one, so on finish it only
     * removes the editor.
     */
    public void addNewText() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                textEditor = new InstaTextView(MagzineActivity.this.getApplicationContext());
                textEditor.setFinishEditTextCall(new InstaTextView.FinishEditTextCall() {
                    @Override
                    public void onEditBegin() {
                    }

                    @Override
                    public void onEditFinish() {
                        rootLayout.removeView(textEditor);
                        textEditor = null;
                    }
                });
                rootLayout.addView(textEditor);
                textEditor.createNewText();
                textEditor.getShowTextView().setStickerCanvasView(collageOperationView.getSurfaceView());
                collageOperationView.getSurfaceView().setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Sticker category sent to the sticker menu; replaced by the category returned in its result.
     */
    private StickerCategory stickerType = StickerCategory.CUTE;

    /**
     * Handles the two child screens. A sticker result places every sticker that the menu left in
     * StickerCache at a random position, then clears the cache. A request-code-3 result replaces
     * the selected image with the URI string the gallery returned. A null intent is ignored in
     * both cases.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode == stickerRequestCode) {
            this.stickerIndex = data.getIntExtra("stickerIndex", 0);
            // A result that lacks this extra leaves stickerType null for the next sticker request.
            this.stickerType = (StickerCategory) data.getSerializableExtra("StickerTypeEnum");
            List<String> asset = StickerCache.keyList;
            if (asset != null) {
                Random stickerRand = new Random();
                // Stickers land inside a box kept 100dp from each side. On a 1080px-wide screen at
                // density 3, 200dp is 600px, so emptyWidth is 480 and x falls in [300, 780).
                float emptyWidth = DensityUtils.getScreenWidth(this) - DensityUtils.dpToPx(this, 200.0f);
                float startY;
                float emptyHeight;
                // The vertical band depends on screen class: small screens start 86dp down and
                // span 150dp; screens wider than 590dp start at 135dp and span 200dp; others start
                // at 95dp and span 200dp.
                if (DeviceUtils.isSmallScreen()) {
                    startY = DensityUtils.dpToPx(this, 86.0f);
                    emptyHeight = DensityUtils.dpToPx(this, 150.0f);
                } else if (DensityUtils.getScreenWidth(this) > DensityUtils.dpToPx(this, 590.0f)) {
                    startY = DensityUtils.dpToPx(this, 135.0f);
                    emptyHeight = DensityUtils.dpToPx(this, 200.0f);
                } else {
                    startY = DensityUtils.dpToPx(this, 95.0f);
                    emptyHeight = DensityUtils.dpToPx(this, 200.0f);
                }
                for (String key : asset) {
                    float stickerX = stickerRand.nextInt((int) emptyWidth) + DensityUtils.dpToPx(this, 100.0f);
                    float stickerY = stickerRand.nextInt((int) emptyHeight) + startY;
                    addSticker(StickerCache.stickerMap.get(key), stickerX, stickerY);
                }
                // When history is non-empty, the sticker index moves forward once, on the first
                // sticker result ever handled on this device; later results leave it unchanged.
                if (HistoryManager.getInstance(this).loadHistory().size() > 0 && isFirstTimeMenu("addSticker")) {
                    this.stickerIndex++;
                }
                // Clearing the cache keeps these stickers from being added again by a later
                // result.
                StickerCache.keyList = null;
                StickerCache.stickerMap = null;
            }
        } else if (data != null && requestCode == 3) {
            // The gallery returns a single URI as a string, which is parsed here before
            // replacement.
            replaceSelectedImage(Uri.parse(data.getStringExtra("select_single_result_key")));
        }
    }

    /**
     * Vertical space left for the collage after bars, ads and any navigation bar; onCreate
     * computes it and loadPuzzle compares it with the display maximum.
     */
    private float availableHeight;

    /**
     * Adds a banner ad when ads are enabled, then reads the image URIs. Only when at least one URI
     * is present does it set sizes, build views and set the sticker index. Otherwise imageUris
     * stays null and onResume never loads a template.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magzine);
        if (AppUtils.isAdEnabled(this)) {
            AdView mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(AppUtils.adUnitId);
            ((RelativeLayout) findViewById(R.id.adView)).addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        Intent intent = getIntent();
        imagePaths = intent.getStringArrayListExtra("uris");
        if (imagePaths != null) {
            if (imagePaths != null && imagePaths.size() > 0) {
                imageUris = new ArrayList<>();
                for (int i = 0; i < imagePaths.size(); i++) {
                    imageUris.add(Uri.parse(imagePaths.get(i)));
                }
                magazineIdValue = intent.getIntExtra("magzine_id", 0);
                maxImageSize = DeviceUtils.getMaxImageSize();
                // The top offset is 90dp on screens above 500 dpi and 50dp otherwise.
                int topBarOffset = DensityUtils.getDensityDpi(this) > 500 ? DensityUtils.dpToPx(this, 90.0f) : DensityUtils.dpToPx(CollageQuickApplication.appContext, 50.0f);
                // The display maximum is the screen height minus 80dp (small screens) or 90dp,
                // minus the top offset, with the full screen width.
                DisplayUtil.initMaxShowSize(DeviceUtils.isSmallScreen() ? (DensityUtils.getScreenHeight(CollageQuickApplication.appContext) - DensityUtils.dpToPx(CollageQuickApplication.appContext, 80.0f)) - topBarOffset : (DensityUtils.getScreenHeight(CollageQuickApplication.appContext) - DensityUtils.dpToPx(CollageQuickApplication.appContext, 90.0f)) - topBarOffset, DensityUtils.getScreenWidth(this));
                if (DeviceUtils.isSmallScreen()) {
                    // availableHeight subtracts 153dp or 190dp instead, then the top offset and
                    // 50dp more if there is a navigation bar. For example, a 2000px screen at 320
                    // dpi (density 2, so offset 100px) with a navigation bar gives 2000 − 380 −
                    // 100 − 100 = 1420.
                    availableHeight = (DensityUtils.getScreenHeight(CollageQuickApplication.appContext) - DensityUtils.dpToPx(CollageQuickApplication.appContext, 153.0f)) - topBarOffset;
                } else {
                    availableHeight = (DensityUtils.getScreenHeight(CollageQuickApplication.appContext) - DensityUtils.dpToPx(CollageQuickApplication.appContext, 190.0f)) - topBarOffset;
                }
                float navigationBarHeight = 0.0f;
                if (DensityUtils.hasNavigationBar(CollageQuickApplication.appContext)) {
                    navigationBarHeight = DensityUtils.dpToPx(CollageQuickApplication.appContext, 50.0f);
                }
                availableHeight -= navigationBarHeight;

                initViews();
                SoftKeyboardResizer.attach(this);
                // Starts the sticker menu at index 1 when stickers have been used before, else at
                // 0.
                if (HistoryManager.getInstance(this).loadHistory().size() > 0) {
                    this.stickerIndex = 1;
                } else {
                    this.stickerIndex = 0;
                }
            }
        }
    }

    /**
     * Releases the collage view's resources, the strip's bitmap and any open text editor, and
     * resets the shared bottom-bar shadow flag before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (collageOperationView != null) {
            collageOperationView.releaseResources();
        }
        if (filterBar != null) {
            filterBar.releaseBitmap();
        }
        if (textEditor != null) {
            textEditor.release();
        }
        EditBottomBarView.shadowEnabled = false;
        ImageDecodeUtils.recycleImage(previewImage);
        super.onDestroy();
    }

    /**
     * Back from single-picture editing returns to the main menu. Back from an open text editor
     * clears the editor reference if the editor consumes the key, and finishes otherwise. Any
     * other back finishes the activity. Every back press returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (singlePicBar != null) {
            collageOperationView.resetLayoutTransform();
            showMainMenu();
        } else if (textEditor == null) {
            finish();
        } else if (this.textEditor.consumeBack()) {
            this.textEditor = null;
        } else {
            finish();
        }
        return false;
    }

    /**
     * Loads the template only on the first resume that has images, so returning from the gallery
     * or sticker menu keeps the user's edits.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (needsLoad && imageUris != null) {
            loadPuzzle();
            needsLoad = false;
        }
    }

    /**
     * Applies the chosen filter to the selected image only. It reloads the original at the
     * layout's size, filters it, swaps in the result with the display matrix unchanged, records
     * the filter type and hides the progress dialog.
     */
    public class SelectedImageFilterListener implements FilterBarView.FilterSelectListener {
        protected SelectedImageFilterListener() {
        }

        @Override
        public void onFilterSelected(BaseItem p, String text, int totalCount, int position) {
            final FilterItem item = (FilterItem) p;
            showProcessDialog();
            final PuzzleImageView img = collageOperationView.getSelectedLayout().getSelectedImageLayout();
            if (img != null) {
                BitmapLoadHelper.load(MagzineActivity.this, img.getOriImageUri(), img.getImageSize(), new BitmapCallback() {
                    @Override
                    public void onBitmapReady(final Bitmap raw) {
                        FilterUtils.applyFilter(MagzineActivity.this, raw,
                                item.getFilterType(), new BitmapCallback() {
                                    @Override
                                    public void onBitmapReady(Bitmap result) {
                                        // The view is cleared before the old bitmap is recycled,
                                        // as in applyFilterChain.
                                        Bitmap prev = img.getBitmap();
                                        img.setImageBitmap(null);
                                        if (prev != null && !prev.isRecycled()) {
                                            prev.recycle();
                                        }
                                        img.setImageBitmap(result, img.getDisplayMatrix(),
                                                0.1f, 4f);
                                        img.setGpuFilterType(item.getFilterType());
                                        hideProcessDialog();
                                    }
                                });
                    }
                });
            }
        }
    }

    /**
     * Applies the chosen filter to every image through applyFilterChain, starting at index 0. It
     * also records the filter type so that a recreated strip reselects it.
     */
    public class AllImagesFilterListener implements FilterBarView.FilterSelectListener {
        protected AllImagesFilterListener() {
        }

        @Override
        public void onFilterSelected(BaseItem p, String text, int totalCount, int position) {
            List<PuzzleImageView> layouts = collageOperationView.getPuzzle().getImageLayouts();
            if (layouts != null && p != null) {
                showProcessDialog();
                applyFilterChain(layouts, 0, (FilterItem) p);
            }
            // currentFilter is updated from the selection itself, apart from the layout and null
            // checks above.
            if (p instanceof FilterItem) {
                currentFilter = ((FilterItem) p).getFilterType();
            }
        }
    }
}
