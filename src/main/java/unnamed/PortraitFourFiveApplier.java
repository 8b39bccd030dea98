/*
 * Sets a collage frame to a portrait 4:5 box whose height is the given width, stretches the
 * CollageView by the ratio of the new size to its current size plus padding, and gives the
 * background view the same box.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import click.collagephotomaker.collage.lib.collage.CollageView;

public class PortraitFourFiveApplier implements LayoutApplier {

    @Override
    public void applyLayout(View v, int width, CollageView collageView, View bgView) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        // For example, a width of 1000 gives a box 800 wide and 1000 high.
        params.width = (int) (width * 4f / 5);
        params.height = width;
        collageView.stretchHeight(params.height / ((float) collageView.getHeight() + collageView.getPaddingLayout() * 2));
        collageView.stretchWidth(params.width / ((float) collageView.getWidth() + collageView.getPaddingLayout() * 2));

        FrameLayout.LayoutParams bgparams = (FrameLayout.LayoutParams) bgView.getLayoutParams();
        bgparams.width = (int) (width * 4f / 5);
        bgparams.height = width;
        bgView.requestLayout();
    }
}
