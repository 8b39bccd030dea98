/*
 * Supplies the sticker canvas with its image transform panel: each call to the factory override
 * builds and initializes a new panel and caches it in a field, so other code can later fetch the
 * most recent one.
 */
package click.collagephotomaker.collage.lib.sticker.view;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.ImageTransformPanel;

public class MyStickerCanvasView extends StickerCanvasView {

    private ImageTransformPanel imageTransformPanel;

    public MyStickerCanvasView(Context context) {
        this(context, null);
    }

    public MyStickerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ImageTransformPanel createImageTransformPanel() {

        // Init runs before the panel is returned, so the caller only ever receives an initialized
        // panel.
        imageTransformPanel = new ImageTransformPanel(getContext());
        imageTransformPanel.init(getContext());

        return imageTransformPanel;
    }

    /**
     * Returns null until createImageTransformPanel has run at least once.
     */
    public ImageTransformPanel getImageTransformPanel() {
        return imageTransformPanel;
    }
}
