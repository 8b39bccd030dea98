/*
 * Shows collage layout previews in a RecyclerView, with one CollageIconView per ImageSource built
 * in the constructor and kept for the adapter's life. Binding moves the prebuilt preview into the
 * holder's FrameLayout and marks it selected or not; recycling empties that frame. applyBitmaps
 * fills every layout's image slots from one shared bitmap list and sets backgrounds, keeping a
 * single background bitmap in a field that later layouts reuse. releaseResources recycles that
 * bitmap, empties the previews and detaches every image, after which the item count is 0. Clicks
 * report the bound position to the listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class PuzzleAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Parallel to puzzles: preview i is built from layout i, and applyBitmaps relies on that
     * matching order.
     */
    private List<CollageIconView> puzzleViews = null;
    private List<ImageSource> puzzles = null;
    private Handler handler = new Handler();

    private int selectedPosition = 0;

    private Bitmap background;
    private OnPuzzleClickListener selectionListener;

    public PuzzleAdapter(Context context, List<ImageSource> puzzles) {
        this.context = context;
        this.puzzles = puzzles;

        puzzleViews = new ArrayList<>();
        for (ImageSource puzzle : puzzles) {
            addPuzzleView(puzzle);
        }
    }

    private void addPuzzleView(ImageSource puzzle) {
        CollageIconView puzzleView = new CollageIconView(context);
        puzzleView.setLayoutParams(new ViewPager.LayoutParams());

        for (PuzzleImageView imageView : puzzle.getImageLayouts()) {
            // Each layout's image views become children of its preview, so they must not already
            // have a parent view or addView throws.
            puzzleView.addView(imageView);
        }

        puzzleView.setPuzzle(puzzle);
        puzzleViews.add(puzzleView);
    }

    public PuzzleHolder createPuzzleHolder(ViewGroup parent, int viewType) {
        FrameLayout frameLayout = new FrameLayout(context);
        // Each cell is 70dp wide on small screens and 100dp otherwise, and fills the list's
        // height.
        int size = DensityUtils.dpToPx(context, DeviceUtils.isSmallScreen() ? 70 : 100);
        frameLayout.setLayoutParams(new RecyclerView.LayoutParams(size, RecyclerView.LayoutParams.MATCH_PARENT));
        return new PuzzleHolder(frameLayout);
    }

    public void releaseResources() {
        if (background != null && !background.isRecycled()) {
            background.recycle();
            background = null;
        }

        for (CollageIconView puzzleView : puzzleViews) {
            puzzleView.removeAllViews();
            puzzleView.recycleBgImage();
        }

        // Clearing the previews makes getItemCount return 0.
        puzzleViews.clear();

        for (ImageSource puzzle : puzzles) {
            for (PuzzleImageView imageView : puzzle.getImageLayouts()) {
                imageView.setImageBitmap(null);
            }
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void applyBitmaps(List<Bitmap> bitmaps) {
        // Tracks the index into puzzleViews that matches the current layout.
        int position = 0;
        DisplayUtil displayUtil = DisplayUtil.getInstance();
        for (ImageSource puzzle : puzzles) {
            StyleConfig styleConfig = puzzle.getStyleConfig();

            if (styleConfig != null && styleConfig.isBlurBackground()) {
                // The blurred background is computed only while no usable one exists, so every
                // later blur layout reuses it; with order 2 the source is bitmaps.get(1),
                // center-cropped to 256x256 and blurred with radius 10.
                if (background == null || background.isRecycled()) {
                    int index = styleConfig.getOrder() - 1;
                    if (bitmaps.size() > index && index >= 0) {
                        Bitmap image = bitmaps.get(index);
                        if (image != null && !image.isRecycled()) {
                            image = BitmapUtils.cropCenter(image, 256, 256);

                            if (image != null && !image.isRecycled()) {
                                background = BitmapBlurrer.blur(image, 10, true);
                                CollageIconView puzzleView = puzzleViews.get(position);
                                puzzleView.setBgBitmap(background);
                            }
                        }
                    }
                }
                CollageIconView puzzleView = puzzleViews.get(position);
                // The shared background is assigned even when no new blur was made, which may
                // leave it null if the order was out of range.
                puzzleView.setBgBitmap(background);
            }

            // A layout with its own background overwrites the shared field, so a later blur layout
            // reuses this bitmap instead of blurring, as long as it is not recycled.
            if (styleConfig != null && styleConfig.isOwnBackground() && position < puzzleViews.size()) {
                int index = styleConfig.getOrder() - 1;
                BackgroundItem item = (BackgroundItem) BackgroundRepository.getInstance(context)
                        .findByName(styleConfig.getBackgroundName());
                // A layout with its own background replaces the shared background with the
                // repository bitmap named by backgroundName. A missing name makes item null here.
                background = item.getBitmap();
                CollageIconView puzzleView = puzzleViews.get(position);
                puzzleView.setBgBitmap(background);
                int padding = (int) displayUtil.scaleDp(2);
                puzzleView.setShadowVisibility(View.VISIBLE);
            }

            // images without their own index take the next bitmap in order
            int imgIndex = 0;
            for (PuzzleImageView imageView : puzzle.getImageLayouts()) {
                DrawOptions imageExtras = imageView.getImageExtras();
                // Slot indexes are 1-based and unset ones fall back to a running counter: indexes
                // 0, 2, 0 give orders 0, 1 and 1, so the second and third slots share
                // bitmaps.get(1); fewer bitmaps than needed makes get throw.
                int order = imageExtras.getIndex() - 1;

                if (order < 0) {
                    order = imgIndex++;
                }
                Bitmap bitmap = bitmaps.get(order);

                // A vertical flip is applied before a horizontal one when both are set.
                if (imageExtras.isFlipVertical()) {
                    bitmap = ImageDecodeUtils.flipVertical(bitmap, false);
                }

                if (imageExtras.isFlipHorizontal()) {
                    bitmap = ImageDecodeUtils.flipHorizontal(bitmap, false);
                }

                imageView.setImageBitmap(bitmap, null, 1.0f, 1.0f);
                imageView.setPaddingLayout(displayUtil.scaleDp(3));
            }

            ++position;
        }
    }

    public void recycleHolder(PuzzleHolder holder) {
        FrameLayout frameLayout = (FrameLayout) holder.itemView;
        frameLayout.removeAllViews();
    }

    public void bindPuzzleHolder(PuzzleHolder holder, final int position) {
        FrameLayout frameLayout = (FrameLayout) holder.itemView;
        // The frame is emptied first because a held RecyclerView frame may still contain the
        // preview from an earlier position.
        frameLayout.removeAllViews();

        CollageIconView puzzleView = puzzleViews.get(position);
        if (position == selectedPosition) {
            puzzleView.setSelected(true);
        } else {
            puzzleView.setSelected(false);
        }

        frameLayout.addView(puzzleView);

        // The position is captured at bind time; selection is changed only if the listener calls
        // setSelectedPosition.
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionListener != null)
                    selectionListener.onPositionSelected(position);
            }
        });
    }

    public void setOnPuzzleClickListener(OnPuzzleClickListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public int getItemCount() {
        return puzzleViews.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PuzzleHolder puzzleHolder = (PuzzleHolder) holder;
        bindPuzzleHolder(puzzleHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPuzzleHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Emptying the frame releases its preview so the same view can be added to another frame.
        PuzzleHolder puzzleHolder = (PuzzleHolder) holder;
        recycleHolder(puzzleHolder);
    }

    public static class PuzzleHolder extends RecyclerView.ViewHolder {
        public PuzzleHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnPuzzleClickListener {
        public void onPositionSelected(int position);
    }
}
