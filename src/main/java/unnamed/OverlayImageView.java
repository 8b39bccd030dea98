/*
 * An ImageView is placed in a RelativeLayout at a float rectangle and shows a bitmap that is
 * decoded from an asset path on demand. setLocationRect copies the rectangle and turns it into
 * layout params. loadBitmap and recycleBitmap manage the bitmap, so setImagePathFile has to come
 * before loadBitmap. The LayoutItem shift and neighbor methods have empty bodies, so the view does
 * not move in response to them.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class OverlayImageView extends ImageView implements LayoutItem {
	protected RectF locationRect;
	private Bitmap bitmap;
	private String imagePathFile;
	private String name = null;

	public OverlayImageView(Context context) {
		super(context);
	}

	private void updateLayoutParams() {
		// Width and height are truncated, while the margins below round by adding 0.5. For
		// example, left 10.6 gives margin 11, but width 20.9 gives 20.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)locationRect.width(), (int)locationRect.height());
		params.leftMargin = (int)(locationRect.left + 0.5f);
		params.topMargin = (int)(locationRect.top + 0.5f);
		Log.i("MyData", " rect " + locationRect.toString());
		setLayoutParams(params);
	}

	public void loadBitmap() {
		// Decodes only when no bitmap is held or the held one was recycled, so repeated calls
		// reuse the current bitmap.
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = ImageDecodeUtils.decodeAsset(getResources(), imagePathFile);
			setImageBitmap(bitmap);
		}
	}

	@Override
	public void shiftTop(float topDelta) {
	}

	@Override
	public void getLocationRect(RectF rect) {
		if (rect != null) {
			rect.set(locationRect);
		}
	}

	@Override
	public void addLeftNeighbor(LayoutItem topLayoutItem) {
	}

	public void recycleBitmap() {
		setImageBitmap(null);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	public void shiftLeft(float leftDelta) {
	}

	@Override
	public void addBottomNeighbor(LayoutItem neighborLayoutItem) {
	}

	@Override
	public void shiftRight(float rightDelta) {
	}

	@Override
	public void addRightNeighbor(LayoutItem bottomLayoutItem) {
	}

	@Override
	public void shiftBottom(float bottomDelta) {
	}

	@Override
	public void addTopNeighbor(LayoutItem neighborLayoutItem) {
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getImagePathFile() {
		return imagePathFile;
	}

	public RectF getLocationRect() {
		return locationRect;
	}

	@Override
	public String getName() {
		return null;
	}

	public void setImagePathFile(String imagePathFile) {
		this.imagePathFile = imagePathFile;
	}

	@Override
	public void setLocationRect(RectF locationRect) {
		this.locationRect = new RectF(locationRect);
		updateLayoutParams();
	}

	public void setName(String name) {
	}

}
