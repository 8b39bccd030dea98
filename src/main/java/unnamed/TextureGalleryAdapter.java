/*
 * Supplies a gallery with one image view per texture from TextureLibrary. getView reuses a
 * passed-in view or creates one sized from itemWidth and itemHeight, so setItemSize has to be
 * called before views are made; existing views keep their old size. getItem returns the position,
 * not the texture.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import click.collagephotomaker.collage.lib.instatextview.textview.TextureGalleryView;

public class TextureGalleryAdapter extends TextureGalleryView.TextureAdapter {
  public TextureGalleryAdapter(Context context) {
    super(context);
    this.items = TextureLibrary.getInstance(context);
  }

  @Override
  public void setItemSize(int width, int height) {
    // Sizes are given in dp and stored in pixels for the layout params.
    this.itemWidth = DensityUtils.dpToPx(this.context, width);
    this.itemHeight = DensityUtils.dpToPx(this.context, height);
  }

  @Override
  public int getCount() {
    return this.items.getCount();
  }

  @Override
  public Object getItem(int position) {
    return position;
  }

  @Override
  public long getItemId(int id) {
    return id;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    ShapeImageView textureImage;
    if (view == null) {
      textureImage = new ShapeImageView(this.context);
      textureImage.setLayoutParams(new Gallery.LayoutParams(this.itemWidth, this.itemHeight));
    } else {
      textureImage = (ShapeImageView)view;
    }
    // Positions beyond the library count keep the view's previous image.
    if(position < this.items.getCount()) {
      textureImage.setImageBitmap(((TextureItem) this.items.getItem(position)).getBitmap());
    }
    return textureImage;
  }
}
