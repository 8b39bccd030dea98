package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class BitmapLoadHelper {


	/**
	 * Uses the shared decoder singleton and releases it before handing the result to the caller,
	 * so one load at a time is assumed.
	 */
	public static void load(Context context,Uri uri,int size,final BitmapCallback callback) {
		BitmapDecoder.init(context);
		BitmapDecoder loader = BitmapDecoder.getInstance();
		loader.setSource(context, uri, size);
		loader.setCallback(new BitmapCallback() {
			public void onBitmapReady(Bitmap bitmap) {
				// Releasing first shuts down the executor and clears the context before the caller
				// sees the bitmap.
				BitmapDecoder.release();
				callback.onBitmapReady(bitmap); 
			}
		});
		loader.decodeAsync();//bg thread
	}

}
