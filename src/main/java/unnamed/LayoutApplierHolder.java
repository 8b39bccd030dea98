/*
 * Wraps one LayoutApplier chosen at construction and forwards each applyLayout call to it
 * unchanged.
 */
package unnamed;

import android.view.View;

import click.collagephotomaker.collage.lib.collage.CollageView;

public class LayoutApplierHolder {
    private LayoutApplier applier;

    public LayoutApplierHolder(LayoutApplier applier) {
        this.applier = applier;
    }

    public void applyLayout(View v, int width, CollageView collageView, View bgView) {
        applier.applyLayout(v, width, collageView, bgView);
    }
}
