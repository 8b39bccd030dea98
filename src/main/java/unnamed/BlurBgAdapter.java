/*
 * Builds a list of blurred square thumbnails, one per distinct original image URI taken from the
 * puzzle views. The constructor removes duplicate URIs, fills fifteen cache file names and starts
 * blurTask on a new thread. That task decodes, center-crops, blurs and lightens each image, saves
 * it to BitmapCache under the name at the same index, then posts to the handler so ready is set
 * and the list refreshes. While ready is false getItemCount reports zero, so binding only reads
 * cache entries the task has written. A tap reports the item's URI to the select listener and
 * moves the mask highlight; clearCache recycles holder images and deletes every cache file.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import click.collagephotomaker.R;
import click.collagephotomaker.application.CollageQuickApplication;
import click.collagephotomaker.view.CollageOperationView;

import java.util.ArrayList;
import java.util.List;

public class BlurBgAdapter
        extends RecyclerView.Adapter {

    private Context context;
    /**
     * Every holder ever created, kept so clearCache can recycle images in holders the RecyclerView
     * is no longer showing.
     */
    private List<BlurViewHolder> holders;
    /**
     * Distinct URIs in first-seen order; index i is both the adapter position and the index into
     * cacheNames.
     */
    private List<Uri> uris;

    /**
     * One cache file name per position, "bg_image_blur_cache0.jpg" through
     * "bg_image_blur_cache14.jpg".
     */
    private String[] cacheNames = new String[15];

    /**
     * Created on the thread that constructs the adapter, so completion work posted from blurTask
     * runs on that thread's Looper.
     */
    private Handler handler   = new Handler();
    /**
     * Set only inside the posted completion runnable, after every image has been saved; it gates
     * getItemCount.
     */
    private boolean ready = false;

    /**
     * Static, so the highlighted position is shared by every instance and carries over to a new
     * adapter; the static setter stores it without refreshing any row.
     */
    private static int selectedPosition;

    private CollageOperationView.LoadingListener loadListener;

    public BlurBgAdapter(Context context, List<PuzzleImageView> puzzleViews, CollageOperationView.LoadingListener loadListener) {
        this.context = context;
        holders = new ArrayList<>();
        uris = new ArrayList<>();

        for (int i = 0; i < 15; i++) {
            cacheNames[i] = "bg_image_blur_cache" + i + ".jpg";
        }

        // A null list leaves uris empty; the blur task still runs and finishes with zero items.
        if (puzzleViews != null) {
            for (PuzzleImageView puzzleImageView : puzzleViews) {
                Uri originalImageUri = puzzleImageView.getOriImageUri();
                if (originalImageUri != null) {
                    // Skip images whose URI is already in the list
                    boolean isUri = true;
                    for (Uri uri : uris) {
                        String unitStr = uri.toString();
                        // URIs are compared by string form, e.g. two puzzle views showing the same
                        // content URI yield one entry.
                        if (unitStr != null && unitStr.equals(originalImageUri.toString())) {
                            isUri = false;
                            break;
                        }
                    }
                    if (isUri) {
                        uris.add(originalImageUri);
                    }
                }
            }
        }

        // The listener is stored before the thread starts, so blurTask can call onLoadStart on it.
        setLoadingListener(loadListener);

        // blurTask is a field initializer, which runs before this constructor body, so it is
        // already non-null here.
        new Thread(blurTask).start();
    }

    /**
     * Runs on the worker thread: onLoadStart is called from there, while onLoadFinish and the
     * refresh are posted to the handler's thread.
     */
    Runnable blurTask = new Runnable() {

        @Override
        public void run() {
            if (uris != null) {

                if (loadListener != null) {
                    loadListener.onLoadStart();
                }

                Bitmap bm = null;
                Bitmap croppedBm = null;
                Bitmap blurredBm = null;
                int targetSize = 0;
                // The same value is the decode size hint and the side of the square crop, e.g. 160
                // gives 160x160 blurred images.
                if (DeviceUtils.isSmallScreen()) {
                    targetSize = 100;
                } else {
                    targetSize = 160;
                }

                for (int i = 0; i < uris.size(); i++) {

                    bm = BitmapUtils.decodeUri(context, uris.get(i), targetSize);
                    // The crop is taken before bm is recycled, since cropCenter reads from bm.
                    croppedBm = BitmapUtils.cropCenter(bm, targetSize, targetSize);
                    if (bm != null && !bm.isRecycled()) {
                        bm.recycle();
                    }
                    try {
                        // Any exception from blurring is printed and leaves blurredBm null, and
                        // that null is still handed to saveBitmap.
                        blurredBm = BitmapBlurrer.blur(croppedBm, 11, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        blurredBm = null;
                    }

                    if (blurredBm != null && ! blurredBm.isRecycled()) {
                        Canvas canvas = new Canvas(blurredBm);
                        // Alpha 51 of 255 is about 20 percent white drawn over the blur to lighten
                        // it.
                        int maskColor = Color.argb(51, 255, 255, 255);
                        canvas.drawColor(maskColor);
                    }
                    BitmapCache.saveBitmap(cacheNames[i], blurredBm);

                    // Recycled right after caching, so BitmapCache.saveBitmap has to keep its own usable
                    // copy for bindHolder to show anything.
                    if(blurredBm != null && ! blurredBm.isRecycled()) {
                        blurredBm.recycle();
                    }
                }

                // The RecyclerView must be notified on the thread that owns it, so ready and
                // notifyDataSetChanged run there rather than on the worker.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        ready = true;
                        if (loadListener != null) {
                            loadListener.onLoadFinish();
                        }
                        try {
                            // Exceptions thrown while refreshing are printed and swallowed.
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    /**
     * Inflates the item with no parent and then sets RecyclerView params so width wraps and height
     * fills the row. On small screens the root is forced to 70dp wide and the icon area to 50dp
     * square.
     */
    public BlurViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_bg_image_item, null);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);

        if (DeviceUtils.isSmallScreen()) {
            View rootView = view.findViewById(R.id.root_layout);
            ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(DensityUtils.dpToPx(context, 70f), ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.setLayoutParams(rootParams);
            rootView.setMinimumWidth(DensityUtils.dpToPx(context, 70f));

            int size = DensityUtils.dpToPx(context, 50f);
            View topRlView = view.findViewById(R.id.bg_item_top_rl);
            FrameLayout.LayoutParams topParams = new FrameLayout.LayoutParams(size, FrameLayout.LayoutParams.WRAP_CONTENT);
            topRlView.setLayoutParams(topParams);

            View bottomLayout = view.findViewById(R.id.bg_item_layout);
            RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(size, size);
            bottomLayout.setLayoutParams(bottomParams);

        }

        BlurViewHolder holder = new BlurViewHolder(view);
        holders.add(holder);
        return holder;
    }

    /**
     * Recycles the holder's old image before showing the cached bitmap for this position; labels
     * are one-based, e.g. position 0 shows "B1".
     */
    public void bindHolder(BlurViewHolder holder, int position) {
        ImageDecodeUtils.recycleImage(holder.image);
        Bitmap icon = BitmapCache.loadBitmap(cacheNames[position]);
        holder.image.setImageBitmap(icon);
        holder.nameText.setText("B" + (position + 1));

        if (position == selectedPosition) {
            holder.maskView.setVisibility(View.VISIBLE);
        } else {
            holder.maskView.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time, so the click uses the index the row had when
                // last bound.
                if (selectListener != null && uris != null) {
                    Uri uri = uris.get(position);
                    if (uri != null) {
                        selectListener.onSelected(uri);
                        // The listener is told first and the highlight moves afterward, and only
                        // when the listener is set.
                        updateSelection(position);
                    }
                }
            }
        });

        // On small screens the label's top margin is dropped to fit the shrunken item.
        if (DeviceUtils.isSmallScreen()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.nameText.getLayoutParams();
            layoutParams.topMargin = 0;
            holder.nameText.setLayoutParams(layoutParams);
        }
    }

    /**
     * Deletes all fifteen cache names whether or not each was written.
     */
    public void clearCache() {
        for (BlurViewHolder holder : holders) {
            ImageDecodeUtils.recycleImage(holder.image);
        }

        for(String cacheName : cacheNames) {
            BitmapCache.deleteBitmap(cacheName);
        }
    }

    public static void setSelectedPosition(int position) {
        selectedPosition = position;
    }


    /**
     * Rebinds the new row and then the old one, e.g. moving from 0 to 3 refreshes rows 3 and 0.
     */
    private void updateSelection(final int position) {
        int tempPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(position);
        notifyItemChanged(tempPosition);
    }

    public void setLoadingListener(CollageOperationView.LoadingListener listener) {
        this.loadListener = listener;
    }

    /**
     * Called from onViewRecycled so a row leaving the screen drops its bitmap.
     */
    public void releaseHolder(BlurViewHolder holder) {
        ImageDecodeUtils.recycleImage(holder.image);
    }

    public interface OnUriSelectedListener {
        public void onSelected(Uri uri);
    }

    private OnUriSelectedListener selectListener;
    public void setSelectListener(OnUriSelectedListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public int getItemCount() {
        // Zero until the blur task has finished and set ready.
        return ready ? uris.size() : 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindHolder((BlurViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseHolder((BlurViewHolder) holder);
    }

    public class BlurViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private View maskView;
        private TextView nameText;

        public BlurViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.bg_icon_image);
            maskView = itemView.findViewById(R.id.bg_icon_image_mask);
            nameText = (TextView) itemView.findViewById(R.id.bg_itme_name);
            nameText.setTypeface(CollageQuickApplication.logoTypeface);
        }
    }
}
