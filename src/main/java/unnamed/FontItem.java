/*
 * Holds one font entry backed by an asset file; the library fills in its name, path and source.
 * loadTypeface then builds a Typeface on demand, and getBitmap falls back to a blank 100x100 image
 * when no preview exists.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Typeface;

public class FontItem extends BaseItem {

	private Bitmap bitmap;
	
	private String assetPath;
	private Source source;
	
	@Override
	public Bitmap getBitmap(){
		return bitmap == null ? Bitmap.createBitmap(100, 100, Config.RGB_565):bitmap;
	}
	
	/**
	 * Returns null when the source is not ASSERT, or when loading throws; the exception is only
	 * printed.
	 */
	public Typeface loadTypeface(Context context){
		Typeface typeface = null;
		if(source!=null&&source == BaseItem.Source.ASSERT){
			try{
				if(getName()!="Default"){
					typeface = Typeface.createFromAsset(context.getAssets(), assetPath);	
				}else{
					typeface = Typeface.DEFAULT;
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return typeface;
	}
	
	public void setAssetPath(String path){
		this.assetPath = path;
	}
	
	public void setSource(Source s){
		this.source = s;
	}
	
}
