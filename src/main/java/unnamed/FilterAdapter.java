/*
 * Supplies a RecyclerView list of filter thumbnails from the FilterManager singleton and marks one
 * position as selected. onCreateViewHolder inflates an item view, shrinks it on small screens, and
 * records the holder so releaseImages can later recycle every thumbnail and release the manager.
 * onBindViewHolder loads the item's bitmap asynchronously, shows or hides its name, picks the
 * selected or normal marker, and wires a click that reports the position and then moves the
 * selection. The item count comes straight from the manager, so the manager must stay usable while
 * the list is shown.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import click.collagephotomaker.R;
import click.collagephotomaker.application.CollageQuickApplication;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter {
    private Context context;
    private FilterManager filterManager;

    /**
     * Every holder ever created is kept here, including ones RecyclerView has since discarded, so
     * releaseImages reaches all of them.
     */
    private List<FilterHolder> holders = new ArrayList<>();

    /**
     * Defaults to 0, so the first filter is drawn as selected until setSelectedPosition is called.
     */
    private int selectedPosition;
    private AdapterView.OnItemClickListener itemClickListener;

    public FilterAdapter(Context context) {
        this.context = context;
        filterManager = FilterManager.getInstance(context);
    }

    public FilterHolder createFilterHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout root's own params are dropped; the next
        // statement gives it explicit wrap-width, full-height params.
        View view = inflater.inflate(R.layout.view_filter_item, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.MATCH_PARENT));
        // On small screens the item is fixed at 70dp wide, the thumbnail frame becomes 55x61dp
        // centred, the selection bar 55x6dp at the bottom, and the name label is removed with
        // GONE.
        if (DeviceUtils.isSmallScreen()) {
            View rootLayout = view.findViewById(R.id.root_layout);
            rootLayout
                    .setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dpToPx(context, 70),
                            ViewGroup.LayoutParams.MATCH_PARENT));
            rootLayout.setMinimumWidth(DensityUtils.dpToPx(context, 70));

            View filterItemLayout = view.findViewById(R.id.filter_item_layout);
            FrameLayout.LayoutParams filterLayoutParams = new FrameLayout.LayoutParams(
                    DensityUtils.dpToPx(context, 55), DensityUtils.dpToPx(context, 61));
            filterLayoutParams.gravity = Gravity.CENTER;
            filterItemLayout.setLayoutParams(filterLayoutParams);

            View selectedItemLayout = view.findViewById(R.id.selected_item_layout);
            LinearLayout.LayoutParams selectedLayoutParams = new LinearLayout.LayoutParams(
                    DensityUtils.dpToPx(context, 55), DensityUtils.dpToPx(context, 6));
            selectedLayoutParams.gravity = Gravity.BOTTOM;
            selectedItemLayout.setLayoutParams(selectedLayoutParams);

            view.findViewById(R.id.filter_item_name_text).setVisibility(View.GONE);
        }
        FilterHolder filterHolder = new FilterHolder(view);
        holders.add(filterHolder);
        return filterHolder;
    }

    /**
     * Recycles the image of every recorded holder, then releases the shared filter manager if one
     * was obtained.
     */
    public void releaseImages() {
        for (FilterHolder holder : holders) {
            ImageDecodeUtils.recycleImage(holder.image);
        }
        if (filterManager != null) {
            filterManager.release();
        }
    }

    /**
     * Both the new and the previous position are refreshed so the marker moves; if they are the
     * same, that item is simply notified twice.
     */
    public void setSelectedPosition(int selectedPosition) {
        int previousPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        notifyItemChanged(selectedPosition);
        notifyItemChanged(previousPosition);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void bindFilterHolder(final FilterHolder holder, final int position) {
        // The cast requires getItem to return a FilterItem for every position below getCount.
        FilterItem item = (FilterItem) filterManager.getItem(position);

        item.loadBitmap(new BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                // A null or already recycled bitmap, such as one freed by releaseImages, is
                // ignored and the view keeps its current image.
                if (bitmap != null && !bitmap.isRecycled()) {
                    holder.image.setImageBitmap(bitmap);
                }
            }
        });

        if (item.hasName()) {
            holder.nameText.setText(item.getName());
            holder.nameText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so items with and without a name
            // line up.
            holder.nameText.setVisibility(View.INVISIBLE);
        }

        if (position == selectedPosition) {
            holder.selectedIcon.setImageResource(R.drawable.filter_selected);
        } else {
            holder.selectedIcon.setImageResource(R.drawable.filter_normal);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection moves only when a click listener is registered; the listener is
                // told first, with null parent and view and an id of 0, and receives the position
                // captured at bind time.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(null, null, position, 0);
                    setSelectedPosition(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return filterManager.getCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FilterHolder filterHolder = (FilterHolder) holder;
        bindFilterHolder(filterHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFilterHolder(parent, viewType);
    }

    public class FilterHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView nameText;
        private ImageView selectedIcon;

        public FilterHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.list_item_image);
            this.nameText = (TextView) itemView.findViewById(R.id.filter_item_name_text);
            this.selectedIcon = (ImageView) itemView.findViewById(R.id.img_select);

            // Every name label uses the application's shared logo typeface.
            nameText.setTypeface(CollageQuickApplication.logoTypeface);
        }
    }
}
