/*
 * RecyclerView adapter that lists the shapes from ShapeRepository as cells 80 dp wide, each
 * showing the item's bitmap and a selection mark. One position is selected at a time, starting at
 * 0. A tap reports to the listener, then moves the mark and rebinds only the old and new cells.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import click.collagephotomaker.R;

public class ShapeAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Starts at 0, so the first shape is marked before any tap.
     */
    private int selectedPosition = 0;
    private OnShapeClickListener listener;
    private ShapeRepository shapeRepository;

    public ShapeAdapter(Context context) {
        this.context = context;
        this.shapeRepository = ShapeRepository.getInstance(context);
    }

    public interface OnShapeClickListener {
        void onShapeClick(View view, int position);
    }

    class ShapeViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ImageView selectIcon;

        public ShapeViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img_res);
            selectIcon = (ImageView) itemView.findViewById(R.id.img_select);
        }
    }

    public ShapeViewHolder createItemView(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout params of the XML root are dropped; they are
        // set explicitly on the next line.
        View view = inflater.inflate(R.layout.item_shape, null, true);
        view.setLayoutParams(new RecyclerView.LayoutParams(DensityUtils.dpToPx(context, 80), ViewGroup.LayoutParams.MATCH_PARENT));
        ShapeViewHolder viewHolder = new ShapeViewHolder(view);
        return viewHolder;
    }

    public void setSelectedPosition(int position) {
        int lastSelectPosition = selectedPosition;
        selectedPosition = position;
        // Only the previously selected row and the new one are rebound.
        notifyItemChanged(lastSelectPosition);
        notifyItemChanged(selectedPosition);
    }

    public void setOnShapeClickListener(OnShapeClickListener listener) {
        this.listener = listener;
    }

    public void bindShape(final ShapeViewHolder holder, final int position) {
        final BaseItem shape = shapeRepository.getItem(position);
        holder.image.setImageBitmap(shape.getBitmap());
        holder.selectIcon.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        // The view's tag carries the shape item bound to it.
        holder.itemView.setTag(shape);

        // A listener must be set before the first tap, because it is called without a null check.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the selection moves, so during the callback
                // selectedPosition still holds the previous position.
                listener.onShapeClick(holder.itemView, position);
                setSelectedPosition(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return shapeRepository.getCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindShape((ShapeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }
}
