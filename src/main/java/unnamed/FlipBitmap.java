package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Image item that can be flipped in place; the selected flag is stored separately and not changed
 * by flipping.
 */
public class FlipBitmap extends BaseImageItem {

	private boolean selected;
	
	public FlipBitmap(int edgeSize) {
		super(edgeSize);
	}

	public void flipVertical() {
		if (bitmap == null || bitmap.isRecycled())
			return;
		Matrix mat = new Matrix();
		mat.postScale(1, -1); // 垂直翻转
		// The flipped copy is made before the old bitmap is recycled, and the field is then
		// swapped to the new one.
		Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), mat, true);
		bitmap.recycle();
		bitmap = newBitmap;
	}

	public void flipHorizontal() {
		if (bitmap == null || bitmap.isRecycled())
			return;
		Matrix mat = new Matrix();
		mat.postScale(-1, 1); // 水平翻转
		Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), mat, true);
		bitmap.recycle();
		bitmap = newBitmap;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public boolean isSelected() {
		return selected;
	}
}
