/*
 * Shows the thumbnails held by the shared ThumbRepository, with the mask highlight on the selected
 * position. Selection starts at 1 and moves through setSelectedPosition, which rebinds both the
 * new and the old row. A click first moves the selection and then reports the item view and
 * position to the select listener. Each row's view carries its ThumbItem as a tag, and a rebind
 * recycles the previous image before showing the new one.
 */
package unnamed;

import android.content.Context;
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

public class ThumbBgAdapter
        extends RecyclerView.Adapter {

    private Context context;
    /**
     * Every holder ever created; nothing here reads it back.
     */
    private List<ThumbViewHolder> holders;
    /**
     * Starts at 1, so the second thumbnail is highlighted before any click.
     */
    private int selectedPosition = 1;
    private ThumbRepository repository;

    public ThumbBgAdapter(Context context) {
        this.context = context;
        holders = new ArrayList<>();
        repository = ThumbRepository.getInstance(context);
    }

    public ThumbViewHolder createHolder(ViewGroup parent, int viewType) {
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

        ThumbViewHolder holder = new ThumbViewHolder(view);
        holders.add(holder);
        return holder;
    }

    /**
     * Rebinds the new row and then the old, e.g. moving from 1 to 4 refreshes rows 4 and 1;
     * choosing the current row rebinds it twice.
     */
    public void setSelectedPosition(int selectedPosition) {
        int tempPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        notifyItemChanged(selectedPosition);
        notifyItemChanged(tempPosition);
    }

    public void bindHolder(final ThumbViewHolder holder, final int position) {
        // The previous bitmap in this holder is recycled before the new one is set.
        ImageDecodeUtils.recycleImage(holder.image);
        // The repository item is cast to ThumbItem.
        ThumbItem thumbItem = (ThumbItem) repository.getItem(position);
        holder.image.setImageBitmap(thumbItem.getBitmap());
        holder.nameText.setText(thumbItem.getName());

        if (position == selectedPosition) {
            holder.maskView.setVisibility(View.VISIBLE);
        } else {
            holder.maskView.setVisibility(View.INVISIBLE);
        }

        if (DeviceUtils.isSmallScreen()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.nameText.getLayoutParams();
            layoutParams.topMargin = 0;
            holder.nameText.setLayoutParams(layoutParams);
        }

        // The tag lets the listener read the ThumbItem back from the view it receives.
        holder.itemView.setTag(thumbItem);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection moves before the listener is called and whether or not a listener is
                // set.
                ThumbBgAdapter.this.setSelectedPosition(position);
                if (selectListener != null) {
                    selectListener.onItemClick(holder.itemView, position);
                }
            }
        });
    }

    private OnThumbClickListener selectListener;
    public void setSelectListener(OnThumbClickListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface OnThumbClickListener {
        public void onItemClick(View view, int position);
    }

    @Override
    public int getItemCount() {
        // Taken from the repository on every call.
        return repository.getCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindHolder((ThumbViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class ThumbViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private View maskView;
        private TextView nameText;

        public ThumbViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.bg_icon_image);
            maskView = itemView.findViewById(R.id.bg_icon_image_mask);
            nameText = (TextView) itemView.findViewById(R.id.bg_itme_name);
            nameText.setTypeface(CollageQuickApplication.logoTypeface);
        }
    }
}
