/*
 * Shows a bottom panel for picking a collage background, with two layers that swap visibility: a
 * row of category buttons (typeLayout) and one horizontal RecyclerView list (selectLayout).
 * Tapping a list category builds that category's adapter on first use and notifies the
 * ShowListListener. It then highlights the stored selection if it belongs to that category,
 * installs the adapter and animates the list in; showTypeSelection swaps back to the buttons. Item
 * taps resolve a BackgroundItem from the shared BackgroundRepository, store it in selectedBgItem
 * and pass it on to the registered listener. releaseAdapters recycles and nulls every adapter, so
 * the next category tap rebuilds its adapter.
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

import java.util.List;

public class BgSelectView extends FrameLayout {

    //底部按钮栏
    private View typeLayout;

    //List View
    private View selectLayout;
    private RecyclerView recyclerView;

    //底部按钮
    private SelectorImageView blurButton;
    private SelectorImageView colorButton;
    private SelectorImageView photoButton;
    private SelectorImageView textureButton;
    private SelectorImageView loveButton;
    private SelectorImageView kimoButton;
    private SelectorImageView triangleButton;

    //底部按钮文字
    private TextView blurText;
    private TextView colorText;
    private TextView photoText;
    private TextView textureText;
    private TextView loveText;
    private TextView kimoText;
    private TextView triangleText;

    /**
     * Receives items chosen in the color, texture, love, kimo and triangle lists; while it is
     * null, taps in those lists neither notify anyone nor change selectedBgItem.
     */
    private BgItemListener bgItemListener;

    /**
     * Built on the first blur tap from imagePaths; it stays null when imagePaths is null, and then
     * the blur category installs no adapter.
     */
    private UriBgAdapter blurAdapter;

    private ColorBgAdapter colorAdapter;
    private ColorBgAdapter textureAdapter;
    private ColorBgAdapter reserveAdapterC;
    private ColorBgAdapter loveAdapter;
    private ColorBgAdapter kimoAdapter;
    private ColorBgAdapter reserveAdapterA;
    private ColorBgAdapter triangleAdapter;
    private ColorBgAdapter reserveAdapterB;

    private LinearLayoutManager layoutManager;

    private BlurBgAdapter.OnUriSelectedListener blurClickListener;
    private UriBgAdapter.OnUriClickListener blurItemListener;

    private BackgroundRepository bgResourceManager;

    private List<Uri> imagePaths;
    private ShowListListener showListListener;
    /**
     * Last chosen item, set by list taps or by setSelectRes; each show method compares its type
     * with the list's kind to pick the highlighted row, or -1 when the kinds differ.
     */
    private BackgroundItem selectedBgItem;
    private CollageOperationView.LoadingListener loadingListener;
    private HorizontalScrollView bottomBarScroll;
    /**
     * Static, so the scroll hint in onSizeChanged runs once for the whole process, not once for
     * each instance of this view.
     */
    private static boolean autoScrollPending = true;
    /**
     * Bound to the Looper of the thread that constructs the view; used to defer the button
     * resizing and to time the scroll hint.
     */
    private Handler handler = new Handler();

    private ScrapBgListener scrapBgListener;

    /**
     * pathList may be null, in which case the blur category gets no list.
     */
    public BgSelectView(Context context, List<Uri> pathList) {
        super(context);
        this.imagePaths = pathList;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this FrameLayout makes the inflated children its own, which the
        // findViewById calls below rely on.
        inflater.inflate(R.layout.view_scrap_bg_image_list, this, true);

        typeLayout = findViewById(R.id.bg_select_type_ll);
        selectLayout = findViewById(R.id.bg_select_layout);

        colorButton = (SelectorImageView) findViewById(R.id.btn_color_bg);
        blurButton = (SelectorImageView) findViewById(R.id.btn_blur_bg);
        photoButton = (SelectorImageView) findViewById(R.id.btn_photo_bg);
        textureButton = (SelectorImageView) findViewById(R.id.btn_texture_bg);
        loveButton = (SelectorImageView) findViewById(R.id.btn_love_bg);
        kimoButton = (SelectorImageView) findViewById(R.id.btn_kimo_bg);
        triangleButton = (SelectorImageView) findViewById(R.id.btn_triangle_bg);

        //Use asset resource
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
        photoButton.setImgPath("bg_icons/img_photo.png");
        photoButton.setImgPressedPath("bg_icons/img_photo.png");

        colorButton.loadImage();
        blurButton.loadImage();
        photoButton.loadImage();
        textureButton.loadImage();
        loveButton.loadImage();
        kimoButton.loadImage();
        triangleButton.loadImage();

        colorText = (TextView) findViewById(R.id.btn_color_text);
        blurText = (TextView) findViewById(R.id.btn_blur_text);
        photoText = (TextView) findViewById(R.id.btn_photo_text);
        textureText = (TextView) findViewById(R.id.btn_texture_text);
        loveText = (TextView) findViewById(R.id.btn_love_text);
        kimoText = (TextView) findViewById(R.id.btn_kimo_text);
        triangleText = (TextView) findViewById(R.id.btn_triangle_text);
        colorText.setTypeface(CollageQuickApplication.textTypeface);
        blurText.setTypeface(CollageQuickApplication.textTypeface);
        photoText.setTypeface(CollageQuickApplication.textTypeface);
        textureText.setTypeface(CollageQuickApplication.textTypeface);
        loveText.setTypeface(CollageQuickApplication.textTypeface);
        kimoText.setTypeface(CollageQuickApplication.textTypeface);
        triangleText.setTypeface(CollageQuickApplication.textTypeface);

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

        // The photo category has no list: it only reports PHOTO to the ScrapBgListener and leaves
        // both layers as they are.
        photoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scrapBgListener != null) {
                    scrapBgListener.onBgTypeSelected(ScrapBgType.PHOTO);
                }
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
        // Horizontal orientation makes every category list scroll sideways in a single row.
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // Same repository instance is used for item lookup by position and for finding the index
        // of the current selection.
        bgResourceManager = BackgroundRepository.getInstance(getContext());
        // On screens wider than 920 dp, the button row is stretched to the full screen width;
        // bottomBarScroll then stays null, so the scroll hint in onSizeChanged is skipped.
        if (DensityUtils.getScreenWidthDp(getContext()) > 920) {
            LayoutParams lp = new LayoutParams(DensityUtils.getScreenWidth(getContext()), LayoutParams.MATCH_PARENT);
            View view = findViewById(R.id.bg_select_type_ll);
            view.setMinimumWidth(DensityUtils.getScreenWidth(getContext()));
            view.setLayoutParams(lp);
        } else {
            bottomBarScroll = (HorizontalScrollView) findViewById(R.id.bottom_bar_scroll);
        }
    }

    /**
     * Unlike the other lists, a blur tap records repository item 0 as the selection, whatever row
     * was tapped. It then forwards the view and position to blurItemListener, and it does so even
     * when bgItemListener is null.
     */
    private void showBlurList() {
        if (blurAdapter == null) {
            if (imagePaths != null) {
                blurAdapter = new UriBgAdapter(getContext(), imagePaths);
                blurAdapter.setItemClickListener(new UriBgAdapter.OnUriClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        BaseItem item = bgResourceManager.getItem(0);
                        selectedBgItem = (BackgroundItem) item;
                        if (blurItemListener != null) {
                            blurItemListener.onItemClick(view, position);
                        }
                    }
                });
            }
        }

        if (showListListener != null) {
            showListListener.onListShown();
        }

        // The blur highlight is cleared unless the current selection is of kind IMAGE, so a blur
        // row stays marked only while an IMAGE background is chosen.
        if (blurAdapter != null && (selectedBgItem == null || selectedBgItem.getType() != BackgroundKind.IMAGE)) {
            blurAdapter.setSelectedPosition(-1);
        }

        // When imagePaths was null, blurAdapter is still null here, and the RecyclerView is left
        // with no adapter.
        recyclerView.setAdapter(blurAdapter);

        showOptionList();
    }

    /**
     * Color category flow, shared by the texture, love, kimo and triangle methods below. It
     * creates the adapter once, notifies the ShowListListener, restores the highlight, installs
     * the adapter and animates the list in.
     */
    private void showColorList() {
        if (colorAdapter == null) {
            colorAdapter = new ColorBgAdapter(getContext(), BackgroundKind.COLOR);
            colorAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BaseItem item = BackgroundRepository.getInstance(getContext()).itemAt(position, BackgroundKind.COLOR);

                    // The selection is stored only when a listener is present, so without one the
                    // highlight is not remembered the next time this list is shown.
                    if (bgItemListener != null) {
                        selectedBgItem = ((BackgroundItem) item);
                        bgItemListener.onBgItemSelected(((BackgroundItem) item));
                    }
                }
            });
        }

        if (showListListener != null) {
            showListListener.onListShown();
        }

        // For example, if the stored item is a TEXTURE item, the color list gets -1 and shows no
        // highlight; if it is a COLOR item, the list gets the index the repository reports for it.
        int selectIndex = -1;
        if (selectedBgItem != null && selectedBgItem.getType() == BackgroundKind.COLOR) {
            selectIndex = bgResourceManager.indexOfItem(selectedBgItem, BackgroundKind.COLOR);
        }

        colorAdapter.setSelectedPosition(selectIndex);
        recyclerView.setAdapter(colorAdapter);

        showOptionList();
    }

    /**
     * Same flow as showColorList, using kind TEXTURE and its own lazily built adapter.
     */
    private void showTextureList() {
        if (textureAdapter == null) {
            textureAdapter = new ColorBgAdapter(getContext(), BackgroundKind.TEXTURE);
            textureAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BaseItem item = bgResourceManager.itemAt(position, BackgroundKind.TEXTURE);

                    if (bgItemListener != null) {
                        selectedBgItem = ((BackgroundItem) item);
                        bgItemListener.onBgItemSelected(((BackgroundItem) item));
                    }
                }
            });
        }

        if (showListListener != null) {
            showListListener.onListShown();
        }

        int selectIndex = -1;
        if (selectedBgItem != null && selectedBgItem.getType() == BackgroundKind.TEXTURE) {
            selectIndex = bgResourceManager.indexOfItem(selectedBgItem, BackgroundKind.TEXTURE);
        }

        textureAdapter.setSelectedPosition(selectIndex);
        recyclerView.setAdapter(textureAdapter);

        showOptionList();
    }

    /**
     * Same flow as showColorList, using kind LOVE.
     */
    private void showLoveList() {
        if (loveAdapter == null) {
            loveAdapter = new ColorBgAdapter(getContext(), BackgroundKind.LOVE);
            loveAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BaseItem item = bgResourceManager.itemAt(position, BackgroundKind.LOVE);

                    if (bgItemListener != null) {
                        selectedBgItem = ((BackgroundItem) item);
                        bgItemListener.onBgItemSelected(((BackgroundItem) item));
                    }
                }
            });
        }

        if (showListListener != null) {
            showListListener.onListShown();
        }

        int selectIndex = -1;

        if (selectedBgItem != null && selectedBgItem.getType() == BackgroundKind.LOVE) {
            selectIndex = bgResourceManager.indexOfItem(selectedBgItem, BackgroundKind.LOVE);
        }

        loveAdapter.setSelectedPosition(selectIndex);
        recyclerView.setAdapter(loveAdapter);

        showOptionList();
    }

    /**
     * Same flow as showColorList, using kind KIMO.
     */
    private void showKimoList() {
        if (kimoAdapter == null) {
            kimoAdapter = new ColorBgAdapter(getContext(), BackgroundKind.KIMO);
            kimoAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BaseItem item = bgResourceManager.itemAt(position, BackgroundKind.KIMO);

                    if (bgItemListener != null) {
                        selectedBgItem = ((BackgroundItem) item);
                        bgItemListener.onBgItemSelected(((BackgroundItem) item));
                    }
                }
            });
        }

        if (showListListener != null) {
            showListListener.onListShown();
        }

        int selectIndex = -1;

        if (selectedBgItem != null && selectedBgItem.getType() == BackgroundKind.KIMO) {
            selectIndex = bgResourceManager.indexOfItem(selectedBgItem, BackgroundKind.KIMO);
        }

        kimoAdapter.setSelectedPosition(selectIndex);
        recyclerView.setAdapter(kimoAdapter);

        showOptionList();
    }

    /**
     * Same flow as showColorList, using kind TRIANGLE.
     */
    private void showTriangleList() {

        if (triangleAdapter == null) {
            triangleAdapter = new ColorBgAdapter(getContext(), BackgroundKind.TRIANGLE);
            triangleAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BaseItem item = bgResourceManager.itemAt(position, BackgroundKind.TRIANGLE);

                    if (bgItemListener != null) {
                        selectedBgItem = ((BackgroundItem) item);
                        bgItemListener.onBgItemSelected(((BackgroundItem) item));
                    }
                }
            });
        }

        if (showListListener != null) {
            showListListener.onListShown();
        }

        int selectIndex = -1;

        if (selectedBgItem != null && selectedBgItem.getType() == BackgroundKind.TRIANGLE) {
            selectIndex = bgResourceManager.indexOfItem(selectedBgItem, BackgroundKind.TRIANGLE);
        }

        triangleAdapter.setSelectedPosition(selectIndex);
        recyclerView.setAdapter(triangleAdapter);

        showOptionList();
    }

    /**
     * Brings the category buttons back: clears any running animation on both layers, animates only
     * the button row in, and hides the list.
     */
    private void showTypeLayout() {
        Animation showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.gallery_anim);

        selectLayout.clearAnimation();
        typeLayout.clearAnimation();
        typeLayout.setAnimation(showAnimation);

        selectLayout.setVisibility(GONE);
        typeLayout.setVisibility(VISIBLE);
    }

    /**
     * Mirror of showTypeLayout: the list layer animates in and the button row is hidden. Every
     * category method calls it last, after the new adapter is installed.
     */
    private void showOptionList() {
        Animation showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.gallery_anim);

        selectLayout.clearAnimation();
        selectLayout.setAnimation(showAnimation);

        typeLayout.clearAnimation();

        selectLayout.setVisibility(VISIBLE);
        typeLayout.setVisibility(GONE);
    }

    /**
     * Public way back from a category list to the category buttons.
     */
    public void showTypeSelection() {
        showTypeLayout();

    }

    /**
     * Frees adapter resources through recycleAll and nulls each reference so the next tap rebuilds
     * it. Button images are released too and are only reloaded by initViews, so the buttons show
     * no image after this call.
     */
    public void releaseAdapters() {
        if (blurAdapter != null) {
            blurAdapter.recycleAll();
            blurAdapter = null;
        }
        if (reserveAdapterB != null) {
            reserveAdapterB.recycleAll();
            reserveAdapterB = null;
        }
        if (colorAdapter != null) {
            colorAdapter.recycleAll();
            colorAdapter = null;
        }
        if (textureAdapter != null) {
            textureAdapter.recycleAll();
            textureAdapter = null;
        }
        if (reserveAdapterC != null) {
            reserveAdapterC.recycleAll();
            reserveAdapterC = null;
        }
        if (loveAdapter != null) {
            loveAdapter.recycleAll();
            loveAdapter = null;
        }
        if (kimoAdapter != null) {
            kimoAdapter.recycleAll();
            kimoAdapter = null;
        }
        if (reserveAdapterA != null) {
            reserveAdapterA.recycleAll();
            reserveAdapterA = null;
        }
        if (triangleAdapter != null) {
            triangleAdapter.recycleAll();
            triangleAdapter = null;
        }
        blurButton.releaseImage();
        colorButton.releaseImage();
        textureButton.releaseImage();
        loveButton.releaseImage();
        kimoButton.releaseImage();
        triangleButton.releaseImage();
        photoButton.releaseImage();
    }

    public void setBlurOnItemClickListener(UriBgAdapter.OnUriClickListener itemClickListener) {
        this.blurItemListener = itemClickListener;
    }

    public void setBgItemClickListener(BgItemListener listener) {
        this.bgItemListener = listener;
    }

    public void setClickBlurListener(BlurBgAdapter.OnUriSelectedListener listener) {
        this.blurClickListener = listener;
    }

    public void setLoadingListener(CollageOperationView.LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void setOnShowListListener(ShowListListener listener) {
        this.showListListener = listener;
    }

    public void setScrapBgImageListener(ScrapBgListener scrapBgImageListener) {
        this.scrapBgListener = scrapBgImageListener;
    }

    /**
     * Changes only which row the next shown list highlights; the list already on screen is not
     * refreshed.
     */
    public void setSelectRes(BackgroundItem backgroundItem) {
        this.selectedBgItem = backgroundItem;
    }

    /**
     * Adjusts the bottom bar once the view has a size: button resizing on small screens, and a
     * one-time scroll hint.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        //小屏手机调整背景按钮大小
        if (DeviceUtils.isSmallScreen()) {
            // Posting moves the layout-parameter changes out of the current layout pass; every
            // category button is set to 50 dp square.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int size = DensityUtils.dpToPx(getContext(), 50);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) colorButton.getLayoutParams();
                    lp.width = size;
                    lp.height = size;
                    colorButton.setLayoutParams(lp);

                    lp = (LinearLayout.LayoutParams) blurButton.getLayoutParams();
                    lp.width = size;
                    lp.height = size;
                    blurButton.setLayoutParams(lp);

                    lp = (LinearLayout.LayoutParams) photoButton.getLayoutParams();
                    lp.width = size;
                    lp.height = size;
                    photoButton.setLayoutParams(lp);

                    lp = (LinearLayout.LayoutParams) textureButton.getLayoutParams();
                    lp.width = size;
                    lp.height = size;
                    textureButton.setLayoutParams(lp);

                    lp = (LinearLayout.LayoutParams) loveButton.getLayoutParams();
                    lp.width = size;
                    lp.height = size;
                    loveButton.setLayoutParams(lp);

                    lp = (LinearLayout.LayoutParams) kimoButton.getLayoutParams();
                    lp.width = size;
                    lp.height = size;
                    kimoButton.setLayoutParams(lp);

                    lp = (LinearLayout.LayoutParams) triangleButton.getLayoutParams();
                    lp.width = size;
                    lp.height = size;
                    triangleButton.setLayoutParams(lp);
                }
            });
        }

        //首次显示时底部按钮栏先滑过去再滑回来
        if (autoScrollPending && bottomBarScroll != null) {
            // The flag is cleared before posting, so later size changes in any instance do not
            // schedule the hint again.
            autoScrollPending = false;
            // After 1000 ms the row scrolls 920 dp forward, and at 2300 ms it scrolls the same
            // distance back, which shows the user that more buttons exist.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomBarScroll.smoothScrollBy(DensityUtils.dpToPx(getContext(), 920), 0);
                }
            }, 1000);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomBarScroll.smoothScrollBy(-DensityUtils.dpToPx(getContext(), 920), 0);
                }
            }, 2300);
        }
    }

    /**
     * Called whenever a category list is about to appear, before its adapter is installed.
     */
    public interface ShowListListener {
        public void onListShown();
    }

    public interface BgItemListener {
        void onBgItemSelected(BackgroundItem element);
    }

    /**
     * Reports categories that this view does not list itself; PHOTO is the only value.
     */
    public interface ScrapBgListener {
        void onBgTypeSelected(ScrapBgType bgType);
    }

    public enum ScrapBgType {
        PHOTO
    }
}
