/*
 * Hosts a horizontal color picker: the constructor inflates a layout holding a Gallery and a
 * pointer view, binds the Gallery to an adapter, and turns each selected position into a color
 * from CollageConfig. That color is passed to whichever of two optional listeners is set. The
 * owner calls updateLayout to size and anchor the strip and pointer together, and uses the setters
 * to move the selection or restyle the pointer.
 */
package click.collagephotomaker.collage.lib.sysbackground.widget.colorgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;

import click.collagephotomaker.R;
import click.collagephotomaker.collage.lib.sysbackground.widget.pointer.GalleryPointerView;

import unnamed.CollageConfig;
import unnamed.DensityUtils;
import unnamed.GalleryAdapter;
import unnamed.OnColorChangedListener;
import unnamed.OnItemClickListener;

public class ColorGalleryView extends FrameLayout {

    private Gallery gallery;
    private GalleryAdapter adapter;
    private OnColorChangedListener colorListener;
    private OnItemClickListener galleryListener;
    private Context context;
    private GalleryPointerView pointer;

    public ColorGalleryView(Context context, AttributeSet attset) {
        super(context, attset);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this FrameLayout means the gallery and pointer ids are found on this view,
        // so initViews must run after inflation.
        inflater.inflate(R.layout.view_colorgallery, this, true);
        initViews();
    }

    private void initViews() {
        adapter = new GalleryAdapter(context);
        gallery = (Gallery) findViewById(R.id.gallery);
        gallery.setAdapter(adapter);
        gallery.setUnselectedAlpha(1.1f);
        // start in the middle of the color list
        gallery.setSelection(CollageConfig.itemCount / 2);
        // Position is used directly as the color index, so the adapter and CollageConfig must list
        // colors in the same order.
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Both listeners are optional and each is checked separately, so either, both or
                // neither may receive the color.
                if (colorListener != null) {
                    colorListener.onColorChanged(CollageConfig.getColor(position));
                }

                if (galleryListener != null) {
                    // Passing this view lets one listener shared by several galleries tell which
                    // one changed.
                    galleryListener.onItemClicked(CollageConfig.getColor(position), ColorGalleryView.this);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        pointer = (GalleryPointerView) findViewById(R.id.pointer);
    }

    /**
     * Height and spacing go through dpToPx before reaching the Gallery, while width and height
     * reach the adapter and pointer as given, so item, strip and pointer sizes stay in step.
     */
    public void updateLayout(int width, int height, int spacing, boolean pointToBottom) {
        if (pointToBottom) {
            gallery.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, height), Gravity.BOTTOM));
        } else {
            gallery.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, height), Gravity.TOP));
        }
        gallery.setSpacing(DensityUtils.dpToPx(context, spacing));
        adapter.setItemSize(width, height);
        pointer.setPointerSize(width, height);
        pointer.setPointToBottom(pointToBottom);
    }

    /**
     * Each overload replaces only its own listener; passing null turns that callback off.
     */
    public void setListener(OnColorChangedListener l) {
        this.colorListener = l;
    }

    public void setListener(OnItemClickListener l) {
        this.galleryListener = l;
    }

    /**
     * Takes an index into the same color list that onItemSelected maps through
     * CollageConfig.getColor.
     */
    public void setPointTo(int index) {
        gallery.setSelection(index);
    }

    public void setPointerColor(int color) {
        pointer.setTriangleColor(color);
    }

    /**
     * Expects a View visibility constant such as VISIBLE or GONE, and affects only the pointer,
     * not the gallery.
     */
    public void setPointerVisibility(int visibility) {
        pointer.setVisibility(visibility);
    }
}
