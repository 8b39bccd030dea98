/*
 * Turns a resource or a content or file URI into a bitmap whose longer side is at most a given
 * size, and crops bitmaps to a centred aspect ratio. Both decode paths read the image bounds first
 * and decode with a sample size taken from those bounds. They then pass the result to
 * rotateAndScale, which applies any rotation, scales to the exact bound and recycles the
 * intermediate bitmap. Decode exceptions are printed and give a null result.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;

public class BitmapUtils
{

    public static Bitmap decodeResource( Context context , int resourceId , int size )
    {
        // The bounds come from a separate bounds-only decode, so the raw stream opened below
        // starts at the image's first byte.
        BitmapFactory.Options options = ImageDecodeUtils.getBoundsOptions( context . getResources (),resourceId ) ;
        Bitmap        result ;
        InputStream   ins ;
        Bitmap        decoded ;

        result = null ;

        try
        {
            ins = context . getResources () . openRawResource ( resourceId ) ;
            decoded = ImageDecodeUtils.decodeSampled( ins,options,size,size ) ;
            ins . close() ;
            result = rotateAndScale( decoded,0 ,size ) ;

        }
        catch( Exception e )
        { e . printStackTrace() ; }


        return result;
    }

    public static Bitmap decodeUri( Context context , Uri uri , int size )
    {

        BitmapFactory.Options options ;
        Bitmap        result ;
        Bitmap        decoded ;
        int           orientation ;
        InputStream   ins ;

        if( uri == null ) {

            result = null ;

        } else {

            result = null ;
            // -1 marks an orientation that could not be read, and rotateAndScale treats it like 0.
            orientation = -1 ;

            String scheme = uri . getScheme() ;

            if ( scheme != null )
            {
                if ( scheme . equalsIgnoreCase ( "file" ) )
                {
                    try
                    {
                        // The EXIF tag defaults to 1, the normal orientation, which maps to 0
                        // degrees.
                        orientation = ( int ) ImageDecodeUtils . rotationForOrientation ( new ExifInterface ( uri . getPath() ) . getAttributeInt ( ExifInterface.TAG_ORIENTATION ,1 ) ) ;
                    }
                    catch ( Exception e )
                    {

                    }
                }
                else if (scheme.equalsIgnoreCase("content") )
                {
                    try
                    {
                        orientation = ImageDecodeUtils . getOrientationFromUri ( context ,uri ) ;
                    }
                    catch ( Exception e )
                    {
                        // When the URI lookup throws, the content URI is resolved to a file path
                        // and its EXIF is read instead; a second failure leaves -1.
                        try {
                            orientation = (int) ImageDecodeUtils . rotationForOrientation ( new ExifInterface(ImageDecodeUtils.getFilePath ( context ,uri ) ) .getAttributeInt( ExifInterface.TAG_ORIENTATION ,1 ) ) ;
                        }
                        catch ( Exception e2 )
                        {

                        }
                    }

                }
            }

            try
            {
                ins = context . getContentResolver () . openInputStream ( uri );
                // Reading the bounds consumes a stream, so a fresh stream is opened for the
                // sampled decode.
                options = ImageDecodeUtils.readBounds( context.getContentResolver().openInputStream( uri ) ) ;
                ins . close () ;
                ins = context.getContentResolver().openInputStream( uri ) ;
                decoded = ImageDecodeUtils.decodeSampled(ins, options, size, size);
                ins . close() ;
                result = rotateAndScale( decoded,orientation,size ) ;

            }
            catch ( Exception e )
            { e.printStackTrace(); }

        }

        return result;

    }

    protected static Bitmap rotateAndScale(Bitmap bitmap, int orientation, int bounds) {

        Bitmap b1,b2 ;
        // Rotates only for 90, 180 or 270. createBitmap with the matrix sizes the output to the
        // rotated image, so a 4000x3000 photo turned 90 degrees becomes 3000x4000.
        if (orientation != -1 && orientation != 0) {
            Matrix matrix = new Matrix();
            matrix . setRotate( orientation,
                    bitmap . getWidth(),
                    bitmap . getHeight() ) ;
            b1 = Bitmap.createBitmap( bitmap,
                    0,
                    0,
                    bitmap . getWidth(),
                    bitmap . getHeight(),
                    matrix,
                    true ) ;
            // The unrotated source is recycled once a new bitmap exists, so the caller must not
            // use the bitmap it passed in.
            if ((b1 != bitmap) && (!bitmap . isRecycled())) {
                bitmap . recycle() ;
            }
            bitmap = b1 ;
        }
        int newWidth;
        int newHeight;
        int width = bitmap.getWidth();
        newWidth = width;
        newHeight = bitmap.getHeight();
        // The longer side is scaled down to exactly bounds, keeping the ratio, only when it
        // reaches bounds. With bounds 1000, 4000x3000 has ratio 1.333 and becomes 1000 wide and
        // 1000/1.333 = 750 high. 3000x4000 has ratio 0.75 and takes the else branch, giving 1000
        // high and 750 wide. A square image also takes the else branch.
        if ((bitmap != null) && (Math.max(bitmap.getWidth(), bitmap.getHeight()) >= bounds)) {
            float ratio = bitmap . getWidth() / ( float ) bitmap . getHeight ();
            if (ratio > 1.0F) {
                if (width > bounds) {
                    newWidth = bounds;
                } else {
                    newWidth = width;
                }
                newHeight = ( int )( newWidth / ratio ) ;
            } else {
                if (newHeight > bounds) {
                    newHeight = bounds;
                }
                newWidth = ( int )( newHeight * ratio ) ;
            }
        }

        try {
            // An image already within bounds keeps its size; if createScaledBitmap hands back the
            // same object, the check below keeps it unrecycled.
            b2 = Bitmap.createScaledBitmap( bitmap,newWidth,newHeight,true ) ;
        } catch (OutOfMemoryError e1) {

            // On out-of-memory the size is cut to 0.9, then 0.8, then 0.6 of it.
            double nWidth = (newWidth) * 0.9f;
            double nHeight = (newHeight) * 0.9f;
            try {
                b2 = Bitmap.createScaledBitmap( bitmap, (int) nWidth, (int) nHeight, true);
            } catch (OutOfMemoryError e2) {

                double nWidth2 = (newWidth) * 0.8f;
                double nHeight2 = (newHeight) * 0.8f;
                try {
                    b2 = Bitmap.createScaledBitmap( bitmap, (int) nWidth2, (int) nHeight2, true);
                } catch (OutOfMemoryError e3) {

                    int scaledDownWidth3 = (int) (newWidth * 0.6f);
                    int scaledDownHeight3 = (int) (newHeight * 0.6f);
                    // A fourth OutOfMemoryError is not caught here and leaves the method.
                    b2 = Bitmap.createScaledBitmap( bitmap, scaledDownWidth3, scaledDownHeight3, true);
                }
            }
        }
        Log.v("t", String.valueOf(b2.getWidth()) + String.valueOf(b2.getHeight()));
        if (bitmap != b2) {
            bitmap . recycle();
        }
        return b2;
    }

    /**
     * Returns the input itself when it is null or recycled, or when a target side is not positive.
     * Otherwise the largest centred region with the target's aspect ratio is drawn, scaled, into a
     * new ARGB_8888 bitmap of exactly the target size, and the input is not recycled. Example:
     * 1000x500 into 100x100 gives r0 = 1 and r1 = 2, so the crop is 500 wide, from x 250 to 750.
     */
    public static Bitmap cropCenter(Bitmap bitmap, int outWidth, int outHeight) {
        Bitmap rb;
        if (bitmap == null || bitmap.isRecycled() || outWidth <= 0 || outHeight <= 0) {
            rb = bitmap;
        } else {
            int targetWidth = outWidth;
            int targetHeight = outHeight;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float r0 = targetWidth / (float) targetHeight;
            float r1 = width / (float) height;
            Rect rect = new Rect(0, 0, width, height);
            if (r0 > r1) {
                int desiredCrop = (int) (width * (1.0f / r0));
                rect.top = (height - desiredCrop) / 2;
                rect.bottom = rect.top + desiredCrop;
            } else if (r0 < r1) {
                int desiredCrop = (int) (height * r0);
                rect.left = (width - desiredCrop) / 2;
                rect.right = rect.left + desiredCrop;

            }
            rb = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(rb);
            Rect r = new Rect(0, 0, targetWidth, targetHeight);
            Paint paint = new Paint();
            canvas.drawBitmap(bitmap, rect, r, paint);
        }
        return rb;
    }

}
