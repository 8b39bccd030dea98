/*
 * Feeds a StaggeredGridLayoutManager with a full-width header row at adapter position 0 followed
 * by one image tile per magazine template from MagazineCatalog, so adapter position p maps to
 * catalog index p - 1. Tiles are sized from half the screen width and each bitmap's aspect ratio.
 * A tap reports the catalog index to the item click listener, and attaching a tile to the window
 * reports its template to the selection listener. Created holders are recorded so releaseImages
 * can recycle their images.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import click.collagephotomaker.R;

import java.util.ArrayList;
import java.util.List;

public class MagazineAdapter extends RecyclerView.Adapter {
    private Context context;
    private MagazineCatalog magazines;

    /**
     * Holds every holder created, header included; header holders never get an image view, so
     * their image stays null.
     */
    private List<MagazineHolder> holders = new ArrayList<>();

    private OnMagazineSelectedListener listener;
    private AdapterView.OnItemClickListener itemClickListener;

    public MagazineAdapter(Context context) {
        this.magazines = MagazineCatalog.getInstance(context);
        this.context = context;
    }

    public MagazineHolder createHolder(ViewGroup parent, int viewType) {
        View v = View.inflate(context, R.layout.item_select_magzine, null);
        MagazineHolder holder = new MagazineHolder(v);
        holders.add(holder);
        // Only tile rows, view type 1, look up their ImageView.
        if (viewType == 1) {
            holder.image = (ImageView) v.findViewById(R.id.select_magzine_img);
        }
        return holder;
    }

    public void releaseImages() {
        for (MagazineHolder holder : holders) {
            ImageDecodeUtils.recycleImage(holder.image);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void onHolderAttached(MagazineHolder holder) {
        // The base class hook is called here because onViewAttachedToWindow below is redirected to
        // this method; for the header row magazineItem is null, so the listener receives null.
        super.onViewAttachedToWindow(holder);
        if (listener != null) {
            listener.onMagazineSelected(holder.magazineItem);
        }
    }

    public void bindHolder(final MagazineHolder holder, final int position) {

        // The header is 45dp tall and marked full-span so it crosses every column of the grid.
        if (holder.getItemViewType() == 0) {
            // header row spanning all columns
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dpToPx(context, 45));
            layoutParams.setFullSpan(true);
            holder.itemView.setLayoutParams(layoutParams);
        } else {

            int paddingLayout = 5;
            int leftRightPadding = DensityUtils.dpToPx(context, 8);
            int topBotPadding = DensityUtils.dpToPx(context, paddingLayout);

            // The holder's previous image is recycled before the new bitmap is set, since holders
            // are reused across positions.
            ImageDecodeUtils.recycleImage(holder.image);

            TemplateItem magazineItem = magazines.getMagazine(position - 1);
            Bitmap bitmap = magazineItem.getBitmap();
            holder.image.setImageBitmap(bitmap);
            holder.image.setPadding(leftRightPadding, topBotPadding, leftRightPadding, topBotPadding);

            // Worked example at a density where 8dp is 16px and 5dp is 10px: on a 1080px screen
            // width2 = 540 - 16 = 524; for a 400x600 bitmap the ratio is 0.667, height = (524 -
            // 32) / 0.667 ≈ 738, and the tile is 524 by 758 pixels after adding both paddings.
            int width2 = DensityUtils.getScreenWidth(context) / 2 - leftRightPadding;
            float aspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            int height = (int) (((float) width2 - (float) (leftRightPadding * 2)) / aspectRatio);
            holder.itemView.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(width2, height + 2 * topBotPadding));
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Reports the catalog index, not the adapter position, so the first tile
                        // at position 1 arrives as 0.
                        itemClickListener.onItemClick(null, null, position - 1, 0);
                    }
                }
            });

            holder.magazineItem = magazineItem;
        }
    }

    public void setOnMagazineSelectedListener(OnMagazineSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty catalog still yields a count of 1.
        return magazines.getCount() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header type 0; every other position is tile type 1.
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MagazineHolder magazineHolder = (MagazineHolder) holder;
        bindHolder(magazineHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        MagazineHolder magazineHolder = (MagazineHolder) holder;
        onHolderAttached(magazineHolder);
    }

    public interface OnMagazineSelectedListener {
        public void onMagazineSelected(TemplateItem magazineItem);
    }

    public class MagazineHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public TemplateItem magazineItem;

        public MagazineHolder(View itemView) {
            super(itemView);
        }
    }
}
