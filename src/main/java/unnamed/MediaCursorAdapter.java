/*
 * Binds a gallery cursor to grid cells, each showing a thumbnail for the row's image or video URI.
 * newView inflates a cell, tags it with a MediaHolder and records the holder; bindView resolves
 * the URI by mediaType, returns early when the holder already shows that URI, otherwise clears or
 * recycles the old bitmap depending on whether AppSettings reports scrolling, and starts an
 * asynchronous load. The load callback applies a result only if the holder still points at the
 * same URI. releaseViews recycles every recorded thumbnail and forgets the holders.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import click.collagephotomaker.R;
import click.collagephotomaker.collage.lib.view.image.IgnoreRecycleImageView;

import java.util.ArrayList;
import java.util.List;


public class MediaCursorAdapter extends CursorAdapter implements AbsListView.RecyclerListener {
    private int mediaType;
    private AppSettings imageLoader;

    private RelativeLayout.LayoutParams thumbnailParams;
    private AbsListView.LayoutParams itemParams;
    /**
     * Every holder created by newView, kept so releaseViews can recycle each thumbnail.
     */
    private List<MediaHolder> holders;

    private List<IgnoreRecycleImageView> pickerViews = new ArrayList<>();
    private Handler handler = new Handler();

    private int thumbnailSize = 0;
    private int columns = 0;
    private MediaOptions options;

    private List<SelectedMedia> mediaItems;

    public MediaCursorAdapter(Context context, Cursor c, int flags, int mediaType, int columns, MediaOptions options) {
        this(context, c, flags, null, mediaType, columns, options);
    }

    public MediaCursorAdapter(Context context, Cursor c, int flags, List<SelectedMedia> mediaItems, int mediaType, int columns, MediaOptions options) {
        super(context, c, flags);

        this.mediaType = mediaType;
        this.options = options;

        // Cells are a square a quarter of the screen width whatever the column count, for example
        // 270px on a 1080px-wide screen.
        final int size = DensityUtils.getScreenWidth(context) / 4;
        thumbnailParams = new RelativeLayout.LayoutParams(size, size);

        this.columns = columns;
        itemParams = new AbsListView.LayoutParams(size, size);

        imageLoader = AppSettings.getInstance();
        holders = new ArrayList<>();
    }

    public int getColumns() {
        return columns;
    }

    public void releaseViews() {
        pickerViews.clear();
        for (MediaHolder holder : holders) {
            ImageDecodeUtils.recycleImage(holder.thumbnail);
        }
        // After clearing, holders of views still on screen are no longer tracked, so a later
        // releaseViews skips them.
        holders.clear();
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setItems(List<SelectedMedia> items) {
        this.mediaItems = items;
        notifyDataSetChanged();
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final MediaHolder holder = (MediaHolder) view.getTag();

        final Uri uri;
        // mediaType 1 reads the row as an image; any other value reads it as a video.
        if (mediaType == 1) {
            uri = MediaUtils.getImageUri(cursor);
        } else {
            uri = MediaUtils.getVideoUri(cursor);
        }

        // Rebinding the URI a holder already shows, while its bitmap is still present, returns
        // early and avoids a reload.
        if (uri.equals(holder.uri) && holder.thumbnail.hasBitmap()) {
            return;
        }

        // While scrolling the old bitmap is only detached; otherwise it is recycled.
        if (imageLoader.isScrolling()) {
            holder.thumbnail.setImageBitmap(null);
        } else {
            ImageDecodeUtils.recycleImage(holder.thumbnail);
        }
        holder.uri = uri;

        final boolean loaded = imageLoader.loadImage(context, uri, new BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                // The holder may have been rebound to another URI before the load finished, so
                // stale results are dropped; a null or recycled bitmap shows the failure drawable
                // instead.
                if (holder.uri != null && holder.uri.equals(uri)) {
                    if (bitmap == null || bitmap.isRecycled()) {
                        holder.thumbnail.setImageResource(R.drawable.img_pic_fail);
                    } else {
                        holder.thumbnail.setImageBitmap(bitmap);
                    }
                }
            }
        });

        // A true result from loadImage triggers a refresh of the whole adapter.
        if (loaded) {
            notifyDataSetChanged();
        }
    }

    public void setThumbnailSize(int size) {
        // Only a changed size updates the shared square params and refreshes the adapter;
        // repeating the same size does nothing.
        if (size != this.thumbnailSize) {
            this.thumbnailSize = size;
            thumbnailParams.height = thumbnailParams.width = size;
            notifyDataSetChanged();
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        MediaHolder holder = new MediaHolder();
        View view = View.inflate(mContext, R.layout.item_gallery_media, null);
        // Padding is 4 raw pixels, not dp.
        view.setPadding(4, 4, 4, 4);
        holder.thumbnail = (IgnoreRecycleImageView) view.findViewById(R.id.thumbnail);
        holder.selectedLayout = (FrameLayout) view.findViewById(R.id.layout_selected);
        holder.selectedNumText = (TextView) view.findViewById(R.id.num_selected);
        // One params object is given to both the thumbnail and the selection overlay, so both fill
        // the cell.
        RelativeLayout.LayoutParams fullLayParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        holder.thumbnail.setLayoutParams(fullLayParams);
        holder.selectedLayout.setLayoutParams(fullLayParams);
        view.setLayoutParams(itemParams);
        view.setTag(holder);
        holders.add(holder);
        return view;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        IgnoreRecycleImageView pickerImageView = (IgnoreRecycleImageView) view.findViewById(R.id.thumbnail);
        // Called through AbsListView.RecyclerListener when a cell goes to the scrap heap.
        pickerViews.remove(pickerImageView);
    }

    public class MediaHolder {
        Uri uri;
        IgnoreRecycleImageView thumbnail;
        FrameLayout selectedLayout;
        TextView selectedNumText;
    }
}
