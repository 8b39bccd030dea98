/*
 * Sets a collage frame to a square whose side is the given width, stretches the CollageView by the
 * ratio of the new size to its current size plus padding on both sides, and gives the background
 * view the same square.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import click.collagephotomaker.collage.lib.collage.CollageView;

public class SquareLayoutApplier implements LayoutApplier {

    @Override
    public void applyLayout(View v, int width, CollageView collageView, View bgView) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        params.width = width;
        params.height = width;
        // For example, with a target of 1000, a current height of 960 and a padding of 20, the
        // factor is 1000/1000 = 1.
        collageView.stretchHeight(params.height / ((float) collageView.getHeight() + collageView.getPaddingLayout() * 2));
        collageView.stretchWidth(params.width / ((float) collageView.getWidth() + collageView.getPaddingLayout() * 2));

        FrameLayout.LayoutParams bgparams = (FrameLayout.LayoutParams) bgView.getLayoutParams();
        bgparams.width = width;
        bgparams.height = width;
        bgView.requestLayout();
    }
}
