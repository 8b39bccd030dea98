/*
 * Lists the backgrounds of one BackgroundKind from the shared BackgroundRepository, which supplies
 * both the count and each item at bind time. Each row shows the item's bitmap and a label and,
 * when it is the selected position, a mask shape. A click is forwarded to an
 * AdapterView.OnItemClickListener carrying only the position, and then the highlight moves.
 * recycleAll and releaseHolder recycle the images held by rows.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import click.collagephotomaker.R;
import click.collagephotomaker.application.CollageQuickApplication;

import java.util.ArrayList;
import java.util.List;

public class ColorBgAdapter
        extends RecyclerView.Adapter {

    private Context context;
    /**
     * All holders ever created, so recycleAll can reach rows no longer on screen.
     */
    private List<ColorViewHolder> holders;
    /**
     * Starts at 0; the public setter stores a value without refreshing any row, so the caller must
     * notify.
     */
    private int selectedPosition;
    private BackgroundRepository repository;
    /**
     * The COLOR default is replaced by the constructor argument.
     */
    private BackgroundKind type = BackgroundKind.COLOR;

    public ColorBgAdapter(Context context, BackgroundKind backgroundKind) {
        this.context = context;
        repository = BackgroundRepository.getInstance(context);
        holders = new ArrayList<>();
        type = backgroundKind;
    }

    public ColorViewHolder createHolder(ViewGroup parent, int viewType) {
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

        ColorViewHolder holder = new ColorViewHolder(view);
        holders.add(holder);
        return holder;
    }

    /**
     * Recycles the image in every holder this adapter has created.
     */
    public void recycleAll() {
        for (ColorViewHolder holder : holders) {
            ImageDecodeUtils.recycleImage(holder.image);
        }
    }

    /**
     * Refreshes the new row and then the old one. A position of -1 is stored without refreshing
     * anything, so the previous highlight stays until that row is next bound.
     */
    private void updateSelection(int position) {
        int tempPosition = selectedPosition;
        selectedPosition = position;

        if (position != -1) {
            notifyItemChanged(position);
            notifyItemChanged(tempPosition);
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    private AdapterView.OnItemClickListener itemClickListener;
    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void releaseHolder(ColorViewHolder holder) {
        ImageDecodeUtils.recycleImage(holder.image);
    }

    public void bindHolder(ColorViewHolder holder, final int position) {
        // The repository item is cast to BackgroundItem; its position is counted within the
        // adapter's kind.
        BackgroundItem backgroundItem = (BackgroundItem) repository.itemAt(position, type);
        holder.image.setImageBitmap(backgroundItem.getBitmap());
        // Color entries show their title and other kinds show their name.
        if (backgroundItem.getType() == BackgroundKind.COLOR) {
            holder.nameText.setText(backgroundItem.getTitle());
        } else {
            holder.nameText.setText(backgroundItem.getName());
        }

        if (position == selectedPosition) {
            // Within the COLOR list, position 2 uses the white mask shape when selected; every
            // other selected row uses the default shape.
            if (selectedPosition == 2 && type == BackgroundKind.COLOR) {
                holder.maskView.setBackgroundResource(R.drawable.icon_collage_mask_shape_white);
                holder.maskView.setVisibility(View.VISIBLE);
            } else {
                holder.maskView.setBackgroundResource(R.drawable.icon_collage_mask_shape);
                holder.maskView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.maskView.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Parent and view are passed as null and the id as 0, so the listener can use
                    // only the position. The highlight moves only when a listener is set.
                    itemClickListener.onItemClick(null, null, position, 0);
                    updateSelection(position);
                }
            }
        });

        if (DeviceUtils.isSmallScreen()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.nameText.getLayoutParams();
            layoutParams.topMargin = 0;
            holder.nameText.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getItemCount() {
        // Asked of the repository each time, so the count follows whatever it currently holds for
        // this kind.
        return repository.countOf(type);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindHolder((ColorViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseHolder((ColorViewHolder) holder);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private View maskView;
        private TextView nameText;

        public ColorViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.bg_icon_image);
            maskView = itemView.findViewById(R.id.bg_icon_image_mask);
            nameText = (TextView) itemView.findViewById(R.id.bg_itme_name);
            nameText.setTypeface(CollageQuickApplication.logoTypeface);
        }
    }
}
