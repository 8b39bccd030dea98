/*
 * Runs a ContentResolver query on a worker thread and keeps the latest Cursor, closing the cursors
 * it replaces. The query arguments are fixed at construction. A content observer registered on
 * each cursor marks the loader changed, so the next start reloads. loadCursor and
 * cancelLoadInBackground share a CancellationSignal under the loader's lock, which passes
 * cancellation to a running query.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

public class QueryCursorLoader extends AsyncTaskLoader<Cursor> {
    final Loader<Cursor>.ForceLoadContentObserver contentObserver = new Loader.ForceLoadContentObserver();
    Uri uri;
    String[] projection;
    String selection;
    String[] selectionArgs;
    String sortOrder;
    Cursor cursor;
    CancellationSignal cancellationSignal;

    public QueryCursorLoader(Context context, Uri uri, String[] projection,
                             String selection, String[] selectionArgs, String sortOrder){
        super(context);
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    /* Runs on a worker thread */
    @Override
    public Cursor loadInBackground() {
        return loadCursor();
    }


    public Cursor loadCursor(){
        synchronized(this){
            if(isLoadInBackgroundCanceled()){
                throw new OperationCanceledException();
            }
            // Created under the lock, so a concurrent cancelLoadInBackground sees either this
            // signal or the canceled flag checked just above.
            cancellationSignal = new CancellationSignal();
        }
        try{
            Cursor cursor = getContext().getContentResolver()
                    .query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
            if( cursor != null){
                try{
                    // Counting makes the cursor fill its window on the worker thread, and the
                    // observer lets later data changes trigger a reload. If either throws, the
                    // cursor is closed before the exception propagates.
                    cursor.getCount();
                    cursor.registerContentObserver(contentObserver);
                }catch(RuntimeException ex){
                    cursor.close();
                    throw ex;
                }
            }
            return cursor;
        }finally{
            synchronized(this){
                // Cleared after every query, whether it succeeds or fails, so a late cancel cannot
                // reach a finished load.
                cancellationSignal = null;
            }
        }

    }

    @Override
    public void cancelLoadInBackground(){
        super.cancelLoadInBackground();
        synchronized(this){
            if(cancellationSignal != null){
                cancellationSignal.cancel();
            }
        }
    }

    /**
     * After a reset, incoming cursors are closed and dropped. Otherwise the new cursor is cached
     * and delivered only while the loader is started, and the old one is closed unless it is the
     * same object, as when onStartLoading delivers the cached cursor again.
     */
    public void replaceCursor(Cursor cr){
        if(isReset()){
            if(cr != null){
                cr.close();
            }
            return;
        }
        Cursor oldCursor = cursor;
        cursor = cr;

        if( isStarted()) {
            super.deliverResult(cr);
        }
        if(oldCursor != null && oldCursor != cr && !oldCursor.isClosed()){
            oldCursor.close();
        }
    }

    @Override
    public void deliverResult(Cursor cursor) {
        replaceCursor(cursor);
    }

    @Override
    public void onCanceled(Cursor cursor){
        releaseCursor(cursor);
    }

    @Override
    protected void onStartLoading(){
        if(cursor != null){
            replaceCursor(cursor);
        }
        // Reloads when no cursor is cached or when the observer has flagged a change since the
        // last load.
        if(takeContentChanged() || cursor == null){
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading(){
        cancelLoad();
    }

    @Override
    protected void onReset(){
        super.onReset();
        onStopLoading();
        if(cursor != null && !cursor.isClosed()){
            cursor.close();
        }
        cursor = null;
    }

    public void releaseCursor(Cursor cr){
        if(cr != null && !cr.isClosed()){
            cr.close();
        }
    }
}
