/*
 * Adapter for a grid of sticker thumbnails from a StickerListProvider built for one category, with
 * a selection mark per cell and a delete button shown in select mode. Marks live in a fixed grid
 * of flags indexed by selectedIndex and position; toggleSelection flips them and getView reads
 * them. updateSource swaps the provider and refreshes the grid. Every holder made in getView is
 * kept, so recycleImages can pass all thumbnail views to ImageDecodeUtils.recycleImage.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import click.collagephotomaker.R;

import java.util.ArrayList;
import java.util.List;

public class TemplateGridAdapter extends ArrayAdapter {

    public interface OnPhotoClickListener {
        void onPhotoClick(StickerTexture stickerItem);
    }

    private Context context;
    private GridViewHolder currentHolder;
    private List<GridViewHolder> holders = new ArrayList<GridViewHolder>();
    private StickerListProvider templateSource;
    private boolean selectMode;
    private OnPhotoClickListener photoClickListener;
    private StickerCategory layoutType;
    private boolean[][] selectedGrid;
    /**
     * Row of selectedGrid in use; it starts at 1 when history is non-empty, else at 0.
     */
    private int selectedIndex;

    public TemplateGridAdapter(Context context, StickerCategory ln) {
        super(context, 0);
        this.context = context;
        layoutType = ln;
        if (HistoryManager.getInstance(context).loadHistory().size() > 0) {
            selectedIndex = 1;
        } else {
            selectedIndex = 0;
        }
        updateSource(selectedIndex, layoutType);
        initSelection();
    }

    private void initSelection() {
        // 25 rows of 150 cells, so a row index must be below 25 and a position below 150.
        selectedGrid = new boolean[25][150];
        for (int i = 0; i < 25; i++) {
            for (int j = 0; j < 150; j++) {
                selectedGrid[i][j] = false;
            }
        }
    }

    public StickerListProvider getSource() {
        return templateSource != null ? templateSource : null;
    }

    public StickerTexture getPhoto(int position) {
        return (StickerTexture) templateSource.getItem(position);
    }

    public void recycleImages() {
        for (GridViewHolder holder : holders) {
            ImageDecodeUtils.recycleImage(holder.iconView);
        }
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        photoClickListener = listener;
    }

    /**
     * Ignored for negative rows and while select mode is on; otherwise flips one mark, makes that
     * row current and redraws the grid.
     */
    public void toggleSelection(int value, int index) {
        if (value < 0) {
            return;
        }
        if (!selectMode) {
            selectedGrid[value][index] = !selectedGrid[value][index];
            selectedIndex = value;
            notifyDataSetChanged();
        }
    }

    /**
     * A negative value leaves the provider and category unchanged but still refreshes the grid;
     * otherwise a new provider is built for the given category.
     */
    public void updateSource(int value, StickerCategory type) {
        if (value >= 0) {
            layoutType = type;
            if (selectedIndex != value) {
                selectedIndex = value;
            }
            templateSource = new StickerListProvider(context, type);
        }
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean value) {
        selectMode = value;
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    @Override
    public int getCount() {
        return templateSource.getCount();
    }

    class GridViewHolder {
        private ImageView iconView;
        private ImageView selectedView;
        private ImageView deleteView;

        public GridViewHolder(View view) {
            iconView = (ImageView) view.findViewById(R.id.item_icon);
            selectedView = (ImageView) view.findViewById(R.id.item_selected);
            deleteView = (ImageView) view.findViewById(R.id.item_delete);
        }
    }

    @Override
    public Object getItem(final int position) {
        return getPhoto(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The NEWYEAR category uses the larger item layout; the choice is made only when a
            // view is first inflated, so a reused view keeps its layout.
            convertView = inflater.inflate(layoutType != StickerCategory.NEWYEAR ? R.layout.layout_grid_item : R.layout.layout_item_big, null, true);
        }

        // A fresh holder is made and kept on every call, reused views included, so holders grows
        // with each bind.
        currentHolder = new GridViewHolder(convertView);
        holders.add(currentHolder);
        // The reused view's thumbnail goes to ImageDecodeUtils.recycleImage before the new one is
        // decoded and set.
        ImageDecodeUtils.recycleImage(currentHolder.iconView);
        final StickerTexture item = (StickerTexture) templateSource.getItem(position);
        currentHolder.iconView.setImageBitmap(item.decodeBitmap());
        if (selectMode) {
            currentHolder.deleteView.setVisibility(View.VISIBLE);
            currentHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (photoClickListener != null) {
                        photoClickListener.onPhotoClick(item);
                        // After the listener is told, the deleted cell's mark in the current row
                        // is cleared; without a listener nothing changes.
                        if (selectedGrid[selectedIndex][position]) {
                            selectedGrid[selectedIndex][position] = false;
                        }
                    }
                }
            });
        } else {
            currentHolder.deleteView.setVisibility(View.GONE);
        }
        if (selectedGrid[selectedIndex][position]) {
            currentHolder.selectedView.setVisibility(View.VISIBLE);
        } else {
            currentHolder.selectedView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
