/*
 * Sets a collage frame to a landscape 5:4 box of the given width, stretches the CollageView by the
 * ratio of the new size to its current size plus padding on both sides, and gives the background
 * view the same box.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import click.collagephotomaker.collage.lib.collage.CollageView;

public class LandscapeFiveFourApplier implements LayoutApplier {
    @Override
    public void applyLayout(View v, int width, CollageView collageView, View bgView) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        // For example, a width of 1000 gives a height of 800.
        params.height = (int) (width * 4f / 5);
        params.width = width;
        collageView.stretchHeight(params.height / ((float) collageView.getHeight() + collageView.getPaddingLayout() * 2));
        collageView.stretchWidth(params.width / ((float) collageView.getWidth() + collageView.getPaddingLayout() * 2));

        FrameLayout.LayoutParams bgparams = (FrameLayout.LayoutParams) bgView.getLayoutParams();
        bgparams.height = (int) (width * 4f / 5);
        bgparams.width = width;
        bgView.requestLayout();
    }
}
