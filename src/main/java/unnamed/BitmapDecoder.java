/*
 * A process-wide decoder that runs one decode at a time on a single background thread. init
 * creates the shared instance and its executor, and setSource and setCallback fill its fields.
 * decodeAsync queues one decode and hands the bitmap, or null, to the callback through the Handler
 * of the thread that built the instance. release shuts the executor down and drops the instance,
 * so init must run again before the decoder is used.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapDecoder
{
    private static BitmapDecoder instance ;
    private static int MODE_URI       = 1 ;
    private        int mode           = MODE_URI ;
    private        Uri uri ;
    private final Handler handler = new Handler() ;
    BitmapCallback callback ;
    private Context context ;
    private ExecutorService executor ;
    private int size ;
    private static int MODE_RESOURCE  = 2 ;
    private int resourceId ;


    public static BitmapDecoder getInstance()
    { return instance ; }

    public static void release()
    {
        if( instance != null )
        {
            instance . shutdown() ;
        }

        instance = null ;
    }

    public static void init(Context context)
    {
        if( instance == null )
        {
            instance = new BitmapDecoder() ;
        }

        // Calling init again replaces the executor and shuts down the old one first; tasks already
        // queued on the old executor still run.
        instance . createExecutor() ;
    }

    public void setSource( Context context ,
                           Uri uri ,
                           int size )
    {
        this . context = context ;
        this . uri = uri ;
        this . size = size ;
        this . mode = MODE_URI ;
    }

    public void setCallback( BitmapCallback callback )
    { this.callback = callback ; }


    public void createExecutor()
    {
        if( executor != null )
        {
            shutdown() ;
        }

        executor = Executors.newFixedThreadPool(1) ;
    }

    public void shutdown()
    {
        if( executor != null )
        {
            executor . shutdown() ;
        }
        context = null ;
    }

    public void decodeAsync()
    {
        // Needs createExecutor first, or executor is null, and a shut-down executor rejects new
        // tasks. The task reads mode, uri, context and size when it runs, not when it is queued.
        executor . submit( new Runnable() {
            public void run()
            {
                Bitmap bitmap =
                ( mode == MODE_RESOURCE )
                        ? BitmapUtils . decodeResource( context ,
                        resourceId ,
                        size )
                        : BitmapUtils . decodeUri( context ,
                        uri ,
                        size ) ;
                handler.post( new Runnable() {
                    public void run()
                    {
                        if( callback != null )
                        {
                            callback.onBitmapReady( bitmap ) ;
                        }
                    }
                } ) ;
            }
        } ) ;
    }

}
