/*
 * Shows a RecyclerView row of menu icons taken from a BannerProvider and marks one selected
 * position with an overlay icon. Binding decodes each icon bitmap again and hands the holder's
 * icon view to ImageDecodeUtils.recycleImage first. A click reports the position to the listener
 * and then moves the selection mark. Every holder created is kept, so recycleImages can pass all
 * icon views to ImageDecodeUtils.recycleImage at once.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import click.collagephotomaker.R;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<MenuViewHolder> holders = new ArrayList<MenuViewHolder>();
    private BannerProvider menuSource;
    private OnMenuItemClickListener listener;
    private int selectedPosition = 1;

    public MenuAdapter(Context context, boolean isPro) {
        this.context = context;
        menuSource = new BannerProvider(context, isPro, true);
        // The starting selection moves down one slot when history is non-empty and one more for a
        // pro user: pro with history gives 2, neither gives 0.
        if (HistoryManager.getInstance(context).loadHistory().size() > 0) {
            if (isPro) {
                selectedPosition = 2;
            } else {
                selectedPosition = 1;
            }
        } else {
            if (isPro) {
                selectedPosition = 1;
            } else {
                selectedPosition = 0;
            }
        }
    }

    /**
     * The position argument is the view type passed by onCreateViewHolder and is not used.
     */
    public MenuViewHolder createHolder(ViewGroup parent, int position) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_menu_ite,
                null, true);
        MenuViewHolder holder = new MenuViewHolder(view);
        holders.add(holder);
        return holder;
    }

    public void recycleImages() {
        for (MenuViewHolder holder : holders) {
            ImageDecodeUtils.recycleImage(holder.menuIcon);
        }
    }

    /**
     * Both the old and the new row are rebound, so the old row hides its mark and the new row
     * shows it.
     */
    public void setSelectedPosition(int value) {
        int temp = selectedPosition;
        selectedPosition = value;
        notifyItemChanged(temp);
        notifyItemChanged(selectedPosition);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public void bindHolder(final MenuViewHolder holder, final int position) {
        // A reused holder's icon view goes to ImageDecodeUtils.recycleImage before the bitmap for
        // the new position is decoded and set.
        ImageDecodeUtils.recycleImage(holder.menuIcon);
        BannerItem item = (BannerItem) menuSource.getItem(position);
        Bitmap bitmap = item.decodeBitmap();
        holder.menuIcon.setImageBitmap(bitmap);
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View view) {
                                                   // The position captured at bind time goes to the
                                                   // listener first, and only then becomes the selected
                                                   // position.
                                                   if (listener != null) {
                                                       listener.onMenuItemClick(holder.itemView, position);
                                                   }
                                                   setSelectedPosition(position);
                                               }
                                           }
        );
        // INVISIBLE rather than GONE keeps the item's layout the same whether or not it is
        // selected.
        if (selectedPosition == position) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.INVISIBLE);
        }

    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return menuSource.getCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MenuViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {
        private ImageView menuIcon;
        private ImageView selectedIcon;

        public MenuViewHolder(View item) {
            super(item);
            menuIcon = (ImageView) item.findViewById(R.id.menu_item);
            selectedIcon = (ImageView) item.findViewById(R.id.menu_item_selected);
        }
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(View view, int index);
    }
}
