/*
 * Sizes a collage frame, its collage view and its background to one aspect ratio.
 */
package unnamed;

import android.view.View;

import click.collagephotomaker.collage.lib.collage.CollageView;

public interface LayoutApplier {
    void applyLayout(View v, int width, CollageView collageView, View bgView);
}
