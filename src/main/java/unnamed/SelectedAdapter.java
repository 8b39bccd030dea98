/*
 * Lists the chosen URIs as a RecyclerView strip of thumbnails, each with a delete icon that
 * reports its position to the item click listener. The uris list belongs to the caller and is read
 * live; insertItem and removeItem only notify RecyclerView, so the list must already be changed
 * when they are called. Binding clears or recycles the old thumbnail depending on whether
 * AppSettings reports scrolling, then loads the URI asynchronously. On small screens items get
 * fixed, smaller sizes.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import click.collagephotomaker.R;
import click.collagephotomaker.collage.lib.view.image.IgnoreRecycleImageView;

import java.util.ArrayList;
import java.util.List;

public class SelectedAdapter extends RecyclerView.Adapter {
    private Context context;
    private AppSettings imageLoader;
    /**
     * Shared with the caller, and getItemCount reads its size on every call.
     */
    private List<Uri> uris;
    private List<SelectedHolder> holders = new ArrayList<>();

    private AdapterView.OnItemClickListener itemClickListener;

    public SelectedAdapter(Context context, List<Uri> uris) {
        this.context = context;
        this.imageLoader = AppSettings.getInstance();
        this.uris = uris;
    }

    public SelectedHolder createSelectedHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_gallery_selected_item, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.MATCH_PARENT));
        // On small screens the root is 70dp wide, the frame a 65dp square pinned to the centre
        // right, and the thumbnail 55dp square.
        if (DeviceUtils.isSmallScreen()) {
            View rootLayout = view.findViewById(R.id.root_layout);
            rootLayout
                    .setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dpToPx(context, 70),
                            ViewGroup.LayoutParams.MATCH_PARENT));
            rootLayout.setMinimumWidth(DensityUtils.dpToPx(context, 70));

            int itemLayoutSize = DensityUtils.dpToPx(context, 65);
            int itemSize = DensityUtils.dpToPx(context, 55);

            View bgItemLayout = view.findViewById(R.id.bg_item_layout);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemLayoutSize, itemLayoutSize);
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            bgItemLayout.setLayoutParams(params);

            View bgIconImage = view.findViewById(R.id.bg_icon_image);
            // The icon's inflated params are reused with only width and height overwritten, so its
            // other layout attributes stay as inflated.
            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) bgIconImage.getLayoutParams();
            params2.width = itemSize;
            params2.height = itemSize;
            bgIconImage.setLayoutParams(params2);
        }
        SelectedHolder selectedHolder = new SelectedHolder(view);
        holders.add(selectedHolder);
        return selectedHolder;
    }

    /**
     * The caller must have inserted into uris already, since this only notifies.
     */
    public void insertItem(int position) {
        notifyItemInserted(position);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Nothing is released on recycling; the thumbnail stays until the holder is bound again.
     */
    public void recycleHolder(SelectedHolder holder) {
    }

    public void bindSelectedHolder(final SelectedHolder holder, final int position) {
        // A null entry skips binding entirely, so the holder keeps its previous image and delete
        // handler.
        if (uris.get(position) == null) {
            return;
        }

        // While scrolling the old bitmap is only detached; otherwise it is recycled before the new
        // load starts.
        if (imageLoader.isScrolling()) {
            holder.image.setImageBitmap(null);
        } else {
            ImageDecodeUtils.recycleImage(holder.image);
        }
        imageLoader.loadImage(context, uris.get(position), new BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                // Null or recycled results are ignored, leaving the view as cleared above.
                if (bitmap != null && !bitmap.isRecycled()) {
                    holder.image.setImageBitmap(bitmap);
                }
            }
        }, 80);

        // The delete icon is optional, since findViewById returns null when the layout lacks it.
        if (holder.deleteIcon != null) {
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Reports the position captured at bind time, with null parent and view
                        // and an id of 0.
                        itemClickListener.onItemClick(null, null, position, 0);
                    }
                }
            });
        }
    }

    public void removeItem(int position) {
        // After the caller removes an entry, rebinding from that position onward refreshes the
        // positions captured by the following delete handlers; removing index 1 of 4 rebinds from
        // 1 with a count equal to the new size, 3.
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, uris.size());
    }

    @Override
    public int getItemCount() {
        return uris.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectedHolder selectedHolder = (SelectedHolder) holder;
        bindSelectedHolder(selectedHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSelectedHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        SelectedHolder selectedHolder = (SelectedHolder) holder;
        recycleHolder(selectedHolder);
    }

    public class SelectedHolder extends RecyclerView.ViewHolder {
        private IgnoreRecycleImageView image;
        private ImageView deleteIcon;

        public SelectedHolder(View itemView) {
            super(itemView);
            this.image = (IgnoreRecycleImageView) itemView.findViewById(R.id.bg_icon_image);
            this.deleteIcon = (ImageView) itemView.findViewById(R.id.item_delete);
        }
    }
}
