/*
 * Builds a vertical panel with a shadow bar and a texture gallery, and applies their picks to the
 * StyledTextLayout bound to the TextFixedView passed to setTextFixedView. Each event looks the
 * text up again through text(), so a field later bound to another text is followed without new
 * listeners. Nothing is applied until a field is set and it has a bound text. refresh and reset
 * only move the shadow bar; they change no text.
 */
package click.collagephotomaker.collage.lib.instatextview.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import click.collagephotomaker.collage.lib.instatextview.edit.TextFixedView;
import unnamed.DensityUtils;
import unnamed.StyledTextLayout;
import unnamed.TextureGalleryAdapter;
import unnamed.TextureItem;

/**
 * The editor's settings panel: the shadow of the text, and a texture to fill its letters with.
 */
public class SettingView extends LinearLayout {
    private final ShadowSeekBar shadowBar;
    private final TextureGalleryView textureGallery;
    private TextFixedView textFixedView;

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        shadowBar = new ShadowSeekBar(context);
        shadowBar.loadShadows();
        // Heights are given in dp and converted to pixels, so the bars keep their size across
        // screen densities.
        addView(shadowBar, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 60)));
        textureGallery = new TextureGalleryView(context, null);
        addView(textureGallery, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 70)));
        textureGallery.setAdapter(new TextureGalleryAdapter(context));
        textureGallery.applyLayout(50, 50, 6, false);
        shadowBar.setListener(new ShadowSeekBar.OnShadowSelectedListener() {
            @Override
            public void onShadowSelected(int index) {
                StyledTextLayout text = text();
                if (text != null) {
                    // The bar's index is used as a ShadowDirection ordinal, so the bar's positions
                    // must follow the enum's order; an index past the last constant throws
                    // ArrayIndexOutOfBoundsException.
                    text.setShadowDirection(StyledTextLayout.ShadowDirection.values()[index]);
                    // Reads the direction back from the text so the field's shadow matches what is
                    // drawn: NONE clears the field's shadow layer, any other direction gets the
                    // fixed black one.
                    textFixedView.setPaintShadowLayer(text.getShadowDirection());
                }
            }
        });
        textureGallery.setOnChangedListener(new TextureGalleryView.OnChangedListener() {
            @Override
            public void onChanged(TextureItem item, int position) {
                StyledTextLayout text = text();
                // Picks made while this panel or one of its ancestors is not visible are not
                // applied to the text.
                if (text != null && isShown()) {
                    text.setShaderBitmap(item.getBitmap());
                }
            }
        });
    }

    /**
     * Null when no field is set or the field is unbound; every caller checks for it.
     */
    private StyledTextLayout text() {
        return textFixedView != null ? textFixedView.getTextDrawer() : null;
    }

    public void setTextFixedView(TextFixedView textFixedView) {
        this.textFixedView = textFixedView;
    }

    /** Shows the edited text's shadow. */
    public void refresh() {
        StyledTextLayout text = text();
        if (text != null) {
            // The reverse of the mapping in the shadow listener: the direction's ordinal becomes
            // the bar position.
            shadowBar.setNowPosition(text.getShadowDirection().ordinal());
        }
    }

    /** Back to no shadow mark. */
    public void reset() {
        shadowBar.setNowPosition(0);
    }
}
