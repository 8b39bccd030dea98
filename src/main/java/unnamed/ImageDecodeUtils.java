/*
 * Static helpers that map EXIF orientation to degrees and compute a sample size from image bounds.
 * Others do bounds-only and sampled decodes from streams, resources and assets, resolve a content
 * URI to a file path through MediaStore, mirror bitmaps and release an ImageView's bitmap.
 * BitmapUtils chains readBounds or getBoundsOptions into decodeSampled, which reads outWidth and
 * outHeight from the same options object. The methods keep no state between calls.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class ImageDecodeUtils
{

    /**
     * Only the three plain rotation codes give a nonzero angle; normal, undefined and mirrored
     * codes all map to 0.
     */
    public static float rotationForOrientation(int orientation) {
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90f;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180f;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270f;
        }
        return 0f;
    }

    public static int getOrientationFromUri(Context context, Uri photoUri) {
        // Returns 0 for every URI, so content URIs reach rotateAndScale with no rotation.
        return 0;
    }

    /**
     * The larger of the rounded height and width ratios. Example: 4000x3000 into 1000x1000 gives
     * round(3) and round(4), so 4. The result is not forced to a power of two.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int      height ;
        final int      width ;
        int            inSampleSize ;

        height       = options.outHeight;
        width        = options.outWidth;
        inSampleSize = 1;

        // An image within both limits keeps a sample size of 1. Example: 1500x800 into 1000x1000
        // exceeds only on width, giving round(0.8) = 1 and round(1.5) = 2, so the result is 2.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math . round( ( float ) options.outHeight / reqHeight ) ;
            final int widthRatio = Math . round( ( float ) options.outWidth / reqWidth ) ;

            inSampleSize = heightRatio > widthRatio? heightRatio : widthRatio ;
        }
        return inSampleSize;
    }

    /**
     * Decodes at full size with no sampling. A stream that BitmapFactory cannot decode gives null,
     * and only IOException is caught.
     */
    public static Bitmap decodeResource(Resources resources, int resId)
    {
        Bitmap     bitmap ;
        InputStream is ;

        bitmap = null;

        try {
            is = resources.openRawResource( resId ) ;
            bitmap = BitmapFactory.decodeStream( is ) ;
            is.close() ;
        } catch (IOException e) {
            e . printStackTrace() ;
        }

        return bitmap;
    }

    /**
     * Reads a path under the assets rather than a resource. A missing asset raises IOException,
     * which is printed, and the method returns null.
     */
    public static Bitmap decodeAsset(Resources resources, String asset)
    {
        Bitmap bitmap ;

        bitmap = null;

        try
        {
            InputStream is = resources . getAssets() . open( asset ) ;
            bitmap         = BitmapFactory . decodeStream( is ) ;
            is.close() ;
        }
        catch ( IOException e )
        { e . printStackTrace() ; }

        return bitmap;
    }

    public static Bitmap decodeAssetSampled(Resources res ,
                                            String asset ,
                                            int sampleSize)
    {
        Bitmap         bitmap ;
        BitmapFactory.Options options ;

        bitmap = null;
        try
        {
            InputStream is = res . getAssets() . open( asset ) ;
            options = new BitmapFactory.Options() ;
            options.inJustDecodeBounds    = true ;
            options . inSampleSize        = sampleSize ;
            options . inPurgeable         = true ;
            options . inInputShareable    = true ;
            // The bounds flag is set and then cleared before any decode, so only one full decode
            // at the given sample size takes place.
            options . inJustDecodeBounds  = false ;
            bitmap         = BitmapFactory . decodeStream( is , null , options ) ;
            is . close() ;
        }
        catch ( IOException e )
        { e . printStackTrace() ; }

        return bitmap;
    }

    public static Bitmap flipHorizontal(Bitmap oldBm, boolean recycle)

    {
        Bitmap newBitmap ;
        Matrix m ;

        if( oldBm== null ) {

            newBitmap = null ;

        } else {

            newBitmap = null ;
            m         = new Matrix() ;
            // Flipping vertically and then rotating 180 degrees about the centre leaves a
            // left-right mirror of the same size.
            m . postScale( 1 ,-1 ,oldBm . getWidth() / 2 ,oldBm . getHeight() / 2 ) ;
            m . postRotate( 180 ,oldBm . getWidth() / 2 ,oldBm . getHeight() / 2 ) ;
            newBitmap = Bitmap.createBitmap(oldBm,
                    0,
                    0,
                    oldBm . getWidth(),
                    oldBm . getHeight(),
                    m,
                    true ) ;
            // With recycle set, the source is released once a distinct bitmap exists, and the
            // caller then holds only the returned one.
            if ( recycle )
            {
                if ( oldBm != newBitmap && oldBm != null && !oldBm.isRecycled() )
                { oldBm . recycle() ; }
            }
        }

        return newBitmap;
    }

    /**
     * options must already hold outWidth and outHeight from a bounds pass over the same image, and
     * the stream must start at the image's first byte. The options object is changed in place.
     */
    public static Bitmap decodeSampled(InputStream is , BitmapFactory.Options options , int w , int h)
    {
        options.inSampleSize       = calculateInSampleSize( options,w,h ) ;
        options.inJustDecodeBounds = false ;
        options.inPurgeable        = true ;
        options.inInputShareable   = true ;

        return BitmapFactory . decodeStream( is ,null ,options ) ;

    }

    /**
     * With inJustDecodeBounds set, decodeResource fills outWidth and outHeight and returns no
     * pixels; the recycle guard acts only if a bitmap comes back anyway.
     */
    public static BitmapFactory.Options getBoundsOptions( Resources res , int id )
    {
        BitmapFactory.Options options ;
        Bitmap bitmap                 ;

        options      = new BitmapFactory.Options() ;
        options.inJustDecodeBounds = true ;
        bitmap   = BitmapFactory . decodeResource( res , id , options ) ;

        if ( bitmap != null && !bitmap.isRecycled() )
        { bitmap . recycle() ; }

        return options ;
    }

    /**
     * The stream is read but neither reset nor closed, so callers need a new stream for the real
     * decode.
     */
    public static BitmapFactory.Options readBounds(InputStream stream) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options . inJustDecodeBounds = true ;
        BitmapFactory . decodeStream( stream ,null ,options ) ;

        return options ;
    }


    public static String getFilePath( Context context , Uri uri )
    {
        String      path ;
        String      column ;
        Cursor      cursor ;

        cursor          = context . getContentResolver () . query(uri,
                new String[] { MediaStore.Images.Media.DATA },
                null,
                null,
                null) ;
        column          = MediaStore . Images . Media . DATA ;
        path            = "" ;
        try
        {
            // With no cursor or no row, the empty initial path is returned. A provider that lacks
            // the DATA column makes getColumnIndexOrThrow throw, and the finally block still
            // closes the cursor.
            if( cursor != null && cursor . moveToFirst() )
            { path = cursor . getString( cursor . getColumnIndexOrThrow( column ) ) ; }
        }
        finally
        {
            if( cursor != null )
            { cursor . close() ; }
        }
        return path ;

    }

    public static boolean recycleImage(ImageView image)
    {
        boolean      result ;
        BitmapDrawable bd ;
        Bitmap       bitmap ;
        Drawable     drawable ;

        if( image == null ) {

            result = false ;

        } else {

            drawable = image . getDrawable() ;
            if ( !( drawable instanceof BitmapDrawable ) )
            { result = false ; }
            else {
                // The view is cleared before recycling so it no longer draws the bitmap. Returns
                // true whenever a BitmapDrawable was found, whether or not its bitmap was already
                // recycled.
                image . setImageBitmap ( null ) ;
                bd = ( BitmapDrawable ) drawable ;
                bd . setCallback ( null ) ;
                bitmap = bd . getBitmap() ;
                if( bitmap != null && !bitmap . isRecycled() )
                { bitmap . recycle() ; }
                result = true ;
            }
        }

        return result ;

    }

    public static Bitmap flipVertical(Bitmap source, boolean recycle)
    {
        Bitmap newBitmap ;
        Matrix m ;

        if( source == null ) {

            newBitmap = null ;

        } else {

            m = new Matrix();
            // Scaling y by -1 about the centre mirrors the image top to bottom at the same size.
            m.postScale(1,-1,source.getWidth()/2,source.getHeight()/2);
            newBitmap = Bitmap.createBitmap(source,
                    0,
                    0,
                    source.getWidth(),
                    source.getHeight(),
                    m,
                    true);
            if ( recycle )
            {
                if ( source != newBitmap && source != null && !source.isRecycled() )
                { source.recycle(); }
            }
        }

        return newBitmap;
    }

}
