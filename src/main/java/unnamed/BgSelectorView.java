/*
 * Builds a background picker with two alternating panes: a row of category buttons, and a
 * horizontal RecyclerView listing the items of one category. Tapping a category creates that
 * category's adapter on first use, notifies ShowListListener, marks the current selection if it
 * belongs to that category, and swaps the list pane in. Item taps store the chosen BackgroundItem
 * in selectedRes and pass it to BgItemClickListener, while blur picks clear selectedRes and pass a
 * Uri to the blur listener instead. selectedRes is the shared state that decides which list shows
 * a highlight, and release frees the adapters and button images so later shows rebuild them.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import click.collagephotomaker.R;
import click.collagephotomaker.application.CollageQuickApplication;
import click.collagephotomaker.collage.lib.instatextview.utils.SelectorImageView;
import click.collagephotomaker.view.CollageOperationView;

/**
 * 背景选择:有颜色、模糊背景、纹理等背景
 */
public class BgSelectorView extends FrameLayout {

	/**
	 * One list serves every category; each show method swaps in its own adapter instead of
	 * creating a new list.
	 */
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;

	/**
	 * Each adapter is created on the first show of its category and kept until release, so its
	 * click listener is wired only once.
	 */
	private BlurBgAdapter blurAdapter;
	private ColorBgAdapter pendingAdapter;
	private ColorBgAdapter colorAdapter;
	private ColorBgAdapter textureAdapter;
	private ColorBgAdapter patternAdapter;
	private ColorBgAdapter imageAdapter;
	private ColorBgAdapter loveAdapter;
	private ColorBgAdapter kimoAdapter;
	private ColorBgAdapter triangleAdapter;

	private BgItemClickListener bgItemListener;
	private BlurBgAdapter.OnUriSelectedListener blurClickListener;
	private CollageOperationView.LoadingListener loadingListener;
	private ShowListListener showListListener;

	/**
	 * Looks up items by position and finds a selected item's position within one kind.
	 */
	private BackgroundRepository resourceManager;
	/**
	 * The last item picked from a non-blur list, or the item passed to setSelectRes. It is null
	 * after a blur pick or when nothing is chosen.
	 */
	private BackgroundItem selectedRes;
	/**
	 * Supplies the image layouts handed to the blur adapter; when it is null, the blur adapter is
	 * given null instead.
	 */
	private ImageSource host;

	/**
	 * Static, so the scroll hint in onSizeChanged plays once for all instances in the process, not
	 * once per view.
	 */
	private static boolean shouldAutoScroll = true;
	private View selectLayout;
	private View typeSelectLayout;
	private SelectorImageView colorButton;
	private SelectorImageView blurButton;
	private SelectorImageView textureButton;
	private SelectorImageView loveButton;
	private SelectorImageView kimoButton;
	private SelectorImageView triangleButton;
	private TextView colorText;
	private TextView blurText;
	private TextView textureText;
	private TextView loveText;
	private TextView kimoText;
	private TextView triangleText;
	/**
	 * Bound to the looper of the thread that constructs the view, which runs the posted resize and
	 * scroll tasks.
	 */
	private Handler handler = new Handler();
	/**
	 * Assigned only on screens 820 dp wide or narrower; it stays null on wider screens, which
	 * turns the scroll hint off.
	 */
	private HorizontalScrollView bottomScroll;

	public BgSelectorView(Context context, ImageSource host) {
		super(context);

		this.host = host;
		initViews();

	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_bg_image_list, this, true);

		typeSelectLayout = findViewById(R.id.bg_select_type_ll);

		selectLayout = findViewById(R.id.bg_select_layout);
		colorButton = (SelectorImageView) findViewById(R.id.btn_color_bg);
		blurButton = (SelectorImageView) findViewById(R.id.btn_blur_bg);
		textureButton = (SelectorImageView) findViewById(R.id.btn_texture_bg);
		loveButton = (SelectorImageView) findViewById(R.id.btn_love_bg);
		kimoButton = (SelectorImageView) findViewById(R.id.btn_kimo_bg);
		triangleButton = (SelectorImageView) findViewById(R.id.btn_triangle_bg);

		colorButton.setImgPath("bg_icons/img_color.png");
		colorButton.setImgPressedPath("bg_icons/img_color.png");
		blurButton.setImgPath("bg_icons/img_blur.jpg");
		blurButton.setImgPressedPath("bg_icons/img_blur.jpg");
		textureButton.setImgPath("bg_icons/img_texture.jpg");
		textureButton.setImgPressedPath("bg_icons/img_texture.jpg");
		loveButton.setImgPath("bg_icons/tiles.jpg");
		loveButton.setImgPressedPath("bg_icons/tiles.jpg");
		kimoButton.setImgPath("bg_icons/img_kimo.png");
		kimoButton.setImgPressedPath("bg_icons/img_kimo.png");
		triangleButton.setImgPath("bg_icons/img_triangle.jpg");
		triangleButton.setImgPressedPath("bg_icons/img_triangle.jpg");
		colorButton.loadImage();
		blurButton.loadImage();
		textureButton.loadImage();
		loveButton.loadImage();
		kimoButton.loadImage();
		triangleButton.loadImage();

		colorText = (TextView) findViewById(R.id.btn_color_text);
		blurText = (TextView) findViewById(R.id.btn_blur_text);
		textureText = (TextView) findViewById(R.id.btn_texture_text);
		loveText = (TextView) findViewById(R.id.btn_love_text);
		kimoText = (TextView) findViewById(R.id.btn_kimo_text);
		triangleText = (TextView) findViewById(R.id.btn_triangle_text);

		colorText.setTypeface(CollageQuickApplication.logoTypeface);
		blurText.setTypeface(CollageQuickApplication.logoTypeface);
		textureText.setTypeface(CollageQuickApplication.logoTypeface);
		loveText.setTypeface(CollageQuickApplication.logoTypeface);
		kimoText.setTypeface(CollageQuickApplication.logoTypeface);
		triangleText.setTypeface(CollageQuickApplication.logoTypeface);

		colorButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showColorList();
			}
		});

		blurButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showBlurList();
			}
		});

		textureButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTextureList();
			}
		});

		loveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoveList();
			}
		});

		kimoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showKimoList();
			}
		});

		triangleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTriangleList();
			}
		});

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		layoutManager = new LinearLayoutManager(getContext());
		layoutManager
				.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);

		resourceManager = BackgroundRepository.getInstance(getContext());

		int displayWidthDp = DensityUtils.getScreenWidthDp(getContext());
		// On screens wider than 820 dp the category row is stretched to the full screen width in
		// pixels. Narrower screens keep the row scrollable and record the scroll view for the
		// hint.
		if (displayWidthDp > 820) {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					DensityUtils.getScreenWidth(getContext()),
					FrameLayout.LayoutParams.MATCH_PARENT);

			View typeRow = findViewById(R.id.bg_select_type_ll);
			typeRow.setMinimumWidth(DensityUtils.getScreenWidth(getContext()));
			typeRow.setLayoutParams(layoutParams);
		} else {
			bottomScroll = (HorizontalScrollView) findViewById(R.id.bottom_bar_scroll);
		}
	}

	private void showBlurList() {
		if (blurAdapter == null) {
			// The blur adapter gets the host's image layouts and whatever loadingListener is set
			// at its first show; later calls to setLoadingListener do not reach an adapter that
			// already exists.
			if (host != null) {
				blurAdapter = new BlurBgAdapter(getContext(), host.getImageLayouts(),
						loadingListener);
			} else {
				blurAdapter = new BlurBgAdapter(getContext(), null,
						loadingListener);
			}

			blurAdapter.setSelectListener(new BlurBgAdapter.OnUriSelectedListener() {

				@Override
				public void onSelected(Uri uri) {
					// A blur pick is not a BackgroundItem, so the stored selection is cleared, and
					// the other lists then show no highlight.
					selectedRes = null;

					if (blurClickListener != null) {
						blurClickListener.onSelected(uri);
					}
				}
			});
		}

		if (showListListener != null) {
			showListListener.onShow();
		}
		// Clears the blur highlight through a static setter when another kind has been picked
		// since. When selectedRes is null, as after a blur pick, the earlier blur highlight stays.
		if (selectedRes != null && selectedRes.getType() != BackgroundKind.IMAGE) {
			BlurBgAdapter.setSelectedPosition(-1);
		}

		recyclerView.setAdapter(blurAdapter);

		showBgLayout();
	}

	private void showColorList() {
		if (colorAdapter == null) {
			colorAdapter = new ColorBgAdapter(getContext(), BackgroundKind.COLOR);
			// The tapped position is resolved back to an item of this kind. The selection is
			// stored only when a BgItemClickListener is set, so taps without one leave selectedRes
			// unchanged.
			colorAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					BaseItem bgResource = BackgroundRepository.getInstance(
							getContext()).itemAt(position,BackgroundKind.COLOR);
					if (bgItemListener != null) {
						selectedRes = (BackgroundItem) bgResource;
						bgItemListener.onBgItemSelected(selectedRes);
					}
				}
			});
		}
		if (showListListener != null) {
			showListListener.onShow();
		}

		int select;
		// Highlights the stored item only if it is a colour; with a texture selected, for example,
		// select is -1 and no colour is marked.
		if (selectedRes != null && selectedRes.getType() == BackgroundKind.COLOR) {

			select = resourceManager.indexOfItem(selectedRes, BackgroundKind.COLOR);
		} else {
			select = -1;
		}
		colorAdapter.setSelectedPosition(select);
		recyclerView.setAdapter(colorAdapter);

		showBgLayout();
	}

	/**
	 * Takes the same steps as showColorList with BackgroundKind.TEXTURE; the love, kimo and
	 * triangle methods below differ only in their kind and adapter field.
	 */
	private void showTextureList() {
		if (textureAdapter == null) {
			textureAdapter = new ColorBgAdapter(getContext(), BackgroundKind.TEXTURE);
			textureAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					BaseItem bgResource = resourceManager.itemAt(position,BackgroundKind.TEXTURE);
					if (bgItemListener != null) {
						selectedRes = (BackgroundItem) bgResource;
						bgItemListener.onBgItemSelected(selectedRes);
					}
				}
			});
		}

		if (showListListener != null) {
			showListListener.onShow();
		}

		int select;
		if (selectedRes != null
				&& selectedRes.getType() == BackgroundKind.TEXTURE) {

			select = resourceManager.indexOfItem(selectedRes, BackgroundKind.TEXTURE);
		} else {
			select = -1;
		}

		textureAdapter.setSelectedPosition(select);
		recyclerView.setAdapter(textureAdapter);

		showBgLayout();
	}

	private void showLoveList() {
		if (loveAdapter == null) {
			loveAdapter = new ColorBgAdapter(getContext(), BackgroundKind.LOVE);
			loveAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					BaseItem bgResource = resourceManager.itemAt(position,BackgroundKind.LOVE);
					if (bgItemListener != null) {
						selectedRes = (BackgroundItem) bgResource;
						bgItemListener.onBgItemSelected(selectedRes);
					}
				}
			});
		}
		if (showListListener != null) {
			showListListener.onShow();
		}

		int select;
		if (selectedRes != null && selectedRes.getType() == BackgroundKind.LOVE) {

			select = resourceManager.indexOfItem(selectedRes, BackgroundKind.LOVE);
		} else {
			select = -1;
		}

		loveAdapter.setSelectedPosition(select);
		recyclerView.setAdapter(loveAdapter);

		showBgLayout();
	}

	private void showKimoList() {
		if (kimoAdapter == null) {
			kimoAdapter = new ColorBgAdapter(getContext(), BackgroundKind.KIMO);
			kimoAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					BaseItem bgResource = resourceManager.itemAt(position,BackgroundKind.KIMO);
					if (bgItemListener != null) {
						selectedRes = (BackgroundItem) bgResource;
						bgItemListener.onBgItemSelected(selectedRes);
					}
				}
			});
		}

		if (showListListener != null) {
			showListListener.onShow();
		}

		int select;
		if (selectedRes != null && selectedRes.getType() == BackgroundKind.KIMO) {

			select = resourceManager.indexOfItem(selectedRes, BackgroundKind.KIMO);
		} else {
			select = -1;
		}

		kimoAdapter.setSelectedPosition(select);
		recyclerView.setAdapter(kimoAdapter);

		showBgLayout();
	}

	private void showTriangleList() {
		if (triangleAdapter == null) {
			triangleAdapter = new ColorBgAdapter(getContext(), BackgroundKind.TRIANGLE);
			triangleAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					BaseItem bgResource = resourceManager.itemAt(position,BackgroundKind.TRIANGLE);
					if (bgItemListener != null) {
						selectedRes = (BackgroundItem) bgResource;
						bgItemListener.onBgItemSelected(selectedRes);
					}
				}
			});
		}

		if (showListListener != null) {
			showListListener.onShow();
		}

		int select;
		if (selectedRes != null
				&& selectedRes.getType() == BackgroundKind.TRIANGLE) {

			select = resourceManager.indexOfItem(selectedRes, BackgroundKind.TRIANGLE);
		} else {
			select = -1;
		}

		triangleAdapter.setSelectedPosition(select);
		recyclerView.setAdapter(triangleAdapter);

		showBgLayout();
	}

	/**
	 * Shows the category row with the entrance animation and hides the item list; clearing the
	 * list's animation first cancels one still running on the view being hidden.
	 */
	private void showTypeLayout() {
		Animation anim = AnimationUtils.loadAnimation(getContext(),
				R.anim.gallery_anim);
		selectLayout.clearAnimation();

		typeSelectLayout.clearAnimation();

		typeSelectLayout.setAnimation(anim);
		selectLayout.setVisibility(View.GONE);

		typeSelectLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Animates the item list in and hides the category row, the reverse of showTypeLayout.
	 */
	private void showBgLayout() {
		Animation anim = AnimationUtils.loadAnimation(getContext(),
				R.anim.gallery_anim);
		selectLayout.clearAnimation();

		selectLayout.setAnimation(anim);

		typeSelectLayout.clearAnimation();

		selectLayout.setVisibility(View.VISIBLE);

		typeSelectLayout.setVisibility(View.GONE);

	}

	/**
	 * 显示背景类型菜单
	 */
	public void showTypeMenu() {
		// The public way back from an item list to the category row.
		showTypeLayout();

	}

	/**
	 * Frees and nulls each adapter that exists, so the next show of that category builds a new
	 * one, and releases the button images. selectedRes and the listeners are kept.
	 */
	public void release() {
		if (blurAdapter != null) {
			blurAdapter.clearCache();
			blurAdapter = null;
		}

		if (pendingAdapter != null) {
			pendingAdapter.recycleAll();
			pendingAdapter = null;
		}

		if (colorAdapter != null) {
			colorAdapter.recycleAll();
			colorAdapter = null;
		}
		if (textureAdapter != null) {
			textureAdapter.recycleAll();
			textureAdapter = null;
		}
		if (patternAdapter != null) {
			patternAdapter.recycleAll();
			patternAdapter = null;
		}
		if (loveAdapter != null) {
			loveAdapter.recycleAll();
			loveAdapter = null;
		}
		if (kimoAdapter != null) {
			kimoAdapter.recycleAll();
			kimoAdapter = null;
		}
		if (imageAdapter != null) {
			imageAdapter.recycleAll();
			imageAdapter = null;
		}
		if (triangleAdapter != null) {
			triangleAdapter.recycleAll();
			triangleAdapter = null;
		}
		// These are called without null checks; initViews assigns all six buttons.
		blurButton.releaseImage();
		colorButton.releaseImage();
		textureButton.releaseImage();
		loveButton.releaseImage();
		kimoButton.releaseImage();
		triangleButton.releaseImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// On small screens the six category buttons become 50 dp squares, for example 100 px at a
		// density of 2. The change is posted so the layout params are set after the current size
		// change, not during it, and the casts require each button's parent to be a LinearLayout.
		if (DeviceUtils.isSmallScreen()) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					int buttonSize = DensityUtils.dpToPx(getContext(), 50.0F);

					LinearLayout.LayoutParams colorParams = (LinearLayout.LayoutParams) colorButton
							.getLayoutParams();
					colorParams.width = buttonSize;
					colorParams.height = buttonSize;
					colorButton.setLayoutParams(colorParams);

					LinearLayout.LayoutParams blurParams = (LinearLayout.LayoutParams) blurButton
							.getLayoutParams();
					blurParams.width = buttonSize;
					blurParams.height = buttonSize;
					blurButton.setLayoutParams(blurParams);

					LinearLayout.LayoutParams textureParams = (LinearLayout.LayoutParams) textureButton
							.getLayoutParams();
					textureParams.width = buttonSize;
					textureParams.height = buttonSize;
					textureButton.setLayoutParams(textureParams);

					LinearLayout.LayoutParams loveParams = (LinearLayout.LayoutParams) loveButton
							.getLayoutParams();
					loveParams.width = buttonSize;
					loveParams.height = buttonSize;
					loveButton.setLayoutParams(loveParams);

					LinearLayout.LayoutParams kimoParams = (LinearLayout.LayoutParams) kimoButton
							.getLayoutParams();
					kimoParams.width = buttonSize;
					kimoParams.height = buttonSize;
					kimoButton.setLayoutParams(kimoParams);

					LinearLayout.LayoutParams triangleParams = (LinearLayout.LayoutParams) triangleButton
							.getLayoutParams();
					triangleParams.width = buttonSize;
					triangleParams.height = buttonSize;
					triangleButton.setLayoutParams(triangleParams);
				}

			});
		}

		// Plays a one-time hint on narrow screens: after 1 s the category row scrolls 820 dp to
		// the right, and at 2.3 s it scrolls the same distance back.
		if (shouldAutoScroll && bottomScroll != null) {
			shouldAutoScroll = false;

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					bottomScroll.smoothScrollBy(
							DensityUtils.dpToPx(getContext(), 820.0F), 0);
				}
			}, 1000L);

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					bottomScroll.smoothScrollBy(
							-DensityUtils.dpToPx(getContext(), 820.0F), 0);
				}
			}, 2300L);
		}
	}

	public void setBgItemClickListener(BgItemClickListener bgItemListener) {
		this.bgItemListener = bgItemListener;
	}

	/**
	 * Receives the Uri of each blur pick, after selectedRes has been cleared.
	 */
	public void setClickBlurListener(BlurBgAdapter.OnUriSelectedListener blurlistener) {
		this.blurClickListener = blurlistener;
	}

	public void setLoadingListener(CollageOperationView.LoadingListener loadingListener) {
		this.loadingListener = loadingListener;
	}

	public void setOnShowListListener(ShowListListener listener) {
		showListListener = listener;
	}

	/**
	 * Only stores the item; the highlight appears the next time the list of that item's kind is
	 * shown.
	 */
	public void setSelectRes(BackgroundItem selectedRes) {
		this.selectedRes = selectedRes;
	}

	/**
	 * Receives items from the colour, texture, love, kimo and triangle lists, but not blur picks.
	 */
	public interface BgItemClickListener {
		public void onBgItemSelected(BackgroundItem bgResource);
	}

	/**
	 * Called every time a category list is shown, before its adapter is swapped in.
	 */
	public interface ShowListListener {
		public void onShow();
	}
}
