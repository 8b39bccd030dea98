/*
 * Decodes one image on a fresh thread for each start call and posts the result to the callback
 * through the Handler of the thread that built the loader.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

public class BitmapLoader {
	
	private final Handler handler = new Handler();

	static class LoaderThread extends Thread {
		BitmapLoader owner;
		public LoaderThread(BitmapLoader owner) {
			super();
			this.owner = owner;
		}
		
		public void run() {
			owner.decode();
		}
	}
	
	BitmapCallback callback;

	private static int MODE_URI = 1;
	private static int MODE_RESOURCE = 2;

	private int mode = MODE_URI;
	private Uri uri;
	private int resourceId;
	Bitmap bitmap = null;
	private int size;
	private Context context;

	public void start() {
		LoaderThread thread = new LoaderThread(this);
		thread.start();
	}

	public void setSource(Context context, Uri uri, int size) {
		this.context = context;
		this.uri = uri;
		this.size = size;
		this.mode = MODE_URI;
	}
	
	public void setCallback(BitmapCallback callback) {
		this.callback = callback;
	}

	/**
	 * Runs on the LoaderThread when reached through start. Called directly, it decodes on the
	 * caller's thread but still delivers through the handler.
	 */
	public void decode() {
		bitmap = null;
		if(mode == MODE_RESOURCE) {
			bitmap = BitmapUtils.decodeResource(context,resourceId,size);
		} else {
			bitmap = BitmapUtils.decodeUri(context,uri,size);
		}
		this.handler.post(new Runnable() {
			public void run() {
				if(callback!=null) {
					callback.onBitmapReady(bitmap);
					bitmap = null;
				}
				// The callback is cleared after delivery, so each setCallback serves a single
				// result.
				callback = null;
			}
		});
	}

}
