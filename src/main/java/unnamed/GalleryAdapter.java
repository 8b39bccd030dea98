/*
 * Feeds a Gallery with colour swatches: it reports CollageConfig.itemCount entries, uses the
 * position as both item and id, and fills each new or reused ShapeImageView with
 * CollageConfig.getColor(position).
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

public class GalleryAdapter extends BaseAdapter {
    private Context context;
    private int width = 0;
    private int height = 0;

    public GalleryAdapter(Context c) {
        context = c;
    }

    /**
     * Stores the sizes after DensityUtils.dpToPx converts them; only views created afterwards get
     * them, because reused views keep their layout params.
     */
    public void setItemSize(int width, int height) {
        this.width = DensityUtils.dpToPx(context, width);
        this.height = DensityUtils.dpToPx(context, height);
    }

    @Override
    public int getCount() {
        return CollageConfig.itemCount;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShapeImageView iv;
        if (convertView == null) {
            iv = new ShapeImageView(context);
            iv.setLayoutParams(new Gallery.LayoutParams(width, height));
        } else {
            iv = (ShapeImageView) convertView;
        }
        iv.setBackgroundColor(CollageConfig.getColor(position));
        return iv;
    }
}
