/*
 * Decodes a list of image URIs one after another on a new thread, each through
 * BitmapUtils.decodeUri at the requested size, and posts the whole list to a listener. The post
 * goes through a Handler bound to the thread that built the loader, so that thread needs a Looper.
 * onStarted and onError run on the worker thread, while onLoaded runs on the handler's thread.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class BatchBitmapLoader {
	
	private final Handler handler = new Handler();
	
	private List<Uri> uris;
	private Context context;
	private int size;
	private BatchListener listener;
	
	public BatchBitmapLoader(Context context, List<Uri> uris, int desiredSize) {
		super();
		this.context = context;
		this.uris = uris;
		this.size = desiredSize;
	}
	
	public void start() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					if(listener!=null) listener.onStarted();
					
					// A URI that decodeUri cannot read adds a null entry, so the list keeps one
					// entry per URI in input order.
					final List<Bitmap> results = new ArrayList<Bitmap>(); 
					
					String path;
					for(Uri u : uris) {
						if(u.toString().startsWith("file://")) {
							path = u.getPath();
						} else {path = ImageDecodeUtils.getFilePath(context,u);}
						
						Bitmap b = BitmapUtils.decodeUri(context, u, size);
						results.add(b);
					}
					
					handler.post(new Runnable() {
						public void run() {
							if(listener!=null && results!=null) 
								listener.onLoaded(results);
						}
					});
				} catch (Exception e) {
					// Any exception ends the whole batch, and no partial list reaches onLoaded.
					if(listener!=null) listener.onError();
				}
				
			}});
		thread.start();
	}
	
	/**
	 * Decodes the photos on a worker thread and hands the list to the listener.
	 */
	public static void load(Context context, List<Uri> uris, int desiredSize, BatchListener listener) {
		BatchBitmapLoader loader = new BatchBitmapLoader(context, uris, desiredSize);
		loader.setListener(listener);
		loader.start();
	}

	public void setListener(BatchListener listener) {
		this.listener = listener;
	}
	
	public interface BatchListener {

		public abstract void onStarted();

		public abstract void onLoaded(List<Bitmap> bitmaps);

		public abstract void onError();
	}
}
