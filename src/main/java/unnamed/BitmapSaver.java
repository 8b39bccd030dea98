/*
 * Writes a bitmap to a file path on a single background thread. It reports the path and its file
 * URI, or the exception, through a Handler bound to the thread that built the saver. init and
 * release manage a shared instance. setSource and setCallback set fields that saveAsync copies
 * when it is called, so each queued save keeps its own bitmap, path, format and callback. Saves
 * run one at a time in submission order.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapSaver
{

    private final Handler handler = new Handler() ;
    private static BitmapSaver instance ;
    private ExecutorService executor ;
    SaveCallback callback ;
    Bitmap.CompressFormat format ;
    private Context context ;
    Bitmap bitmap ;
    String path ;

    public static BitmapSaver getInstance()
    { return instance ; }

    public static void release()
    {
        if( instance != null )
        {
            instance.shutdown() ;
        }

        instance = null ;
    }

    public static void init(Context context)
    {
        if( instance == null )
        {
            instance = new BitmapSaver() ;
        }

        // A repeated init swaps in a fresh executor after shutting the old one down, which also
        // drops the held context and bitmap.
        instance . createExecutor() ;
    }

    public void setSource(Context context,
                          Bitmap bitmap ,
                          String path ,
                          Bitmap.CompressFormat format )
    {
        this . bitmap = bitmap ;
        this . context = context ;
        this . path = path ;
        this . format = format ;
    }

    public void setCallback( SaveCallback callback )
    { this.callback = callback ; }


    public void createExecutor()
    {
        if( executor != null )
        {
            shutdown() ;
        }

        executor = Executors.newFixedThreadPool( 1 ) ;
    }

    public void shutdown()
    {
        if( executor != null )
        {
            executor . shutdown() ;
        }

        context = null ;
        // Tasks already queued keep the source they were given.
        bitmap = null ;
    }

    /**
     * Needs createExecutor or init first; with a null callback the save runs without reporting.
     */
    public void saveAsync()
    {
        // The source is taken now, so a later setSource call does not change what this task saves.
        final Bitmap bitmap = this.bitmap ;
        final String path = this.path ;
        final Bitmap.CompressFormat format = this.format ;
        final SaveCallback callback = this.callback ;
        executor . submit( new Runnable() {
            public void run()
            {
                ByteArrayOutputStream bs ;
                int                   size ;
                byte[]                bytes ;
                FileOutputStream      osw ;
                Uri                   uri ;
                // Declared final and assigned once in the catch so that the posted Runnable can
                // capture it.
                final Exception       e ;
                osw = null ;
                try
                {
                    bs    = new ByteArrayOutputStream() ;
                    // Quality 100 is the compressor's highest setting, and lossless formats ignore
                    // it. The whole encoded image is held in memory before any byte reaches the
                    // file.
                    bitmap . compress( format,100,bs ) ;
                    bytes = bs . toByteArray() ;
                    size  = bytes . length ;
                    // FileOutputStream creates or truncates the file at path; a missing parent
                    // directory makes it throw, which leads to the error branch.
                    osw   = new FileOutputStream( new File( path ) ) ;
                    osw . write( bytes,0,size ) ;
                    osw . close() ;
                    bs . close() ;
                    // The URI is built from the path, so it always uses the file scheme.
                    uri = Uri.fromFile( new File( path ) ) ;

                    if( callback != null )
                    {
                        handler . post( new Runnable() {
                            public void run()
                            {
                                callback . onSaved( path,uri ) ;
                            }
                        } ) ;
                    }
                }
                catch( Exception e2 )
                {
                    e = e2 ;
                    try
                    {
                        if( osw != null )
                        {
                            try
                            { osw . close() ; }
                            catch( IOException e3 )
                            { }

                        }

                        if( callback != null )
                        {
                            handler.post( new Runnable() {
                                public void run()
                                {
                                    callback . onError( e ) ;
                                }
                            } ) ;
                        }
                    }
                    catch( Exception e4 )
                    {
                        // If reporting the error itself throws, the stream is closed again and
                        // this task is posted to the handler, which runs the whole save once more
                        // on the handler's thread.
                        if( osw != null )
                        {
                            try
                            { osw . close() ; }
                            catch( IOException e5 )
                            { e5 . printStackTrace() ; }

                        }

                        if( callback != null )
                        { handler . post( this ) ; }

                    }
                }
            }
        } ) ;
    }

}
