package click.collagephotomaker.collage.lib.instatextview.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import click.collagephotomaker.collage.lib.sysbackground.widget.colorgallery.ColorGalleryView;
import unnamed.OnColorChangedListener;

/**
 * The editor's colour panel: a colour gallery whose pick goes to the listener.
 */
public class EditColorView extends FrameLayout {
    private final ColorGalleryView gallery;

    public EditColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built in code and filling the whole panel.
        gallery = new ColorGalleryView(context, null);
        addView(gallery, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setColorListener(OnColorChangedListener listener) {
        // The panel keeps no listener of its own; picks go straight from the gallery to it.
        gallery.setListener(listener);
    }

    /** Redraws for the text now edited. */
    public void refresh() {
        gallery.invalidate();
    }
}
