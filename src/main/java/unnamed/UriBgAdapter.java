/*
 * Shows one item per URI in the given list, each wrapped in a UriBackground built in the
 * constructor with the context. items and uris are indexed by the same position, with the count
 * taken from uris. Binding shows the item's bitmap, a one-based "B" label and the mask on the
 * selected position; a click reports the view and position to the listener and then moves the
 * selection, which is static and so shared by every instance.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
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

import java.util.ArrayList;
import java.util.List;

public class UriBgAdapter
        extends RecyclerView.Adapter {

    private Context context;
    private List<UriViewHolder> holders;

    /**
     * Built once in the constructor, one wrapper per URI, in the same order as uris.
     */
    private List<UriBackground> items = new ArrayList<>();
    private List<Uri> uris;

    /**
     * Static, so setSelectedPosition writes a value shared by all instances even though it goes
     * through this.
     */
    private static int selectedPosition;

    public UriBgAdapter(Context context, List<Uri> uris) {
        this.context = context;
        this.uris = uris;
        holders = new ArrayList<>();
        // uris must be non-null, since it is iterated here.
        for (Uri uri : uris) {
            UriBackground uriBg = new UriBackground();
            uriBg.setContext(context);
            uriBg.setUri(uri);
            items.add(uriBg);
        }
    }

    public UriViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the attach flag has no effect, and unlike the other adapters no
        // RecyclerView params are set here, so the RecyclerView supplies defaults when it adds the
        // item.
        View view = inflater.inflate(R.layout.view_bg_image_item, null, true);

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

        UriViewHolder holder = new UriViewHolder(view);
        holders.add(holder);
        return holder;
    }

    /**
     * Recycles the image in every holder this adapter has created.
     */
    public void recycleAll() {
        for (UriViewHolder holder : holders) {
            ImageDecodeUtils.recycleImage(holder.image);
        }
    }

    /**
     * Rebinds the new row and then the old one; -1 is stored without refreshing, so the old
     * highlight stays until that row rebinds.
     */
    public void setSelectedPosition(int selectedPosition) {
        int tempPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition);
            notifyItemChanged(tempPosition);
        }
    }

    private OnUriClickListener itemClickListener;
    public void setItemClickListener(OnUriClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static void noop(int i) {}

    /**
     * The bitmap comes from the UriBackground at this position; the holder's previous image is not
     * recycled first.
     */
    public void bindHolder(final UriViewHolder holder, final int position) {
        UriBackground item = items.get(position);
        holder.image.setImageBitmap(item.getBitmap());
        // One-based label, e.g. position 2 shows "B3".
        holder.nameText.setText("B" + (position + 1));

        if (position == selectedPosition) {
            holder.maskView.setVisibility(View.VISIBLE);
        } else {
            holder.maskView.setVisibility(View.INVISIBLE);
        }

        // The tag lets the listener read the UriBackground back from the view.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection moves only when a listener is set, and only after it has been
                // called.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder.itemView, position);
                    setSelectedPosition(position);
                }
            }
        });

        if (DeviceUtils.isSmallScreen()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.nameText.getLayoutParams();
            layoutParams.topMargin = 0;
            holder.nameText.setLayoutParams(layoutParams);
        }
    }

    public interface OnUriClickListener {
        public void onItemClick(View view,int position);
    }

    @Override
    public int getItemCount() {
        // Counts the list passed in, which items mirrors as built in the constructor.
        return uris.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindHolder((UriViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class UriViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private View maskView;
        private TextView nameText;

        public UriViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.bg_icon_image);
            maskView = itemView.findViewById(R.id.bg_icon_image_mask);
            nameText = (TextView) itemView.findViewById(R.id.bg_itme_name);
            nameText.setTypeface(CollageQuickApplication.logoTypeface);
        }
    }
}
