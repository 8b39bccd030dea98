/*
 * Builds a photo collage from the image URIs passed in the launching intent, laying them into a
 * template picked from the catalog group that matches the image count. onCreate reads the extras
 * and sizes the canvas, onStart turns every template of the group into a thumbnail for the
 * horizontal list and loads small bitmaps for it, and the first onResume applies the chosen
 * template through refreshCollage, guarded by pendingRefresh. The bottom tool bar opens secondary
 * bars (template list, adjust, background and blur, filter); each show method first clears the
 * others through hideSubBars, and a null field means that bar is hidden. Selecting a cell swaps
 * the bottom bar for a per-image bar with its own filter bar. Sticker and gallery picks return
 * through onActivityResult, and sharing saves the rendered bitmap through BitmapStore.
 */
package click.collagephotomaker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.List;
import java.util.Random;

import unnamed.AdjustBarView;
import unnamed.AppUtils;
import unnamed.BackMenuBarView;
import unnamed.BackgroundItem;
import unnamed.BackgroundRepository;
import unnamed.BaseActivity;
import unnamed.BaseItem;
import unnamed.BatchBitmapLoader;
import unnamed.BgSelectorView;
import unnamed.BitmapCallback;
import unnamed.BitmapLoadHelper;
import unnamed.BitmapLoader;
import unnamed.BitmapStore;
import unnamed.BitmapUtils;
import unnamed.BlurBgAdapter;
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
import unnamed.ItemPicker;
import unnamed.LayoutParser;
import unnamed.PreferenceUtils;
import unnamed.PuzzleAdapter;
import unnamed.PuzzleImageView;
import unnamed.PuzzleParser;
import unnamed.SaveCallback;
import unnamed.SinglePicScrollBar;
import unnamed.SoftKeyboardResizer;
import unnamed.StickerCache;
import unnamed.StickerCategory;
import unnamed.StickerTexture;
import unnamed.StorageDir;
import unnamed.StyleConfig;
import unnamed.StyledTextLayout;
import unnamed.TemplateCatalog;
import unnamed.TemplateItem;
import unnamed.InstaTextView;
import unnamed.ThumbnailLayoutParser;

public class TemplateCollageActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener,ItemPicker,EditBottomBarView.ToolSelectListener,PuzzleAdapter.OnPuzzleClickListener {

	/**
	 * Request code for the sticker menu; onActivityResult compares against it, while the gallery
	 * picker uses the literal 3, so the two values must stay different.
	 */
	public static int stickerRequestCode = 1;
	private CollageOperationView collageOperation;
	private FrameLayout rootLayout;
	private EditBottomBarView bottomBar;
	private SinglePicScrollBar singlePicBar;
	private RecyclerView iconList;
	/**
	 * Thumbnail puzzles built in onStart, one per template of the group, in the same order as the
	 * group so list positions match templateNumber.
	 */
	private ArrayList<ImageSource> puzzleList;
	private PuzzleAdapter templateAdapter;
	private ImageView previewImage;
	private TextView appLogoText;

	/**
	 * Parsed from the "uris" extra; while this stays null, onResume never calls refreshCollage.
	 */
	private ArrayList<Uri> imageUris;
	private ArrayList<String> imageUriPaths;
	/**
	 * Computed once in onCreate and pushed to DisplayUtil again on every onStart.
	 */
	private int canvasWidth, canvasHeight;
	private int maxImageSize;
	/**
	 * imageCount picks the template group and templateNumber is the index inside that group; both
	 * are read by refreshCollage and onStart.
	 */
	private int imageCount;
	private int templateNumber;
	/**
	 * Passed to the sticker menu and replaced by the index it returns; starts at 1 when a sticker
	 * history exists, otherwise 0.
	 */
	private int stickerIndex;

	private RelativeLayout secondaryMenu;
	private RelativeLayout toolLayout;
	private BackMenuBarView backMenuBar;
	private FilterBarView filterBar;
	private BgSelectorView backgroundBar;
	private AdjustBarView adjustBar;

	private InstaTextView textEditor;
	/**
	 * When true, onStart preselects templateNumber in the list and scrolls to it.
	 */
	private boolean funnyTemplate;

	/**
	 * Last filter applied to all images at once, used to preselect the entry when the all-images
	 * filter bar is reopened.
	 */
	private GpuFilterType filterType = GpuFilterType.NOFILTER;

	/**
	 * Created with the activity, so posted work runs on the thread that built it; loader and save
	 * callbacks use it to touch the dialog and toasts.
	 */
	private Handler handler = new Handler();
	/**
	 * True while the blur is the current background; picking a plain background clears it, and
	 * showBlurBar then preselects that background.
	 */
	private boolean blurBackground = false;
	/**
	 * Set by the first blur pick and never cleared, so every later refreshCollage skips applying
	 * any background.
	 */
	private boolean hasBlurBackground = false;
	/**
	 * True until the first onResume that has URIs; onStart also checks it, so thumbnails are built
	 * only on the first start and not when returning from the sticker menu or gallery.
	 */
	private boolean pendingRefresh = true;
	/**
	 * Set once the user toggles the shadow; refreshCollage then reads
	 * EditBottomBarView.shadowEnabled instead of the template's flag.
	 */
	private boolean customShadow=false;

	/**
	 * Round-trips through the sticker menu so it reopens on the last category.
	 */
	private StickerCategory stickerType= StickerCategory.CUTE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template_collage);

		// The banner is built and requested only when ads are enabled; it goes into the container
		// with id adView.
		if(AppUtils.isAdEnabled(this)) {
			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(AppUtils.adUnitId);
			RelativeLayout rv = (RelativeLayout) findViewById(R.id.adView);
			rv.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		Intent i = getIntent();
		// With no "uris" extra, or an empty list, none of the views or sizes are set up; onStart
		// then returns early because iconList is null.
		imageUriPaths = i.getStringArrayListExtra("uris");
		if(imageUriPaths != null) {
			imageUris = new ArrayList<Uri>();
			if (imageUriPaths != null && imageUriPaths.size() > 0) {
				for (int m = 0; m < imageUriPaths.size(); m++) {
					imageUris.add(Uri.parse(imageUriPaths.get(m)));
				}
				// Defaults: one image and the first template of its group.
				imageCount = i.getIntExtra("image_Number", 1);
				templateNumber = i.getIntExtra("templateNumber", 0);
				funnyTemplate = i.getBooleanExtra("isFunnyTemplate", false);
				maxImageSize = DeviceUtils.getMaxImageSize();

				// Height reserved for the menu: 90dp when the reported screen height exceeds 500,
				// else 50dp.
				int menuHeight;
				if (DensityUtils.getScreenHeight(this) > 500) {
					menuHeight = DensityUtils.dpToPx(this, 90);
				} else {
					menuHeight = DensityUtils.dpToPx(CollageQuickApplication.appContext, 50);
				}
				// Canvas height is the usable height minus fixed chrome (153dp on small screens,
				// 190dp otherwise) minus the menu height; if dpToPx gives 570 for 190dp and 270
				// for 90dp, a usable height of 1800 leaves 960.
				canvasWidth = DensityUtils.getScreenWidth(this);

				if(DeviceUtils.isSmallScreen()) {
					canvasHeight = DensityUtils.getUsableHeight(CollageQuickApplication.appContext)
							- DensityUtils.dpToPx(CollageQuickApplication.appContext, 153) - menuHeight;
				}else{
					canvasHeight = DensityUtils.getUsableHeight(CollageQuickApplication.appContext)
							- DensityUtils.dpToPx(CollageQuickApplication.appContext, 190) - menuHeight;
				}

				// Height is passed before width.
				DisplayUtil.initMaxShowSize(canvasHeight, canvasWidth);

				initViews();

				// Sticker history decides whether the sticker menu starts at index 1 or 0.
				if(HistoryManager.getInstance(this).loadHistory().size() > 0) {
					stickerIndex = 1;
				} else {
					stickerIndex = 0;
				}
				SoftKeyboardResizer.attach(this);
			}
		}
	}

	private void initViews() {
		rootLayout = (FrameLayout) findViewById(R.id.root_layout);
		collageOperation = (CollageOperationView) findViewById(R.id.collage_operation);
		collageOperation.setTextStickerInterface(this);
		// Selecting a cell shows the per-image bar; deselecting brings back the bottom tool bar.
		collageOperation.setSelectedEditListener(new CollageView.SelectedEditListener() {
			@Override
			public void onEditStateChanged(boolean isSelected) {
				if(isSelected) {
					showSinglePicBar();
				}else{
					restoreBottomBar();
				}
			}
		});
		// Loading callbacks are posted to the handler so the progress dialog is shown and hidden
		// on the activity's thread.
		collageOperation.setCollageLoadingListener(new CollageOperationView.LoadingListener() {
			@Override
			public void onLoadStart() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						showProcessDialog();
					}
				});
			}

			@Override
			public void onLoadFinish() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						hideProcessDialog();
					}
				});
			}
		});
		toolLayout = (RelativeLayout) findViewById(R.id.toor_layout);
		secondaryMenu = (RelativeLayout) findViewById(R.id.secondary_menu);

		// Built in code; restoreBottomBar creates a fresh one and showSinglePicBar drops it, so
		// this field is null while a cell is selected.
		bottomBar = new EditBottomBarView(this);
		bottomBar.setBottomBarListener(this);
		toolLayout.addView(bottomBar);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The rendered bitmap must be stored before saveCollage, which reads
				// BitmapStore.collageBitmap.
				BitmapStore.collageBitmap = collageOperation.getResultBitmap();
				saveCollage();
				AppUtils.showInterstitial(TemplateCollageActivity.this);
			}
		});

		appLogoText = (TextView) findViewById(R.id.app_logo_txt);
		appLogoText.setTypeface(CollageQuickApplication.logoTypeface);
		iconList = (RecyclerView) findViewById(R.id.icon_list_view);
		// Small screens get the compact layout from applyLayoutParams.
		if(DeviceUtils.isSmallScreen()) {
			applyLayoutParams();
		}

	}

	/**
	 * Shrinks the chrome for small screens: a 38dp top bar and tool bar, an 86dp secondary menu
	 * just above the tool bar, a 50dp ad strip under the top bar, and the collage area inset 86dp
	 * from the top and 122dp from the bottom. Each LayoutParams class must match the type of that
	 * view's parent in the layout file.
	 */
	private void applyLayoutParams() {
		appLogoText.setTextSize(14);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this,86));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.bottomMargin = DensityUtils.dpToPx(this,38);
		secondaryMenu.setLayoutParams(params);
		findViewById(R.id.square_top_bar).setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this ,38)));
		params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this, 38));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		toolLayout.setLayoutParams(params);
		findViewById(R.id.btn_back).setLayoutParams(new LinearLayout.LayoutParams(
				DensityUtils.dpToPx(this, 50), DensityUtils.dpToPx(this, 38)));
		View view = findViewById(R.id.btn_share);
		FrameLayout.LayoutParams shareParams = new FrameLayout.LayoutParams(
				DensityUtils.dpToPx(this, 50), DensityUtils.dpToPx(this, 38));
		shareParams.gravity = Gravity.RIGHT;
		view.setLayoutParams(shareParams);
		view = findViewById(R.id.collage_ad);
		params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this, 50));
		params.topMargin = DensityUtils.dpToPx(this, 38);
		view.setLayoutParams(params);

		view = findViewById(R.id.collage_layout);
		params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.bottomMargin = DensityUtils.dpToPx(this, 122);
		params.topMargin = DensityUtils.dpToPx(this, 86);
		view.setLayoutParams(params);
	}

	/**
	 * The extra and the request code are both 3; onActivityResult reads the chosen URI from
	 * "select_single_result_key" and puts it into the selected cell.
	 */
	private void openGallery() {
		Intent intent = new Intent(this, GalleryActivity.class);
		intent.putExtra("start_activity_key", 3);
		startActivityForResult(intent, 3);
	}

	/**
	 * The tag is a position in the current template group; the whole collage is rebuilt for the
	 * new template.
	 */
	@Override
	public void onPositionSelected(int tag) {
		this.templateNumber = tag;
		templateAdapter.setSelectedPosition(tag);
		refreshCollage();
	}

	/**
	 * Dispatches the bottom bar's tools; the template list, adjust, background and filter bars
	 * each clear the other bars before showing.
	 */
	@Override
	public void onToolSelected(EditBottomBarView.EditTool tool) {
		if (tool == EditBottomBarView.EditTool.TEMPLATE) {
			// The list is only reshown when hidden, so tapping the tool again does nothing.
			if (iconList.getVisibility() == View.GONE) {
				hideSubBars();
				Animation anim = AnimationUtils.loadAnimation(this,R.anim.gallery_anim);
				iconList.clearAnimation();
				iconList.setAnimation(anim);
				iconList.setVisibility(View.VISIBLE);
			}
		} else if (tool == EditBottomBarView.EditTool.ADJUST) {
			showAdjustBar();
		} else if (tool == EditBottomBarView.EditTool.BLUR) {
			showBlurBar();
		} else if(tool == EditBottomBarView.EditTool.STICKER){
			// The current category and index go to the sticker menu, and the chosen stickers come
			// back through StickerCache in onActivityResult.
			Intent intent = new Intent(this, StickerMenuActivity.class);
			intent.putExtra("StickerTypeEnum", stickerType);
			intent.putExtra("stickerIndex", stickerIndex);
			intent.putExtra("remove", false);
			startActivityForResult(intent, stickerRequestCode);
		} else if (tool == EditBottomBarView.EditTool.FLITER) {
			showFilterBar();
		} else if (tool == EditBottomBarView.EditTool.SCALE) {
			// scaling has no action here
		} else if (tool == EditBottomBarView.EditTool.FONT) {
			showFontEditor();
		} else if (tool == EditBottomBarView.EditTool.SHADOW) {
			// Flips the current shadow and marks it as the user's choice so template switches keep
			// it.
			boolean shadowEnabled = collageOperation.hasShadow();
			collageOperation.setShadow(!shadowEnabled);
			customShadow=true;
		}

	}

	/**
	 * Applies a filter to every cell; the progress dialog opened here is closed by
	 * applyFilterToImages once the last image is done.
	 */
	public class AllImagesFilterListener implements FilterBarView.FilterSelectListener {
		protected AllImagesFilterListener() {
		}

		@Override
		public void onFilterSelected(BaseItem item, String text,
									 int totalCount, int position) {
			List<PuzzleImageView> imageLayouts = collageOperation.getPuzzle().getImageLayouts();
			if(imageLayouts != null && item != null) {
				showProcessDialog();
				applyFilterToImages(imageLayouts, 0, (FilterItem) item);
			}
			// Remembered so showFilterBar can preselect this filter next time.
			if(item instanceof FilterItem) {
				filterType = ((FilterItem)item).getFilterType();
			}

		}
	}

	// Applies the filter to each image in turn, then hides the loading indicator.
	private void applyFilterToImages(final List<PuzzleImageView> images, final int i,
									 final FilterItem filter) {
		// End of the chain: past the last index, or with no list, the dialog is hidden. With 3
		// images the calls run for i = 0, 1, 2, and i = 3 hides it.
		if(images == null || i >= images.size()) {
			hideProcessDialog();
		} else {
			final PuzzleImageView image = images.get(i);
			if(image != null) {
				// Each step reloads the original image from its URI at the cell's size, so a new
				// filter replaces the old one instead of stacking on it.
				BitmapLoadHelper.load(this, image.getOriImageUri(), image.getImageSize(),
						new BitmapCallback() {
							@Override
							public void onBitmapReady(Bitmap bitmap) {
								FilterUtils.applyFilter(TemplateCollageActivity.this, bitmap,
										filter.getFilterType(), new BitmapCallback() {
											@Override
											public void onBitmapReady(Bitmap bitmap) {
												// The old bitmap is detached from the view before
												// recycling so the view never draws a recycled
												// bitmap.
												Bitmap previous = image.getBitmap();
												image.setImageBitmap(null);
												if(previous != null && !previous.isRecycled()) {
													previous.recycle();
												}
												image.setImageBitmap(bitmap, image.getDisplayMatrix(), 1, 4);
												// The cell keeps its filter type so the per-image
												// filter bar can preselect it later.
												image.setGpuFilterType(filter.getFilterType());

												// The next image is started as a new handler message
												// 4ms later rather than by a direct call, so each
												// image finishes before the next load begins.
												handler.postDelayed(new Runnable() {
													@Override
													public void run() {
														applyFilterToImages(images, i + 1, filter);
													}
												}, 4);
											}
										});
							}
						});
			}

		}
	}

	/**
	 * Applies a filter to the selected cell only; it leaves filterType alone and records the type
	 * on the cell, which showSinglePicBar reads to preselect.
	 */
	public class SelectedImageFilterListener implements FilterBarView.FilterSelectListener {
		protected SelectedImageFilterListener() {
		}

		@Override
		public void onFilterSelected(BaseItem item, String text,
									 int totalCount, int position) {
			final FilterItem filter = (FilterItem) item;
			// Shown before the load and hidden in the final callback; if no cell is selected
			// nothing is loaded.
			showProcessDialog();
			final PuzzleImageView image = collageOperation.getSelectedLayout().getSelectedImageLayout();
			if(image != null) {
				BitmapLoadHelper.load(TemplateCollageActivity.this, image.getOriImageUri(), image.getImageSize(),
						new BitmapCallback() {
							@Override
							public void onBitmapReady(Bitmap bitmap) {
								FilterUtils.applyFilter(TemplateCollageActivity.this, bitmap,
										filter.getFilterType(), new BitmapCallback() {
											@Override
											public void onBitmapReady(Bitmap bitmap) {
												Bitmap previous = image.getBitmap();
												image.setImageBitmap(null);
												if(previous != null && !previous.isRecycled()) {
													previous.recycle();
												}
												image.setImageBitmap(bitmap, image.getDisplayMatrix(), 1, 4);
												image.setGpuFilterType(filter.getFilterType());
												hideProcessDialog();
											}
										});
							}
						});
			}
		}
	}

	/**
	 * Required by FragmentManager.OnBackStackChangedListener; nothing reacts to back stack changes
	 * here.
	 */
	@Override
	public void onBackStackChanged() {
	}

	/**
	 * Parses the selected template's JSON into a puzzle through LayoutParser, hands it and the
	 * images to the collage view, then picks the background and shadow. An index outside the group
	 * throws from get.
	 */
	private void refreshCollage() {
		PuzzleParser parser = new PuzzleParser();
		TemplateItem template = TemplateCatalog.getInstance(getApplication()).getGroup(
				imageCount).get(templateNumber);
		LayoutParser layoutParser = new LayoutParser(getApplication());
		parser.parse(template.getJson(), layoutParser);
		ImageSource puzzle = layoutParser.getPuzzle();
		collageOperation.setPuzzle(puzzle);
		puzzle.setLayout(template.getName());
		StyleConfig styleConfig=puzzle.getStyleConfig();
		BackgroundRepository bgRep = BackgroundRepository.getInstance(getApplicationContext());
		// Images are set on every rebuild so they fill the new template's cells.
		collageOperation.setImages(imageUris);

		// With a blur background already chosen, the blur is kept and no background is applied.
		// Without one, a config with its own background selects it by name and any other config
		// falls back to index 0, unless a background resource is already set, in which case that
		// one is reapplied.
		if (hasBlurBackground) {
			// In the blur case the background is left as it is and only the shadow is set; every
			// branch below does the same shadow work.
			if (collageOperation != null && bottomBar != null && collageOperation.getCurBackgroundRes() == null){
				if (styleConfig!=null&&styleConfig.isOwnBackground()) {
					if(customShadow){
						collageOperation.setShadow(EditBottomBarView.shadowEnabled);
					}else{
						// The template's shadow flag decides the default shadow, and the bar icon
						// is kept in step with it.
						collageOperation.setShadow(puzzle.getStyleConfig().isShadowed());
						if(puzzle.getStyleConfig().isShadowed()){
							bottomBar.setShadowImage(true);
						}else{
							bottomBar.setShadowImage(false);
						}
					}

				} else {
					if(customShadow){
						collageOperation.setShadow(EditBottomBarView.shadowEnabled);
					}else{
						// A null style config means no shadow.
						collageOperation.setShadow(styleConfig != null && styleConfig.isShadowed());
						if(styleConfig != null && styleConfig.isShadowed()){
							bottomBar.setShadowImage(true);
						}else{
							bottomBar.setShadowImage(false);
						}
					}
				}
			}else if(collageOperation != null && bottomBar != null){
				if(customShadow){
					collageOperation.setShadow(EditBottomBarView.shadowEnabled);
				}else{
					collageOperation.setShadow(styleConfig != null && styleConfig.isShadowed());
					if(styleConfig != null && styleConfig.isShadowed()){
						bottomBar.setShadowImage(true);
					}else{
						bottomBar.setShadowImage(false);
					}
				}

			}
		}else{
			if (collageOperation != null && bottomBar != null && collageOperation.getCurBackgroundRes()==null){
				if (styleConfig!=null&&styleConfig.isOwnBackground()) {
					// The template names its own background, looked up in the repository by that
					// name.
					collageOperation.applyBackground((BackgroundItem) bgRep.findByName(styleConfig.getBackgroundName()));
					if(customShadow) {
						collageOperation.setShadow(EditBottomBarView.shadowEnabled);
					}else{
						collageOperation.setShadow(puzzle.getStyleConfig().isShadowed());
						if(puzzle.getStyleConfig().isShadowed()){
							bottomBar.setShadowImage(true);
						}else{
							bottomBar.setShadowImage(false);
						}
					}
				} else {
					// Templates without their own background get the repository's first item.
					collageOperation.applyBackground((BackgroundItem) bgRep.getItem(0));
					if(customShadow) {
						collageOperation.setShadow(EditBottomBarView.shadowEnabled);
					}else{
						collageOperation.setShadow(styleConfig != null && styleConfig.isShadowed());
						if(styleConfig != null && styleConfig.isShadowed()){
							bottomBar.setShadowImage(true);
						}else{
							bottomBar.setShadowImage(false);
						}
					}
				}

			}else	if(collageOperation != null && bottomBar != null){
				// A background the user already picked is reapplied so switching templates keeps
				// it.
				collageOperation.setBackground(collageOperation.getCurBackgroundRes());
				if(customShadow) {
					collageOperation.setShadow(EditBottomBarView.shadowEnabled);
				}else{
					collageOperation.setShadow(styleConfig != null && styleConfig.isShadowed());
					if(styleConfig != null && styleConfig.isShadowed()){
						bottomBar.setShadowImage(true);
					}else{
						bottomBar.setShadowImage(false);
					}
				}
			}
		}
	}

	/**
	 * Opens a text overlay on top of the collage for a new text; the collage surface is hidden
	 * while it is shown, and finishing the edit removes the overlay and clears textEditor.
	 */
	private void showFontEditor() {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				textEditor = new InstaTextView(getApplicationContext());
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
			textEditor.getShowTextView().setStickerCanvasView(collageOperation.getSurfaceView());
			textEditor.getShowTextView().setIsTouchResult(true);
			collageOperation.getSurfaceView().setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Shows the back menu bar when absent and removes it when present; the null field is the
	 * hidden state checked by onKeyDown.
	 */
	private void toggleBackMenuBar() {
		if (backMenuBar == null) {
			backMenuBar = new BackMenuBarView(this);
			// Finishing returns the background bar to its type menu and then hides this bar.
			backMenuBar.setOnBackMenuBarListener(new BackMenuBarView.BackMenuBarListener() {
				@Override
				public void onFinish() {
					if(backgroundBar != null) {
						backgroundBar.showTypeMenu();
					}
					toggleBackMenuBar();
				}
			});
			Animation anim = AnimationUtils.loadAnimation(this,R.anim.up_show_anim);
			backMenuBar.clearAnimation();
			backMenuBar.startAnimation(anim);
			toolLayout.addView(backMenuBar);
		} else {
			Animation anim = AnimationUtils.loadAnimation(this,R.anim.down_show_anim);
			backMenuBar.clearAnimation();
			backMenuBar.startAnimation(anim);
			toolLayout.removeView(backMenuBar);
			backMenuBar = null;
		}
	}

	/**
	 * Builds the all-images filter bar only when none is shown.
	 */
	private void showFilterBar() {
		if (filterBar == null) {
			hideSubBars();
			Bitmap filterIcon = ImageDecodeUtils.decodeResource(getResources(),
					R.drawable.img_filter_icon);
			filterBar = new FilterBarView(this, filterIcon);
			if(filterIcon != null && !filterIcon.isRecycled()) {
				filterIcon.recycle();
			}
			filterBar.setFilterSelectListener(new AllImagesFilterListener());
			secondaryMenu.addView(filterBar);
			Animation anim = AnimationUtils.loadAnimation(this,R.anim.gallery_anim);
			filterBar.clearAnimation();
			filterBar.setAnimation(anim);
			// Preselects the filter last applied to all images.
			filterBar.selectFilter(filterType);
		}
	}

	/**
	 * Builds the background bar only when none is shown; blur picks and plain background picks go
	 * straight to the collage view.
	 */
	private void showBlurBar() {
		if (backgroundBar == null) {
			hideSubBars();
			backgroundBar = new BgSelectorView(getApplicationContext(),
					collageOperation.getPuzzle());
			backgroundBar.setClickBlurListener(new BlurBgAdapter.OnUriSelectedListener() {
				@Override
				public void onSelected(Uri uri) {
					// Both flags are set: blurBackground until a plain background is picked,
					// hasBlurBackground for good.
					collageOperation.setBlurBackground(uri);
					hasBlurBackground = true;
					blurBackground = true;
				}
			});
			backgroundBar.setLoadingListener(new CollageOperationView.LoadingListener() {
				@Override
				public void onLoadStart() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							showProcessDialog();
						}
					});
				}

				@Override
				public void onLoadFinish() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							hideProcessDialog();
						}
					});
				}
			});
			backgroundBar.setBgItemClickListener(new BgSelectorView.BgItemClickListener() {
				@Override
				public void onBgItemSelected(BackgroundItem bgItem) {
					collageOperation.setBackground(bgItem);
					blurBackground = false;
				}
			});
			backgroundBar.setOnShowListListener(new BgSelectorView.ShowListListener() {
				@Override
				public void onShow() {
					toggleBackMenuBar();
				}
			});
			// The current background is preselected only when no blur is active.
			if(!blurBackground) {
				backgroundBar.setSelectRes(collageOperation.getBackgroundRes());
			}
			secondaryMenu.addView(backgroundBar);
			Animation anim = AnimationUtils.loadAnimation(this,R.anim.gallery_anim);
			backgroundBar.clearAnimation();
			backgroundBar.startAnimation(anim);
		}
	}

	/**
	 * Builds the padding and corner bar. Padding is progress times 0.5 (progress 20 gives 10) and
	 * rounding is progress / 200 (progress 100 gives 0.5).
	 */
	private void showAdjustBar() {
		if (adjustBar == null) {
			hideSubBars();
			adjustBar = new AdjustBarView(this);
			adjustBar.setAdjustBarProgressListener(new AdjustBarView.AdjustBarListener() {
				@Override
				public void onInnerSeekChanged(int progress) {
					collageOperation.setAllPadding (progress*(0.5f));
				}

				@Override
				public void onPaddingModelChanged(boolean isAllPadding) {
					if(isAllPadding){
						collageOperation.enableAllPadding();
					}else{
						collageOperation.disableAllPadding();
					}
				}

				@Override
				public void onRoundSeekChanged(int progress) {
					collageOperation.setLayoutRound(progress / 200.0f);
				}
			});
			// The seek bars are set from the current values by the inverse mapping, truncated to
			// int: padding 7.3 becomes progress 14.
			adjustBar.setSeekBarInProgress((int) (collageOperation.getPaddingLayout()/0.5f));
			adjustBar.setSeekRoundBarProgress((int) ( collageOperation.getLayoutRound()*200.0f));
			Animation anim = AnimationUtils.loadAnimation(this,R.anim.gallery_anim);
			adjustBar.clearAnimation();
			adjustBar.setAnimation(anim);
			adjustBar.setSelectPaddingModel(collageOperation.allPaddingEnabled);
			secondaryMenu.addView(adjustBar);
		}
	}

	/**
	 * Removes every secondary bar and nulls its field, releasing the filter and background bars'
	 * bitmaps; the template list is only set to GONE, not removed.
	 */
	private void hideSubBars() {
		if (iconList.getVisibility() == View.VISIBLE) {
			iconList.setVisibility(View.GONE);
		}
		if (adjustBar != null) {
			Animation anim = AnimationUtils.loadAnimation(this,R.anim.hide_bar_anim);
			adjustBar.clearAnimation();
			adjustBar.setAnimation(anim);
			secondaryMenu.removeView(adjustBar);
			adjustBar = null;
		}
		if (filterBar != null) {
			Animation anim = AnimationUtils.loadAnimation(this,R.anim.hide_bar_anim);
			filterBar.clearAnimation();
			filterBar.setAnimation(anim);
			secondaryMenu.removeView(filterBar);
			filterBar.releaseBitmap();
			filterBar = null;
		}
		if (backgroundBar != null) {
			Animation anim = AnimationUtils.loadAnimation(this,R.anim.hide_bar_anim);
			backgroundBar.clearAnimation();
			backgroundBar.setAnimation(anim);
			secondaryMenu.removeView(backgroundBar);
			backgroundBar.release();
			backgroundBar = null;
		}

	}

	/**
	 * Replaces the bottom bar with the per-image bar and a filter bar previewing the selected
	 * image. When a per-image bar is already shown (another cell picked), enterAnim is false: the
	 * bars swap without animation and the sticker bar is not shown again.
	 */
	private void showSinglePicBar() {
		boolean  enterAnim=true;
		if (bottomBar != null) {
			toolLayout.removeView(bottomBar);
			bottomBar = null;
		}
		if (singlePicBar != null) {
			toolLayout.removeView(singlePicBar);
			singlePicBar = null;
			enterAnim=false;
		}
		hideSubBars();
		singlePicBar = new SinglePicScrollBar(this);
		singlePicBar.setSinglePicListener(new SinglePicScrollBar.SinglePicScrollListener() {
			@Override
			public void onScrollAction(SinglePicScrollBar.SinglePicScrollAction action) {
				// Breaking out resets the cell's transform and returns to the bottom tool bar.
				if (action == SinglePicScrollBar.SinglePicScrollAction.BREAK) {
					collageOperation.resetLayoutTransform() ;
					restoreBottomBar();
				} else if (action == SinglePicScrollBar.SinglePicScrollAction.REPLACE) {
					openGallery();
				} else if (action == SinglePicScrollBar.SinglePicScrollAction.FLIP) {
					collageOperation.flipLayoutHorizontal();
				} else if (action == SinglePicScrollBar.SinglePicScrollAction.MIRROR) {
					collageOperation.flipLayoutVertical();
				} else if (action == SinglePicScrollBar.SinglePicScrollAction.ROTATE) {
					collageOperation.rotateLayout();
				} else if (action == SinglePicScrollBar.SinglePicScrollAction.CIRCULAR) {
					collageOperation.cycleLayoutDraw();
				} else if (action == SinglePicScrollBar.SinglePicScrollAction.ZOOM_IN) {
					collageOperation.zoomLayoutIn();
				} else if (action == SinglePicScrollBar.SinglePicScrollAction.ZOOM_OUT) {
					collageOperation.zoomLayoutOut();
				}
			}
		});
		if(enterAnim) {
			Animation anim = AnimationUtils.loadAnimation(this,R.anim.up_show_anim);
			singlePicBar.clearAnimation();
			singlePicBar.setAnimation(anim);
		}
		toolLayout.addView(singlePicBar);

		if(filterBar != null) {
			secondaryMenu.removeView(filterBar);
			filterBar.releaseBitmap();
			filterBar = null;
		}
		// The preview for the filter bar is decoded from the cell's original URI with 300 as the
		// size argument; without an image or URI no filter bar is shown.
		PuzzleImageView image = collageOperation.getSelectedLayout().getSelectedImageLayout();
		if(image != null && image.getOriImageUri() != null) {
			Bitmap filterIcon = BitmapUtils.decodeUri(TemplateCollageActivity.this, image.getOriImageUri(), 300);
			filterBar = new FilterBarView(TemplateCollageActivity.this, filterIcon);
			if(filterIcon != null && !filterIcon.isRecycled()) {
				filterIcon.recycle();
			}
			filterBar.setFilterSelectListener(new SelectedImageFilterListener());
			secondaryMenu.addView(filterBar);
			if(enterAnim) {
				Animation filterAnimation = AnimationUtils.loadAnimation(this, R.anim.gallery_anim);
				filterBar.clearAnimation();
				filterBar.setAnimation(filterAnimation);
			}
			filterBar.selectFilter(image.getGpuFilterType());
		}
		if(enterAnim) {
			collageOperation.showStickerBar();
		}
	}

	/**
	 * Reverses showSinglePicBar: shows the template list, drops the per-image and filter bars,
	 * resets the cell transform, hides the sticker bar and creates a fresh bottom bar.
	 */
	private void restoreBottomBar() {
		if (iconList != null) {
			Animation anim = AnimationUtils.loadAnimation(this,R.anim.gallery_anim);
			iconList.clearAnimation();
			iconList.setAnimation(anim);
			iconList.setVisibility(View.VISIBLE);
		}
		if (singlePicBar != null) {
			Animation anim = AnimationUtils.loadAnimation(this,R.anim.down_show_anim);
			singlePicBar.clearAnimation();
			singlePicBar.setAnimation(anim);
			toolLayout.removeView(singlePicBar);
			singlePicBar = null;
		}
		if (filterBar != null) {
			Animation anim = AnimationUtils.loadAnimation(this,R.anim.hide_bar_anim);
			filterBar.clearAnimation();
			filterBar.setAnimation(anim);
			secondaryMenu.removeView(filterBar);
			filterBar.releaseBitmap();
			filterBar = null;
		}
		collageOperation.resetLayoutTransform() ;
		collageOperation.hideStickerBar();

		bottomBar = new EditBottomBarView(this);
		bottomBar.setBottomBarListener(this);
		toolLayout.addView(bottomBar);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Sticker results are matched by stickerRequestCode and gallery results by 3; a null
		// intent is ignored.
		if (data != null && requestCode == stickerRequestCode) {
			stickerIndex = data.getIntExtra("stickerIndex", 0);
			stickerType= (StickerCategory) data.getSerializableExtra("StickerTypeEnum");
			List<String> keys = StickerCache.keyList;
			if (keys != null && keys.size() > 0) {
				Random r = new Random();
				float x, y;
				// Each sticker gets a random x in [100dp, 100dp + screen width − 200dp) and y in
				// [yMin, yMin + yBound). With dpToPx giving 300 and 600, a 1080-wide screen gives
				// xBound 480 and x from 300 to 779. Random.nextInt needs a positive bound, so this
				// relies on the screen being wider than 200dp.
				float xBound = DensityUtils.getScreenWidth(this) - DensityUtils.dpToPx(this, 200);
				float yMin, yBound;
				if(DeviceUtils.isSmallScreen()) {
					yMin = DensityUtils.dpToPx(this, 86);
					yBound = DensityUtils.dpToPx(this, 150);
				}else{
					// Wide screens (over 590dp) start stickers lower, at 135dp, than other large
					// screens at 95dp.
					if(DensityUtils.getScreenWidth(this) > DensityUtils.dpToPx(this, 590)) {
						yMin = DensityUtils.dpToPx(this, 135);
						yBound = DensityUtils.dpToPx(this, 200);
					} else {
						yMin = DensityUtils.dpToPx(this, 95);
						yBound = DensityUtils.dpToPx(this, 200);
					}
				}
				for (String key : keys) {
					x = r.nextInt((int) xBound) + DensityUtils.dpToPx(this, 100);
					y = r.nextInt((int) yBound) + yMin;
					addSticker(StickerCache.stickerMap.get(key), x, y);
				}
				// stickerIndex is raised only once per install, the first time stickers are added
				// while a history exists; the "addSticker" marker is stored through
				// PreferenceUtils.
				if(HistoryManager.getInstance(this).loadHistory().size() > 0) {
					if(markMenuOnce("addSticker")) {
						stickerIndex ++;
					}
				}
				// The cache is cleared so a later result cannot add the same stickers again.
				StickerCache.keyList = null;
				StickerCache.stickerMap = null;
			}
		} else if (data != null && requestCode == 3) {
			// The gallery returns the chosen URI as a string, parsed here and put into the
			// selected cell.
			Uri imageUri = Uri.parse(data.getStringExtra("select_single_result_key"));
			setImageFromUri(imageUri);
		}
	}

	/**
	 * Works only while a cell is selected; the new image is loaded at that cell's size, replaces
	 * the cell's bitmap and URI, and a new filter bar is built with the loaded bitmap as its
	 * preview.
	 */
	public void setImageFromUri(final Uri uri) {
		BitmapLoader loader = new BitmapLoader();
		if(collageOperation != null && collageOperation.getSelectedLayout() != null
				&&  collageOperation.getSelectedLayout().getSelectedImageLayout() != null) {
			final PuzzleImageView selectedImage = collageOperation.getSelectedLayout().getSelectedImageLayout();
			if(uri != null && selectedImage != null) {
				loader.setSource(this, uri, selectedImage.getImageSize());
				loader.setCallback(new BitmapCallback() {
					@Override
					public void onBitmapReady(Bitmap bitmap) {
						if (bitmap != null && !bitmap.isRecycled()) {
							collageOperation.replaceSelectedImage(bitmap, uri);
							if (filterBar != null) {
								secondaryMenu.removeView(filterBar);
								filterBar.releaseBitmap();
							}
							filterBar = new FilterBarView(TemplateCollageActivity.this, bitmap);
							filterBar.setFilterSelectListener(new SelectedImageFilterListener());
							secondaryMenu.addView(filterBar);
						}
					}
				});
				loader.start();
			}
		}
	}

	@Override
	protected void onStart() {
		// DisplayUtil receives the canvas size on every start, not only in onCreate.
		DisplayUtil.initMaxShowSize(canvasHeight, canvasWidth);
		if(pendingRefresh) {
			List<TemplateItem> templateGroup = TemplateCatalog.getInstance(getApplication()).getGroup(
					imageCount);
			puzzleList = new ArrayList<ImageSource>();
			PuzzleParser parser = new PuzzleParser();
			for (TemplateItem t : templateGroup) {
				ThumbnailLayoutParser layoutParser = new ThumbnailLayoutParser(
						getApplication(),  DeviceUtils.isSmallScreen() ? 55 : 90);
				parser.parse(t.getJson(), layoutParser);
				puzzleList.add(layoutParser.build());
			}

			templateAdapter = new PuzzleAdapter(this, puzzleList);
			// Leaving here still calls super.onStart, which the platform requires.
			if(iconList==null){
				super.onStart();
				return;
			}
			iconList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
					false));
			templateAdapter.setOnPuzzleClickListener(this);
			iconList.setAdapter(templateAdapter);
			if (funnyTemplate) {
				templateAdapter.setSelectedPosition(templateNumber);
				iconList.scrollToPosition(templateNumber);
			}
			// imageUris is non-empty here: setup with an empty list never sets iconList, so the
			// early return above is taken first.
			int sampleSize = calculateSampleSize(maxImageSize, imageUris.size());
			BatchBitmapLoader.load(this, imageUris, sampleSize, new BatchBitmapLoader.BatchListener() {
				@Override
				public void onStarted() {
				}

				@Override
				public void onLoaded(List<Bitmap> bitmaps) {
					if(templateAdapter != null) {
						// The adapter may be gone by the time bitmaps arrive, hence the null
						// check.
						templateAdapter.applyBitmaps(bitmaps);
					}
				}

				@Override
				public void onError() {
				}
			});
		}
		super.onStart();
	}

	/**
	 * Divides the budget by the image count and then by 3 for four or more images, else by 5, in
	 * integer steps: 1200 with 3 images gives 80, with 6 images gives 66.
	 */
	public int calculateSampleSize(int itemMemory, int count) {
		if(count >= 4)
			return itemMemory / count / 3;
		else return itemMemory / count / 5;
	}

	/**
	 * Saves the stored collage as a JPEG in the app directory; success shows a toast, hides the
	 * dialog and opens the creations screen, while failure posts its toast to the handler.
	 */
	public void saveCollage() {

		ImageSaver.save(this, BitmapStore.collageBitmap, StorageDir.APPDIR,
				Bitmap.CompressFormat.JPEG, new SaveCallback() {
					@Override
					public void onSaved(String filePath, Uri fileUri) {
						Toast.makeText(TemplateCollageActivity.this,
								getText(R.string.save_image),
								Toast.LENGTH_LONG).show();
						hideProcessDialog();
						Intent intent=new Intent(TemplateCollageActivity.this,MyCreationActivity.class);
						startActivity(intent);
					}
					@Override
					public void onError(Exception e) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(TemplateCollageActivity.this,
										getText(R.string.warning_failed_save), Toast.LENGTH_LONG).show();
								hideProcessDialog();
							}
						});
					}
				});
	}

	/**
	 * Marks the key by storing "1" under it in the "menu" preferences.
	 */
	private void markMenu(String key) {
		PreferenceUtils.putValue(this, "menu", key, "1");
	}

	// Returns true only the first time the given menu key is marked.
	private boolean markMenuOnce(String key) {
		boolean firstTime;
		// Only the exact value "1" counts as already marked; anything else marks it now and
		// reports a first time.
		if ("1".equals(PreferenceUtils.getValue(this, "menu", key))) {
			firstTime = false;
		} else {
			markMenu(key);
			firstTime = true;
		}
		return firstTime;
	}

	/**
	 * Places the sticker's bitmap at x, y and records the sticker in the history, which onPause
	 * saves.
	 */
	public void addSticker(StickerTexture sticker, float x, float y) {
		collageOperation.addStickerAt(sticker.getBitmap(), x, y);
		HistoryManager.getInstance(getApplication()).addToHistory(sticker);
	}

	/**
	 * Opens the text overlay to edit an existing text sticker; unlike showFontEditor it loads the
	 * given text and reapplies the text sticker to the collage when editing finishes.
	 */
	@Override
	public void onItemPicked(final StyledTextLayout styledText) {

		new Handler().post(new Runnable() {
			@Override
			public void run() {
				textEditor = new InstaTextView(getApplicationContext());
				textEditor.setFinishEditTextCall(new InstaTextView.FinishEditTextCall() {
					@Override
					public void onEditBegin() {
					}
					@Override
					public void onEditFinish() {
						rootLayout.removeView(textEditor);
						collageOperation.reapplyTextSticker();
						textEditor = null;
					}
				});
				rootLayout.addView(textEditor);
				textEditor.editText(styledText);
				textEditor.getShowTextView().setStickerCanvasView(collageOperation.getSurfaceView());
				collageOperation.getSurfaceView().setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled in order: per-image bar, text editor, back menu bar, then leaving the
		// screen; returning false means super never sees the back key.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (singlePicBar != null) {
					collageOperation.resetLayoutTransform() ;
					restoreBottomBar();
				} else if (textEditor != null) {
					// If the editor consumes back it is dropped; otherwise the activity finishes.
					boolean consumed = textEditor.consumeBack();
					if(consumed) {
						textEditor = null;
					} else {
						finish();
					}
				} else if(backMenuBar != null) {
					if(backgroundBar != null) {
						backgroundBar.showTypeMenu();
					}
					toggleBackMenuBar();
				} else {
					finish();
				}
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Persists the sticker history that addSticker grows.
		HistoryManager.getInstance(this).saveHistory();
	}

	@Override
	protected void onDestroy() {

		collageOperation.releaseResources();

		if(templateAdapter != null) {
			templateAdapter.releaseResources();
		}

		if(filterBar != null) {
			filterBar.releaseBitmap();
		}
		if(backgroundBar != null) {
			backgroundBar.release();
		}
		if(textEditor != null) {
			textEditor.release();
		}
		// The static shadow choice is reset so the next collage starts without the user's shadow.
		EditBottomBarView.shadowEnabled = false;
		ImageDecodeUtils.recycleImage(previewImage);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes only once, and only when URIs were supplied; the flag then also stops onStart
		// from rebuilding thumbnails.
		if (pendingRefresh) {
			if (imageUris != null) {
				refreshCollage();
				pendingRefresh = false;
			}
		}
	}
}
