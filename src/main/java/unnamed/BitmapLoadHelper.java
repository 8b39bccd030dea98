package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class BitmapLoadHelper {


	/**
	 * Uses a decoder of its own for each load and shuts it down before handing the result to the
	 * caller, so loads may overlap.
	 */
	public static void load(Context context,Uri uri,int size,final BitmapCallback callback) {
		final BitmapDecoder loader = new BitmapDecoder();
		loader.createExecutor();
		loader.setSource(context, uri, size);
		loader.setCallback(new BitmapCallback() {
			public void onBitmapReady(Bitmap bitmap) {
				// Shutting down first ends this load's executor and clears its context before the
				// caller sees the bitmap.
				loader.shutdown();
				callback.onBitmapReady(bitmap); 
			}
		});
		loader.decodeAsync();//bg thread
	}

}
