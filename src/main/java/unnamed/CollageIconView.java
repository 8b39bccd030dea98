/*
 * A small collage icon tile that inflates a layout with a background image, an inner container, a
 * selection mask and a shadow view, and sends child additions and removals to that inner
 * container. On small screens it replaces the inflated sizes so that the image and mask are 57dp
 * and the container and shadow are 55dp, all centered. Selecting the tile shows or hides the mask,
 * and setPuzzle passes the source on to the shadow view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import click.collagephotomaker.R;
import click.collagephotomaker.view.ShadowBackgroundView;

public class CollageIconView extends RelativeLayout {
    private ImageView bgImage;
    private RelativeLayout container;
    private View selectedMask;
    private ShadowBackgroundView shadowView;

    public CollageIconView(Context context) {
        super(context);
        setupViews();
    }

    private void setupViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_icon_collage, this, true);
        bgImage = (ImageView) findViewById(R.id.bg_image);
        container = (RelativeLayout) findViewById(R.id.conteneur);
        selectedMask = findViewById(R.id.selected_mask);
        shadowView = (ShadowBackgroundView) findViewById(R.id.icon_shadow_view);

        // Small screens override the layout's sizes. The container and the shadow share one params
        // object, so they stay the same 55dp square, 2dp smaller than the image and the mask.
        if (DeviceUtils.isSmallScreen()) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(getContext(), 57),
                    DensityUtils.dpToPx(getContext(), 57));
            // 居中
            params.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
            bgImage.setLayoutParams(params);
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(
                    getContext(), 55), DensityUtils.dpToPx(getContext(), 55));
            containerParams.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
            container.setLayoutParams(containerParams);
            RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(getContext(), 57),
                    DensityUtils.dpToPx(getContext(), 57));
            maskParams.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
            selectedMask.setLayoutParams(maskParams);
            shadowView.setLayoutParams(containerParams);
        }
    }

    /**
     * After this call bgImage is null, so setBgBitmap may only be called before it.
     */
    public void recycleBgImage() {
        ImageDecodeUtils.recycleImage(bgImage);
        bgImage = null;
    }

    /**
     * Children go into the inner container instead of beside the inflated views. The call is
     * silently dropped while container is still null, which holds until setupViews has looked it
     * up.
     */
    @Override
    public void addView(View child) {
        if (container != null) {
            container.addView(child);
        }
    }

    /**
     * Only the container's children are cleared, so the background, mask and shadow from the
     * inflated layout stay in place.
     */
    @Override
    public void removeAllViews() {
        if (container != null) {
            container.removeAllViews();
        }
    }

    public void setBgBitmap(Bitmap bitmap) {
        bgImage.setImageBitmap(bitmap);
    }

    private ImageSource puzzle;

    public void setPuzzle(ImageSource puzzle) {
        this.puzzle = puzzle;
        shadowView.setPuzzle(puzzle);
    }

    /**
     * INVISIBLE keeps the mask's space in the layout. super.setSelected is never called, so this
     * view's own selected flag does not change here.
     */
    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            selectedMask.setVisibility(VISIBLE);
        } else {
            selectedMask.setVisibility(INVISIBLE);
        }
    }

    public void setShadowVisibility(int visibility) {
        shadowView.setVisibility(visibility);
    }
}
