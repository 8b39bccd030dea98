/*
 * Turns a StyledTextLayout into an off-screen bitmap, then paints that bitmap onto a target canvas
 * using the inherited matrix and alpha. The bitmap starts null, so render must run first; until
 * then draw paints nothing and getWidth and getHeight return 0. render scales the layer's text
 * size by a density-based factor. It sizes the bitmap to the text bounds plus padding on each
 * side, and falls back to smaller bitmaps when allocation fails. recycle frees the bitmap and
 * returns the item to its unrendered state.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import click.collagephotomaker.R;

public class TextBitmapItem extends BaseImageItem {
	private Bitmap bitmap;
	private StyledTextLayout layer;
	private Context context;
	/**
	 * The constructor replaces this with the show_text_padding dimension, converted to whole
	 * pixels.
	 */
	private int padding = 50;
	public TextBitmapItem(Context c, StyledTextLayout layer) {
		super(50);
		this.context = c;
		this.layer = layer;
		this.padding = (int) c.getResources().getDimension(R.dimen.show_text_padding);
	}
	
	@Override
	public int getWidth() {
		return bitmap!=null?bitmap.getWidth():0;
	}
	
	public StyledTextLayout getLayer(){
		return layer;
	}
	
	public void render(){

		int dp = DensityUtils.getDensityDpi(layer.getContext());
		
		float times = 1.5f;

		// Lower density gets a larger factor: for example 160 dpi gives 3.5, 240 gives 2.5, 320
		// gives 2.0 and 480 gives 1.5.
		if (dp < 200) {
			times = 3.5f;
		} else if (dp < 300) {
			times = 2.5f;
		} else if (dp < 350) {
			times = 2.0f;
		} else {
			times = 1.5f;
		}

		// The factor applies to the layer's current size, so a second render scales the already
		// enlarged size; size 20 at 240 dpi becomes 50, then 125.
		layer.setTextSize(times * layer.getTextSize());
		
		// Bounds are measured after the resize so the bitmap fits the enlarged text.
		int width = this.layer.computeBounds().width();
		int height = this.layer.computeBounds().height();
		//代表文字框的边框
        int textRight = this.layer.getTextBounds().right;
        int textBottom = this.layer.getTextBounds().bottom;
        //bitmap的宽度
		int pad = padding;
		// For example, bounds of 200 by 80 with pad 50 give a 300 by 180 bitmap.
		int bmpWidth = width + pad * 2;
		int bmpHeight = height + pad * 2;
		// Centres the text box in the bitmap, e.g. width 200, pad 50, right 180 gives cropX
		// (300-180)/2 = 60.
		int cropX = (bmpWidth - textRight) / 2;
		int cropY = (bmpHeight - textBottom) / 2;

		// Bitmap.createBitmap rejects zero or negative sizes, so render returns early here and
		// leaves any earlier bitmap in place.
		if (bmpWidth <= 0 || bmpHeight <= 0)
			return;
		
		// Tries full size, then half, then quarter, with 50x50 as the last resort; a smaller
		// bitmap clips the text, since the layer is still drawn at full size and full offsets.
		try {
			bitmap = Bitmap.createBitmap(bmpWidth,
					bmpHeight,Config.ARGB_4444);
			if(bitmap == null)
				bitmap = Bitmap.createBitmap(50, 50, Config.ARGB_4444);
		} catch (Exception | OutOfMemoryError e) {
			try{
				bitmap = Bitmap.createBitmap(bmpWidth/2,bmpHeight/2,Config.ARGB_4444);
				e.printStackTrace();
			}catch(Exception | OutOfMemoryError e1){
				try{
				bitmap = Bitmap.createBitmap(bmpWidth/4,bmpHeight/4,Config.ARGB_4444);
				}catch(Exception | OutOfMemoryError err){
					err.printStackTrace();
				}
				e.printStackTrace();
			}
			catch(Throwable e2){
				if(bitmap == null)
					bitmap = Bitmap.createBitmap(50, 50, Config.ARGB_4444);
			}
			if(bitmap == null)
				bitmap = Bitmap.createBitmap(50, 50, Config.ARGB_4444);
		}
		Canvas canvas = new Canvas(bitmap);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,  
			    Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG)); 
		// Draws the layer at the centring offsets computed above.
		this.layer.draw(canvas,cropX,cropY);
	}
	
	@Override
	public void draw(Canvas canvas){
		if(bitmap!=null){
			Matrix mat = matrix;
			if(bitmap!=null){
			
		
				// mat refers to the inherited matrix itself, not a copy. Both ratios are integer
				// divisions of a size by itself, so they equal 1 and postScale leaves the matrix
				// unchanged.
				float sx = bitmap.getWidth()/bitmap.getWidth();
				float sy = bitmap.getHeight()/bitmap.getHeight();
				
				if(!(sx < sy)){
					sx = sy;
				}
				mat.postScale(sx,sx);
			}
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,  
				    Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG)); 
			
			Paint p = new Paint();
			// alpha comes from the base item and sets how opaque the pasted bitmap is.
			p.setAlpha(alpha);

			p.setAntiAlias(true);	//设置抗锯齿
			if(bitmap!=null)
			canvas.drawBitmap(bitmap, mat, p);
		}
	}

	@Override
	public int getHeight() {
		return bitmap!=null?bitmap.getHeight():0;
	}
	
	/**
	 * Afterwards getWidth and getHeight return 0 and draw paints nothing until render runs again.
	 */
	public void recycle(){
		if(bitmap!=null&&!bitmap.isRecycled()){
			bitmap.recycle();
		}
		bitmap = null;
	}
	
}
