/*
 * Hosts the collage editor: an inflated layout stacks a background image, a shadow view, the
 * collage grid, a mask overlay and a sticker canvas, and this view keeps them in sync. setPuzzle
 * installs a puzzle and sizes the layers. setImages then sizes each cell and hands off to
 * loadImagesSequentially, which decodes one image at a time. That load ends by applying the
 * padding and mask and notifying the listeners. Sticker callbacks arrive through SelectListener,
 * and they toggle the lock flag on image stickers and the canvas touch result on the main thread.
 * getResultBitmap redraws all layers into one off-screen bitmap.
 */
package click.collagephotomaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import click.collagephotomaker.R;
import click.collagephotomaker.application.CollageQuickApplication;
import click.collagephotomaker.collage.lib.collage.CollageView;
import click.collagephotomaker.collage.lib.sticker.view.MyStickerCanvasView;
import click.collagephotomaker.collage.lib.sticker.view.StickerCanvasView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AnalyticsListener;
import unnamed.BackgroundItem;
import unnamed.BackgroundRepository;
import unnamed.BaseImageItem;
import unnamed.BitmapBlurrer;
import unnamed.BitmapCallback;
import unnamed.BitmapLoader;
import unnamed.BitmapUtils;
import unnamed.DensityUtils;
import unnamed.DeviceUtils;
import unnamed.DisplayUtil;
import unnamed.DrawOptions;
import unnamed.ImageDecodeUtils;
import unnamed.ImageSource;
import unnamed.ImageTransformPanel;
import unnamed.ImagesLoadListener;
import unnamed.ItemPicker;
import unnamed.LandscapeFiveFourApplier;
import unnamed.LandscapeFourThreeApplier;
import unnamed.LayoutApplierHolder;
import unnamed.LockableItem;
import unnamed.PortraitFourFiveApplier;
import unnamed.PortraitThreeFourApplier;
import unnamed.PuzzleImageView;
import unnamed.SelectListener;
import unnamed.SelectionFrameView;
import unnamed.SquareLayoutApplier;
import unnamed.StickerItem;
import unnamed.StyleConfig;
import unnamed.TextBitmapSticker;

/**
 * Receives sticker canvas events because initViews registers this view as the canvas callback.
 */
public class CollageOperationView extends FrameLayout implements SelectListener{

    /**
     * Notified around long loads: setImages and the blur background loaders call onLoadStart, and
     * their completion paths call onLoadFinish.
     */
    public interface LoadingListener{
        void onLoadStart();
        void onLoadFinish();
    }

    /**
     * Current puzzle set by setPuzzle; setImages reads its image layouts, so setPuzzle must run
     * first.
     */
    private ImageSource puzzle;
    private CollageView collageView;
    private ImageView bgImage;
    private ImageView maskImage;
    private MyStickerCanvasView stickerView;
    private ShadowBackgroundView shadowView;
    private RelativeLayout selectLayout;
    private LayoutApplierHolder layoutController;
    private Handler handler=new Handler();
    /**
     * Derived in onSizeChanged from the screen height minus fixed bars; it is not read by the
     * methods shown here.
     */
    private int viewHeight;
    /**
     * Screen width captured on the first size change; every applyXXLayout passes it to the layout
     * applier.
     */
    private int viewWidth;
    /**
     * True until the first onSizeChanged; it decides whether setPuzzle uses the puzzle's own size
     * or detects a ratio.
     */
    private boolean firstSize=true;
    /**
     * When true, the end of the next full image load applies the default padding of 10 and then
     * clears this flag, so that happens once.
     */
    private boolean createPadding=true;
    /**
     * Last padding given to setAllPadding, in dp, reused by enableAllPadding, the delayed reapply
     * in setPuzzle and getResultBitmap.
     */
    private float padding;
    private ImagesLoadListener imageLoadingListener;
    private LoadingListener loadingListener;
    /**
     * At most one of these five ratio flags is true after detectLayoutRatio, because every branch
     * clears all of them first.
     */
    private boolean squareLayout=false;
    private boolean ratio43=false;
    private boolean ratio34=false;
    private boolean ratio54=false;
    private boolean ratio45=false;
    /**
     * Background chosen through setBackground(BackgroundItem); cleared when the first padding is
     * created and on releaseResources.
     */
    private BackgroundItem curBackground;
    /**
     * Remembered so loadImagesSequentially can show the shadow again after setPuzzle has hidden
     * it.
     */
    private boolean shadow=false;

    private ArrayList<Uri> images;
    /**
     * Bitmap owned by this view and shown in bgImage; it is recycled whenever it is replaced or
     * released.
     */
    private Bitmap backgroundBitmap;
    /**
     * Starts as repository item 0 and is replaced only by setBackground(BackgroundItem); its title
     * is read when exporting.
     */
    private BackgroundItem background;

    public boolean allPaddingEnabled=true;
    /**
     * Style of the current puzzle; it decides whether a mask is drawn and whether the background
     * is blurred from one of the chosen images.
     */
    private StyleConfig maskInfo;
    /**
     * Selects the larger of the two size tables that setImages uses to size each cell's decoded
     * image.
     */
    private boolean highLayoutSize=true;
    private float layoutRound;
    private LockableItem imageSticker;
    /**
     * Transparent margin in pixels added on every side of a new sticker bitmap.
     */
    private int stickerPadding = 5;
    private ImageTransformPanel transformPanel;
    private TextBitmapSticker textSticker;
    private ItemPicker textStickerListener;
    /**
     * Records the last applied ratio: 1 square, 2 apply54Layout, 3 apply45Layout, 4 apply43Layout,
     * 5 apply34Layout; 0 until one is applied.
     */
    public int layoutType=0;


    public CollageOperationView(Context context) {
        super(context);
        initViews();
    }

    public CollageOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * The view is detached from the bitmap before it is recycled, so the ImageView never draws a
     * recycled bitmap.
     */
    private void clearBackground() {
        bgImage.setImageBitmap(null);
        if(backgroundBitmap != null && !backgroundBitmap.isRecycled()){
            backgroundBitmap.recycle();
            backgroundBitmap= null;
        }
    }

    private void prepareTransformPanel() {
        transformPanel = stickerView.getImageTransformPanel();
        // The panel starts hidden every time a sticker is added.
        transformPanel.visible = false;
    }

    /**
     * Replaces the magazine-style overlay, first recycling the bitmap the mask view held.
     */
    private void setMaskImage(String path) {
        if (maskImage.getVisibility() != View.VISIBLE) {
            maskImage.setVisibility(View.VISIBLE);
        }
        ImageDecodeUtils.recycleImage(maskImage);
        Bitmap bitmap = null;
        // The memory tier picks the decode call: full size, or the sampled decode with factor 2 or
        // 4. When no tier flag is set, the bitmap stays null and the mask is left empty.
        if (CollageQuickApplication.highMemory) {
            bitmap = ImageDecodeUtils.decodeAsset(getResources(), path);
        } else if (CollageQuickApplication.mediumMemory) {
            bitmap = ImageDecodeUtils.decodeAssetSampled(getResources(), path, 2);
        } else if (CollageQuickApplication.lowMemory) {
            bitmap = ImageDecodeUtils.decodeAssetSampled(getResources(), path, 4);
        }
        maskImage.setImageBitmap(bitmap);
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this FrameLayout, so the findViewById calls below resolve its
        // child views.
        inflater.inflate(R.layout.view_collage_operation, this, true);
        collageView = (CollageView)findViewById(R.id.collage_view);
        bgImage =(ImageView)findViewById(R.id.bg_image);
        maskImage =(ImageView)findViewById(R.id.mask_image);
        shadowView =(ShadowBackgroundView)findViewById(R.id.shadow_view);
        selectLayout =(RelativeLayout)findViewById(R.id.select_layout_can);
        stickerView =(MyStickerCanvasView)findViewById(R.id.surface_view);

        stickerView.initCanvas();
        // Routes sticker add, edit, change and dismiss events to the SelectListener methods of
        // this view.
        stickerView.setStickerCallBack(this);
        stickerView.setVisibility(View.VISIBLE);
        BackgroundRepository repository=BackgroundRepository.getInstance(getContext());
        background=(BackgroundItem)repository.getItem(0);

        // The collage's analytics events are accepted and ignored.
        collageView.setFlurryAgentListener(new AnalyticsListener() {
            @Override
            public void onEvent(String eventName, Map<String, String> map) {
            }
        });
    }

    @Override
    public void onDismiss() {
        // Posted so that the touch result changes after the canvas finishes handling the current
        // event.
        handler.post(new Runnable() {
            @Override
            public void run() {
                stickerView.setTouchResult(true);
            }
        });
    }

    /**
     * Loads one image per cell by recursion: each decode callback starts the next cell. index
     * walks the layouts, and position walks the uris and wraps to 0 after the last one. With 3
     * layouts and 2 uris the positions are 0, 1, 0. When index passes the last layout, the
     * finishing steps run.
     */
    public void loadImagesSequentially(final int index, final int position,
                                       final List<PuzzleImageView> layouts, final List<Uri> uris) {
        if (index < layouts.size()) {
            BitmapLoader bitmapLoader = new BitmapLoader();
            final PuzzleImageView layout = layouts.get(index);
            // The layout's image size, set earlier by setImages, bounds the decode.
            bitmapLoader.setSource(getContext(), uris.get(position), layout.getImageSize());
            bitmapLoader.setCallback(new BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    DrawOptions options = layout.getImageExtras();
                    // A failed or recycled decode leaves the cell unchanged, but the chain still
                    // moves on to the next cell.
                    if (bitmap != null && options != null && !bitmap.isRecycled()) {
                        // Flips saved in the cell's draw options are reapplied to the new decode.
                        if (options.isFlipHorizontal()) {
                            bitmap = ImageDecodeUtils.flipHorizontal(bitmap, true);
                        }
                        if (options.isFlipVertical()) {
                            bitmap = ImageDecodeUtils.flipVertical(bitmap, true);
                        }
                        layout.setOriImageUri(uris.get(position));
                        layout.setImageBitmap(bitmap);
                        // Requests collection after each image because several large bitmaps are
                        // decoded back to back.
                        System.gc();
                    }
                    int nextPosition = position < uris.size() - 1 ? position + 1: 0;
                    loadImagesSequentially(index + 1, nextPosition, layouts, uris);
                }
            });
            bitmapLoader.start();

        } else if (collageView.getHeight() == 0) {
            // The padding and mask are sized by the collage, so the end of the load waits for its
            // first layout.
            collageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    collageView.removeOnLayoutChangeListener(this);
                    // Runs again with the same index, which lands in the finishing branch once the
                    // collage has a height.
                    loadImagesSequentially(index, position, layouts, uris);
                }
            });
        } else {
            // The collage stays invisible from setPuzzle until all cells are filled, so partly
            // loaded cells are never shown.
            collageView.setVisibility(View.VISIBLE);
            if (shadow) {
                shadowView.setVisibility(View.VISIBLE);
            }
            if (createPadding) {
                setAllPadding(10);
                createPadding = false;
                curBackground = null;
            }
            if (maskInfo != null && maskInfo.isMasked()) {
                setMaskImage(maskInfo.getMaskPath());
            }
            if (imageLoadingListener != null) {
                imageLoadingListener.onImagesLoadFinish();
            }
            if (loadingListener != null) {
                loadingListener.onLoadFinish();
            }
        }
    }

    /**
     * Adds a bitmap as an image sticker centered near (x, y) and makes it the only locked sticker,
     * so it becomes the one being edited. Any exception is only logged, and the sticker may then
     * be absent.
     */
    public void addStickerAt(Bitmap bitmap, float x, float y) {
        prepareTransformPanel();
        try {
            Collection<StickerItem> items = stickerView.getStickers();
            // Unlocks every existing image sticker so that only the new one ends up locked.
            for (StickerItem item: items) {
                BaseImageItem imageItem = item.getOwner();
                if (imageItem instanceof LockableItem) {
                    ((LockableItem) imageItem).setLocked(false);
                }
            }
            LockableItem sticker = new LockableItem(getWidth());
            sticker.setLocked(true);
            // Pads the bitmap by stickerPadding on each side: a 100x80 input becomes 110x90 with
            // the image at (5, 5).
            Bitmap b = Bitmap.createBitmap(bitmap.getWidth() + stickerPadding * 2,
                    bitmap.getHeight()  + stickerPadding * 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(bitmap, stickerPadding, stickerPadding, null);
            if (bitmap != null && bitmap.isRecycled()){
                bitmap.recycle();
            }
            sticker.setBitmap(b);

            // Sizes the sticker to a third of the view height on small screens and a fifth
            // elsewhere, divided by the sticker's height ratio.
            float scale;
            if (DeviceUtils.isSmallScreen()) {
                scale = getHeight() / 3.0f / sticker.getHeightRatio();
            } else {
                scale = getHeight() / 5.0f / sticker.getHeightRatio();
            }
            Matrix moveMatrix = new Matrix();
            Matrix flipMatrix = new Matrix();
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.postScale(scale, scale);
            // The offset uses the unpadded bitmap's half size, so (x, y) lands near the sticker's
            // center.
            moveMatrix.postTranslate(x - bitmap.getWidth() / 2,
                    y - bitmap.getHeight() / 2);

            imageSticker = sticker;
            stickerView.addSticker(sticker, flipMatrix, moveMatrix, scaleMatrix);
            if (stickerView.getVisibility() != View.VISIBLE) {
                stickerView.setVisibility(View.VISIBLE);
            }
            stickerView.applyChanges();
            // Focus, selection and touch are set after a post so the canvas has already applied
            // the new sticker.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stickerView.invalidate();
                    stickerView.findFocus();
                    stickerView.setSelected(true);
                    stickerView.setTouchResult(true);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the image of the cell selected in the collage; nothing happens when no frame or cell
     * is selected.
     */
    public void replaceSelectedImage(Bitmap bitmap, Uri uri){
        SelectionFrameView preDrawLayout = collageView.getSelectedLayout();
        if(preDrawLayout != null){
            PuzzleImageView layout = preDrawLayout.getSelectedImageLayout();
            if(layout != null){
                layout.setImageBitmap(bitmap);
                layout.setOriImageUri(uri);
            }
        }
    }
    

    /**
     * The lock flag is read before every sticker is unlocked. An already locked image sticker then
     * gets its selection cleared and touch disabled. An unlocked one is locked again and keeps
     * touch. Any item that is not a LockableItem is taken as the text sticker.
     */
    @Override
    public void onStickerAdded(BaseImageItem stickerItem) {
        if (stickerItem instanceof LockableItem) {
            imageSticker = (LockableItem) stickerItem;
            boolean locked = imageSticker.getLocked();
            Collection<StickerItem> items = stickerView.getStickers();
            for (StickerItem item: items) {
                BaseImageItem imageItem = item.getOwner();
                if (imageItem instanceof LockableItem) {
                    ((LockableItem) imageItem).setLocked(false);
                }
            }
            if (locked) {
                stickerView.clearSelection();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stickerView.setTouchResult(false);
                    }
                });
            } else {
                imageSticker.setLocked(true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stickerView.setTouchResult(true);
                    }
                });
            }
        } else {
            textSticker = (TextBitmapSticker) stickerItem;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stickerView.setTouchResult(true);
                }
            });
        }
    }

    /**
     * Like setBackground(BackgroundItem), but it does not record the item in background or
     * curBackground. The name "bg_blur" selects a blur of the first chosen image.
     */
    public void applyBackground(BackgroundItem bgItem) {
        clearBackground();
        if ("bg_blur".equals(bgItem.getName())) {
            setBlurBackground(0);
        } else {
            backgroundBitmap = bgItem.getImageBitmap();
            bgImage.setImageBitmap(backgroundBitmap);
        }
    }

    public boolean hasShadow() {
        return shadow;
    }

    /**
     * Removes the canvas's current sticker. For an image sticker its bitmap is recycled and all
     * others are unlocked; for a text sticker it is released. Touch is then turned off after a
     * post and the view redrawn.
     */
    @Override
    public void onEditStart() {
        BaseImageItem item = stickerView.getCurRemoveSticker();
        if (item instanceof LockableItem) {
            imageSticker = (LockableItem) item;
            Bitmap b = imageSticker.getBitmap();
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
            stickerView.clearCurrent();
            imageSticker = null;
            Collection<StickerItem> items = stickerView.getStickers();
            for (StickerItem sticker: items) {
                BaseImageItem imageItem = sticker.getOwner();
                if (imageItem instanceof LockableItem) {
                    ((LockableItem) imageItem).setLocked(false);
                }
            }
        } else if (item instanceof TextBitmapSticker) {
            if (item != null) {
                TextBitmapSticker ts = (TextBitmapSticker)item;
                ts.release();
            }
            textSticker = null;
            stickerView.clearCurrent();
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                stickerView.setTouchResult(false);
                invalidate();
            }
        });
    }

    @Override
    public void onStickerDeleted(BaseImageItem stickerItem) {

    }

    /**
     * Unlocks all image stickers and turns touch off 200 ms later.
     */
    @Override
    public void onEditEnd() {
        Collection<StickerItem> items = stickerView.getStickers();
        for (StickerItem item: items) {
            if (item.getOwner() instanceof LockableItem)
            ((LockableItem) item.getOwner()).setLocked(false);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stickerView.setTouchResult(false);
            }
        }, 200);
    }

    /**
     * Reports the text only when the stored text sticker is the canvas's current one, so edits to
     * other stickers stay silent.
     */
    @Override
    public void onStickerChanged() {
        if (textStickerListener != null && textSticker != null &&
                textSticker == stickerView.getCurRemoveSticker()) {
            textStickerListener.onItemPicked(textSticker.getText());
        }
    }

    /**
     * Each applyXXLayout builds an applier that resizes bgImage and the collage from viewWidth,
     * then records layoutType. The applier class names do not follow the method names, so the
     * pairs must stay as written.
     */
    public void apply34Layout() {
        layoutController = new LayoutApplierHolder(new LandscapeFourThreeApplier());
        layoutController.applyLayout(bgImage, viewWidth, collageView, CollageOperationView.this);
        layoutType =5;
    }

    public void apply43Layout() {
        layoutController = new LayoutApplierHolder(new PortraitThreeFourApplier());
        layoutController.applyLayout(bgImage, viewWidth, collageView, CollageOperationView.this);
        layoutType =4;
    }

    public void apply45Layout() {
        layoutController = new LayoutApplierHolder(new LandscapeFiveFourApplier());
        layoutController.applyLayout(bgImage, viewWidth, collageView, CollageOperationView.this);
        layoutType =3;
    }

    public void apply54Layout() {
        layoutController = new LayoutApplierHolder(new PortraitFourFiveApplier());
        layoutController.applyLayout(bgImage, viewWidth, collageView, CollageOperationView.this);
        layoutType =2;
    }

    public void applySquareLayout() {
        layoutController = new LayoutApplierHolder(new SquareLayoutApplier());
        layoutController.applyLayout(bgImage, viewWidth, collageView, CollageOperationView.this);
        layoutType =1;
    }

    /**
     * Reads the ratio that bgImage's layout params currently hold and sets the matching flag.
     * Integer products avoid rounding: 800x1000 gives 800*5 == 1000*4, so ratio54 is set. A size
     * matching none of the five ratios leaves all flags as they were.
     */
    public void detectLayoutRatio() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bgImage.getLayoutParams();
        //width:height 1:1
        if(layoutParams.width==layoutParams.height) {
            clearRatioFlags();
            squareLayout=true;
        }
        //width:height 4:5
        else if(layoutParams.width*5==layoutParams.height*4) {
            clearRatioFlags();
            ratio54=true;
        }
        //width:height 5:4
        else if(layoutParams.width*4==layoutParams.height*5) {
            clearRatioFlags();
            ratio45=true;
        }
        //width:height 3:4
        else if(layoutParams.width*4==layoutParams.height*3) {
            clearRatioFlags();
            ratio43=true;
        }
        //width:height 4:3
        else if(layoutParams.width*3==layoutParams.height*4) {
            clearRatioFlags();
            ratio34=true;
        }
    }

    public void clearRatioFlags() {
        squareLayout=false;
        ratio54=false;
        ratio45=false;
        ratio43=false;
        ratio34=false;
    }

    /**
     * The calls below act on the frame currently selected in the collage.
     */
    public void rotateLayout() {
        collageView.rotateSelected();
    }

    public void cycleLayoutDraw() {
        collageView.cycleLayoutDraw();
    }

    public void flipLayoutVertical() {
        collageView.flipSelectedVertical();
    }

    public void flipLayoutHorizontal() {
        collageView.flipSelectedHorizontal();
    }

    public void zoomLayoutOut() {
        collageView.zoomOutSelected();
    }

    public void zoomLayoutIn() {
        collageView.zoomInSelected();
    }

    public BackgroundItem getBackgroundRes() {
        return background;
    }

    public float getLayoutRound() {
        return layoutRound;
    }

    public float getPaddingLayout() {
        return padding;
    }

    public ImageSource getPuzzle() {
        return puzzle;
    }

    /**
     * Renders the collage at export size: the width is the device's maximum image size and the
     * height follows bgImage's aspect. For a 1000x1250 bgImage and a maximum of 2000 that is
     * 2000x2500. On memory failure it retries at 1000x1250, then at 500x625 with ARGB_4444, then
     * at 10 pixels wide.
     */
    public Bitmap getResultBitmap() {
        Bitmap resultBitmap;
        int width = DeviceUtils.getMaxImageSize();
        float scale = (float)bgImage.getHeight() / (float)bgImage.getWidth();
        int height = (int)(width * scale);
        try {
            resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError memoryError) {
            try {
                width /= 2;
                resultBitmap = Bitmap.createBitmap(width, (int)(width * scale), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError memoryError2) {
                try {
                    width /= 2;
                    resultBitmap = Bitmap.createBitmap(width, (int)(width * scale), Bitmap.Config.ARGB_4444);
                } catch (OutOfMemoryError memoryError3) {
                    resultBitmap = Bitmap.createBitmap(10, (int)(10 * scale), Bitmap.Config.ARGB_4444);
                }
            }
        }
        if (resultBitmap == null) {
            resultBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_4444);
        } else {
            Canvas canvas = new Canvas(resultBitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
            // Layers are drawn bottom to top: white, background stretched to fill, shadow,
            // collage, mask, stickers.
            canvas.drawColor(Color.WHITE);
            Map<String, String> map = new HashMap<String, String>();
            if(backgroundBitmap!=null && !backgroundBitmap.isRecycled()){
                map.put("background", background.getTitle());
                Rect bgRect = new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight());
                canvas.drawBitmap(backgroundBitmap, null, bgRect, null);
            }
            collageView.getPaddingLayout();
            // Shrinks the collage by the padding on both sides: a 1000-wide bgImage with padding
            // 10 gives (1000 - 20) / 1000 = 0.98.
            float widthRate = (bgImage.getWidth() - padding * 2.0f)/ bgImage.getWidth();
            float heightRate = (bgImage.getHeight() - padding * 2.0f)/ bgImage.getHeight();
            if(shadowView.getVisibility() == VISIBLE){
                shadowView.drawShadow(canvas, widthRate, heightRate, padding,
                        width, (int)(width * scale), collageView.getWidth(), collageView.getHeight());
                map.put("isShadow", "YES");
            }else{
                map.put("isShadow", "NO");
            }
            canvas.save();
            // Scales about the center so the shrunken collage keeps an even margin on each side.
            canvas.scale(widthRate, heightRate,resultBitmap.getWidth()/2.0f,resultBitmap.getHeight()/2.0f);
            collageView.drawPuzzle(canvas, width, (int)(width * scale));
            canvas.restore();
            Drawable drawable = maskImage.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap maskBitmap = ((BitmapDrawable)drawable).getBitmap();
                if (maskBitmap != null && !maskBitmap.isRecycled()) {
                    Rect srcRect = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
                    // The mask is stretched over the whole output, whatever its own size.
                    Rect dstRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
                    canvas.drawBitmap(maskBitmap, srcRect, dstRect, null);
                }
                map.put("isMagazine", "YES");
            } else {
                map.put("isMagazine", "NO");
            }
            if (getStickerCount() != 0) {
                final Bitmap stickerBitmap = stickerView.getResultBitmap();
                Rect bitmapRect = new Rect(0, 0, stickerBitmap.getWidth(), stickerBitmap.getHeight());
                Rect resultRect = new Rect(0, 0, width, (int)(width * scale));
                // The sticker layer is scaled from the canvas view's size onto the output
                // rectangle.
                canvas.drawBitmap(stickerBitmap, bitmapRect, resultRect, null);
                // Recycled only after a post, once this drawing pass has used the bitmap.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
                            stickerBitmap.recycle();
                        }
                    }
                });
                Collection<StickerItem> stickers = stickerView.getStickers();
                for (StickerItem item: stickers) {
                    BaseImageItem imageItem = item.getOwner();
                    if (imageItem instanceof LockableItem) {
                        map.put("isSticker", "YES");
                    } else if (imageItem instanceof TextBitmapSticker) {
                        map.put("isText", "YES");
                    }
                }
            } else {
                map.put("isSticker", "NO");
                map.put("isText", "NO");
            }
        }
        return resultBitmap;
    }

    public SelectionFrameView getSelectedLayout() {
        return collageView.getSelectedLayout();
    }

    public int getStickerCount() {
        return stickerView!=null? stickerView.getStickersCount():0;
    }

    public StickerCanvasView getSurfaceView() {
        return stickerView;
    }

    public BackgroundItem getCurBackgroundRes() {
        return curBackground;
    }

    public void showSelectLayout() {
        if (selectLayout.getVisibility() != VISIBLE){
            selectLayout.setVisibility(VISIBLE);
        }
        collageView.setSelectedLayoutCan(selectLayout);
    }

    /**
     * Frees every decoded bitmap this view holds: each cell image, then the background and the
     * mask. Each view is detached from its bitmap before that bitmap is recycled.
     */
    public void releaseResources(){
        if (puzzle != null) {
            for (PuzzleImageView imageView : puzzle.getImageLayouts()) {
                Bitmap bitmap = imageView.getBitmap();
                imageView.setImageBitmap(null);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }

        bgImage.setImageBitmap(null);
        if(backgroundBitmap != null && !backgroundBitmap.isRecycled()){
            backgroundBitmap.recycle();
            backgroundBitmap= null;
        }
        ImageDecodeUtils.recycleImage(maskImage);
        curBackground = null;
    }

    /**
     * Re-renders the text sticker's bitmap and resizes the canvas selection to its new size. Any
     * exception is only logged.
     */
    public void reapplyTextSticker() {
        try {
            if (textSticker != null) {
                textSticker.renderBitmap();
                stickerView.updateTextSize(textSticker.getWidth(), textSticker.getHeight());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetLayoutTransform(){
        collageView.hideSelectedLayout();
    }

    /**
     * Animates the sticker layer out only when it has stickers; otherwise the visibility is left
     * unchanged.
     */
    public void hideStickerBar() {
        if (getStickerCount() > 0) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.hide_bar_anim);
            stickerView.clearAnimation();
            stickerView.setAnimation(animation);
            stickerView.setVisibility(INVISIBLE);
        }
    }

    public void showStickerBar() {
        stickerView.setVisibility(VISIBLE);
    }

    /**
     * Removes the gaps in the collage but keeps padding, so enableAllPadding can restore the same
     * value.
     */
    public void disableAllPadding() {
        allPaddingEnabled=false;
        collageView.setAllPadding(0);
        requestLayout();
        collageView.requestLayout();
    }

    public void enableAllPadding() {
        allPaddingEnabled=true;
        collageView.setAllPadding(padding);
        requestLayout();
        collageView.requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int adHeight = (int) getResources().getDimension(R.dimen.ad_height);
        // A navigation bar takes another 50 dp from the available height.
        int barHeight = DensityUtils.hasNavigationBar(getContext()) ?
                DensityUtils.dpToPx(getContext(), 50) : 0;
        if (DeviceUtils.isSmallScreen()) {
            viewHeight = DensityUtils.getScreenHeight(getContext()) -
                    DensityUtils.dpToPx(getContext(), 153f) - adHeight;
        } else {
            viewHeight = DensityUtils.getScreenHeight(getContext()) -
                    DensityUtils.dpToPx(getContext(), 190) - adHeight;
        }
        viewHeight -= barHeight;
        if(firstSize){
            DisplayUtil displayUtil=DisplayUtil.getInstance();
            viewWidth=(int)displayUtil.getScreenWidth();
            FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams)getLayoutParams();
           layoutParams.width=(int)displayUtil.getScreenWidth();
           layoutParams.height=(int)displayUtil.getScreenHeight();
           setLayoutParams(layoutParams);
           firstSize=false;
        }
    }


    /**
     *
     * @param padding unit is dp.
     */
    public void setAllPadding(float padding){
        this.padding=padding;
        DisplayUtil displayUtil=DisplayUtil.getInstance();
       if(allPaddingEnabled){
           collageView.setAllPadding(padding);
       }
        float heightPaddingRatio=(bgImage.getHeight()-displayUtil.scaleDp(padding)*2)/(float)collageView.getHeight();
        float widthPaddingRatio=(bgImage.getWidth()-displayUtil.scaleDp(padding)*2)/(float)collageView.getWidth();
        collageView.stretchWidth(widthPaddingRatio);
        collageView.stretchHeight(heightPaddingRatio);
        int paddingPx=(int)displayUtil.scaleDp(padding);
        shadowView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        requestLayout();
    }

    /**
     * Passing the bitmap already shown skips clearBackground, which would otherwise recycle the
     * bitmap that is about to be shown.
     */
    public void setBackground(Bitmap bitmap) {
        if(backgroundBitmap != bitmap){
            clearBackground();
            backgroundBitmap = bitmap;
        }
        bgImage.setImageBitmap(backgroundBitmap);
    }

    /**
     * Unlike applyBackground, this also records the item as both the base and the current
     * background.
     */
    public void setBackground(BackgroundItem bgItem) {
        clearBackground();
        background = bgItem;
        curBackground = bgItem;
        if ("bg_blur".equals(bgItem.getName())) {
            setBlurBackground(0);
        } else {
            backgroundBitmap = bgItem.getImageBitmap();
            bgImage.setImageBitmap(backgroundBitmap);
        }
    }

    /**
     * Builds the blur background from the chosen image at index: decode at 400, crop the center
     * 400x400, blur with radius 18, then wash it with white at 51/255 alpha, which is 20 percent.
     * Nothing happens when no images are set.
     */
    public void setBlurBackground(int index) {
        if (images != null && images.size()>0){
            loadingListener.onLoadStart();
            BitmapLoader bitmapLoader = new BitmapLoader();
            bitmapLoader.setSource(getContext(), images.get(index), 400);
            bitmapLoader.setCallback(new BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    if (bitmap != null && !bitmap.isRecycled()){
                        if(backgroundBitmap != null && !backgroundBitmap.isRecycled()){
                            backgroundBitmap.recycle();
                            backgroundBitmap= null;
                        }
                        // The full decode is recycled once the crop exists, leaving only the crop
                        // to blur.
                        Bitmap crop = BitmapUtils.cropCenter(bitmap, 400, 400);
                        if(bitmap != null && !bitmap.isRecycled()){
                            bitmap.recycle();
                        }
                        try {
                            backgroundBitmap = BitmapBlurrer.blur(crop, 18, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            backgroundBitmap = null;
                        }
                       if(backgroundBitmap!=null && !backgroundBitmap.isRecycled()){
                           Canvas canvas=new Canvas(backgroundBitmap);
                           canvas.drawColor(Color.argb(51, 255, 255, 255));
                       }
                        bgImage.setImageBitmap(backgroundBitmap);
                        loadingListener.onLoadFinish();
                    }
                }
            });
            bitmapLoader.start();
        }
    }

    /**
     * Same pipeline as setBlurBackground(int), but the source is the given uri.
     */
    public void setBlurBackground(Uri uri) {
        if (uri != null){
            loadingListener.onLoadStart();
            BitmapLoader bitmapLoader = new BitmapLoader();
            bitmapLoader.setSource(getContext(), uri, 400);
            bitmapLoader.setCallback(new BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    if (bitmap != null && !bitmap.isRecycled()){
                        if(backgroundBitmap != null && !backgroundBitmap.isRecycled()){
                            backgroundBitmap.recycle();
                            backgroundBitmap= null;
                        }
                        Bitmap crop = BitmapUtils.cropCenter(bitmap, 400, 400);
                        if(bitmap != null && !bitmap.isRecycled()){
                            bitmap.recycle();
                        }
                        try {
                            backgroundBitmap = BitmapBlurrer.blur(crop, 18, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            backgroundBitmap = null;
                        }
                        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                            Canvas canvas = new Canvas(backgroundBitmap);
                            canvas.drawColor(Color.argb(51, 255, 255, 255));
                        }
                        bgImage.setImageBitmap(backgroundBitmap);
                        loadingListener.onLoadFinish();
                    }
                }
            });
            bitmapLoader.start();
        }
    }

    public void setCollageImageLoadingListener(ImagesLoadListener imageLoadingListener){
        this.imageLoadingListener = imageLoadingListener;
    }
    public void setCollageLoadingListener(LoadingListener loadingListener){
        this.loadingListener = loadingListener;

    }

    /**
     * Stores the chosen images and starts the full load. It may first blur a background from the
     * image that the style's order names. It then sizes each cell in proportion to its longer side
     * and loads the images one by one. setPuzzle must have been called first.
     */
    public void setImages(ArrayList<Uri> selectImages){
        images = selectImages;
        if (imageLoadingListener != null) {
            imageLoadingListener.onImagesLoadStart();
        }
        if (loadingListener != null) {
            loadingListener.onLoadStart();
        }
        // The style's order is 1-based, so order 1 picks the first image; values outside the list
        // skip the blur. This path blurs with radius 16 and adds no white wash.
        if (maskInfo != null && maskInfo.isBlurBackground()) {
            int order = maskInfo.getOrder() - 1;
            if (order >= 0 && order < images.size()) {
                BitmapLoader bitmapLoader = new BitmapLoader();
                bitmapLoader.setSource(getContext(), images.get(order), 400);
                bitmapLoader.setCallback(new BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        if (bitmap != null && !bitmap.isRecycled()){
                            if(backgroundBitmap != null && !backgroundBitmap.isRecycled()){
                                backgroundBitmap.recycle();
                                backgroundBitmap= null;
                            }
                            Bitmap crop = BitmapUtils.cropCenter(bitmap, 400, 400);
                            if(bitmap != null && !bitmap.isRecycled()){
                                bitmap.recycle();
                            }
                            backgroundBitmap = BitmapBlurrer.blur(crop, 16, true);
                            bgImage.setImageBitmap(backgroundBitmap);
                        }
                    }
                });
                bitmapLoader.start();
            }
        }
        //calculate total rect widths and heights
        RectF rectF=new RectF();
        float totalWidth=0;
        for(PuzzleImageView imageView: puzzle.getImageLayouts()){
            imageView.getLocationRect(rectF);
            // Each cell contributes its longer side, so tall and wide cells are weighed alike.
            totalWidth+=Math.max(rectF.width(), rectF.height());
        }
        int expectedBitmapWidth;
        // The target total width grows with the cell count and the memory tier. With a maximum
        // size of 1000 and three cells on a high-memory device, round(700) then *1.6 gives 1120.
        // The compound assignment truncates back to int.
        if (highLayoutSize) {
            if (puzzle.getImageLayouts().size() <= 3) {
                expectedBitmapWidth = Math.round(DeviceUtils.getMaxImageSize() * 0.7f);
            } else if (puzzle.getImageLayouts().size() == 4) {
                expectedBitmapWidth = Math.round(DeviceUtils.getMaxImageSize() * 0.85f);
            } else {
                expectedBitmapWidth = DeviceUtils.getMaxImageSize();
            }
            if (CollageQuickApplication.mediumMemory) {
                expectedBitmapWidth *= 1.2f;
            } else if (CollageQuickApplication.highMemory) {
                expectedBitmapWidth *= 1.6f;
            }
        } else {
            if (puzzle.getImageLayouts().size() <= 3) {
                expectedBitmapWidth = Math.round(DeviceUtils.getMaxImageSize() * 0.55f);
            } else if (puzzle.getImageLayouts().size() == 4) {
                expectedBitmapWidth = Math.round(DeviceUtils.getMaxImageSize() * 0.65f);
            } else {
                expectedBitmapWidth = Math.round(DeviceUtils.getMaxImageSize() * 0.75f);
            }
            if (CollageQuickApplication.mediumMemory) {
                expectedBitmapWidth *= 1.0f;
            } else if (CollageQuickApplication.highMemory) {
                expectedBitmapWidth *= 1.4f;
            }
        }
        final float totalTargetWidth=expectedBitmapWidth;
        // Each cell gets its share of the target: cells with longer sides 300 and 500 and a target
        // of 1120 give a ratio of 1.4, so sizes 420 and 700.
        float widthRatio=totalTargetWidth/totalWidth;
        final List<Uri> uriList=new ArrayList<Uri>();
        int j = 0;
        for(PuzzleImageView imageView: puzzle.getImageLayouts()){
            // A cell's 1-based index picks its image. A cell without one takes the next number
            // from j, which counts only such cells. An index past the list adds no uri, and the
            // loader then reuses uris by wrapping.
            int currentIndex = imageView.getImageExtras().getIndex() - 1;
            if (currentIndex < 0) {
                currentIndex = j++;
            }
            if (currentIndex < images.size()) {
                uriList.add(images.get(currentIndex));
            }
            imageView.getLocationRect(rectF);
            int expectedImageWidth=(int)(widthRatio*Math.max(rectF.width(), rectF.height()));
            imageView.setImageSize(expectedImageWidth);
        }
        loadImagesSequentially(0, 0, puzzle.getImageLayouts(), uriList);
    }

    /**
     * Set before setImages so that the end of the load applies the default padding.
     */
    public void setIsCreatePadding(boolean is){
        createPadding=is;
    }
    public void setIsHighLayoutSize(boolean is){
        highLayoutSize=is;
    }

    /**
     * Applies the same corner rounding to the shadow and the collage so their edges match.
     */
    public void setLayoutRound(float arcWidth){
        shadowView.setLayoutRound(arcWidth);
        collageView.setLayoutRound(arcWidth);
        layoutRound=arcWidth;
    }

    /**
     * Set the CollageView's Puzzle.
     */
    public void setPuzzle(ImageSource puzzle){
        this.puzzle=puzzle;
        shadowView.setVisibility(GONE);
        collageView.setVisibility(INVISIBLE);
        collageView.setLayoutPuzzle(puzzle);
        maskInfo = puzzle.getStyleConfig();
        // On the first call there is no measured size yet, so there is no ratio to detect: the
        // background and the collage take the size the puzzle was laid out in.
        if(firstSize){
            DisplayUtil displayUtil=DisplayUtil.getInstance();
            bgImage.getLayoutParams().width = collageView.getLayoutParams().width = (int) displayUtil.getZoom();
            bgImage.getLayoutParams().height = collageView.getLayoutParams().height = (int) displayUtil.getMaxSize();
        } else {
            // Must read bgImage's size before the lines below overwrite it with a square.
            detectLayoutRatio();
            DisplayUtil displayUtil=DisplayUtil.getInstance();
            FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams)getLayoutParams();
            layoutParams.width=(int)displayUtil.getScreenWidth();
            layoutParams.height=(int)displayUtil.getScreenHeight();

            RelativeLayout.LayoutParams bgParams=(RelativeLayout.LayoutParams)bgImage.getLayoutParams();
            bgParams.width=(int)displayUtil.getScreenWidth();
            bgParams.height=(int)displayUtil.getScreenWidth();

            RelativeLayout.LayoutParams collageParams=(RelativeLayout.LayoutParams)collageView.getLayoutParams();
            collageParams.width=(int)displayUtil.getScreenWidth();
            collageParams.height=(int)displayUtil.getScreenWidth();
            requestLayout();
            if(squareLayout){
               // Posted so the applier runs after the square reset has been laid out; only the
               // flag that detectLayoutRatio set fires.
               handler.post(new Runnable() {
                   @Override
                   public void run() {
                       applySquareLayout();
                   }
               });
            }
            if(ratio54){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        apply54Layout();
                    }
                });
            }
            if(ratio45){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        apply45Layout();
                    }
                });
            }
            if(ratio43){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        apply43Layout();
                    }
                });
            }
            if(ratio34){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        apply34Layout();
                    }
                });
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAllPadding(padding);
                }
            },200);
        }
        shadowView.setPuzzle(puzzle);
        // A rounding scale carried by the new puzzle layout is pushed to the shadow as well.
        if (collageView.getLayoutRoundScale() != 0.0f) {
            setLayoutRound(collageView.getLayoutRoundScale());
        }

    }

    public void setSelectedEditListener(CollageView.SelectedEditListener selectedEditListener){
        collageView.setSelectedEditListener(selectedEditListener);
    }

    public void setSelectLayoutColor(int color){
        collageView.setSelectLayoutColor(color);
    }

    /**
     * The flag is kept too, because loadImagesSequentially shows the shadow again when a new
     * puzzle finishes loading.
     */
    public void setShadow(boolean shadow) {
        if (shadow) {
            shadowView.setVisibility(VISIBLE);
        } else {
            shadowView.setVisibility(GONE);
        }
        this.shadow = shadow;
    }

    public void setTextStickerInterface(ItemPicker itemPicker) {
        textStickerListener = itemPicker;
    }
}
