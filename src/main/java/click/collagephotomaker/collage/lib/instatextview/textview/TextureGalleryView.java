/*
 * Hosts a Gallery of texture items and a pointer view, both inflated from one layout, and reports
 * the selected item to an OnChangedListener. setAdapter must come before applyLayout, which hands
 * the item size to the adapter. It must also come before any selection event, since the selection
 * callback reads adapter.items. applyLayout sizes the gallery strip to the item height, pins it to
 * the top or bottom, and sizes the pointer to match.
 */
package click.collagephotomaker.collage.lib.instatextview.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;

import click.collagephotomaker.R;
import click.collagephotomaker.collage.lib.sysbackground.widget.pointer.GalleryPointerView;

import unnamed.CollageConfig;
import unnamed.DensityUtils;
import unnamed.ItemCatalog;
import unnamed.TextureItem;

public class TextureGalleryView extends FrameLayout {

    public interface OnChangedListener{
        public void onChanged(TextureItem item, int position);
    }

    /**
     * Subclasses build the item views; items is the catalog that the selection callback reads and
     * must be set before selections arrive.
     */
    public static abstract class TextureAdapter extends BaseAdapter {
        public ItemCatalog items;

        protected int itemWidth = 0;
        protected int itemHeight = 0;

        protected Context context;

        public TextureAdapter(Context context) {
            this.context = context;
        }

        /**
         * Takes dp values and stores pixels, which subclasses use to size item views.
         */
        public void setItemSize(int w, int h) {
            this.itemWidth = DensityUtils.dpToPx(context, w);
            this.itemHeight = DensityUtils.dpToPx(context, h);
        }
    }

    private OnChangedListener listener;

    private TextureAdapter adapter;
    private Gallery gallery;
    private GalleryPointerView pointer;

    private Context context;

    public TextureGalleryView(Context context) {
        super(context);
        initView(context);
    }


    public TextureGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates with attachToRoot true, so the gallery and pointer become children of this frame
     * and can be found by id here.
     */
    private void initView(Context context) {

        this.context = context;

        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        vi.inflate(R.layout.view_texture_gallery, this, true);

        gallery = (Gallery) findViewById(R.id.gallery);

        pointer = (GalleryPointerView) findViewById(R.id.pointer);
    }

    /**
     * All sizes are dp, and the gallery strip is itemHeight tall. The pointer gets the dp sizes
     * unconverted and an opaque white triangle (ARGB 0xffffffff).
     */
    public void applyLayout(int itemWidth, int itemHeight, int spacing, boolean pointToBottom) {

        if(pointToBottom) {
            gallery.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, itemHeight), Gravity.BOTTOM));
        }
        else {
            gallery.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, itemHeight), Gravity.TOP));
        }
        gallery.setSpacing(DensityUtils.dpToPx(context, spacing));

        adapter.setItemSize(itemWidth, itemHeight);

        pointer.setPointerSize(itemWidth, itemHeight);
        pointer.setPointToBottom(pointToBottom);
        pointer.setTriangleColor(0xffffffff);
    }

    public void setAdapter(final TextureAdapter adapter) {

        this.adapter = adapter;

        gallery.setAdapter(adapter);
        gallery.setUnselectedAlpha(1.1f);
        // Starts at the middle of CollageConfig.itemCount, not at position 0.
        gallery.setSelection(CollageConfig.itemCount / 2);

        gallery.setOnItemSelectedListener(new Gallery.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Positions at or past the catalog's count are not reported, so the listener only
                // receives items that exist in adapter.items.
                if(listener != null && position < adapter.items.getCount()) {

                    listener.onChanged((TextureItem)adapter.items.getItem(position), position);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public void setOnChangedListener(OnChangedListener listener) {

        this.listener = listener;

    }

    /**
     * item is a gallery position; it is checked against the catalog size only when the selection
     * callback reports it.
     */
    public void setPointTo(int item){
        gallery.setSelection(item);
    }

    public void setPointerVisibility(int visibility) {
        pointer.setVisibility(visibility);
    }
}
