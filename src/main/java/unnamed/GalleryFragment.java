/*
 * Grid of media-store images, optionally limited to one folder, loaded by a cursor loader and
 * shown through MediaCursorAdapter. Options, media type and earlier selection come from the
 * arguments on first creation and from the saved bundle after that; the grid's scroll state is
 * kept in savedState across view recreation. onStart starts the loader, onLoadFinished passes the
 * cursor to showCursor, and a layout listener sets the column count once the grid has a width. A
 * tap builds a one-item selection and reports it to the host activity, which must implement
 * MediaSelectionListener, and then to the optional PickListener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.StaleDataException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import click.collagephotomaker.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryFragment extends Fragment implements
        LoaderManager.LoaderCallbacks,
        AdapterView.OnItemClickListener {

    private Context context;
    private GridView gridView;
    private MediaCursorAdapter adapter;
    private MediaSelectionListener listener;
    private int spacing;
    private int photoSize;
    private int cellSize;
    private MediaOptions options;
    /**
     * Passed to the adapter as its selected items. It comes from the options on first creation and
     * from the saved bundle after that.
     */
    private List<SelectedMedia> selectedMedia;

    private int mediaType;
    private boolean autoLoad = true;
    private int loaderId = 0;
    private String folderFilter;
    private PickListener pickListener;

    /**
     * Incremented in each onCreate, and its value becomes loaderId, which the folder query and
     * destroyLoader use.
     */
    private static int instanceCount = 0;

    /**
     * Use this method to create a new instance of this fragment.
     *
     * @param options   The options that configure the behaviour of the picker.
     * @param folder    The folder that the gallery should show.
     * @param cellSize  size of a gallery thumbnail.
     */
    public static GalleryFragment newInstance(MediaOptions options, String folder, int cellSize, PickListener listener) {
        // For "all" the folder key is left out, so folderFilter stays null and the unfiltered
        // query runs. cellSize and the pick listener are set as fields, not arguments, so a
        // fragment the system recreates starts without them.
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_media_options", options);
        if (!"all".equals(folder)) {
            bundle.putString("bundle_select_folder", folder);
        }

        GalleryFragment fragment = new GalleryFragment();
        fragment.pickListener = listener;
        fragment.setArguments(bundle);
        fragment.cellSize = cellSize;
        return fragment;
    }

    private Bundle savedState = new Bundle();

    /**
     * A null or empty cursor hides the grid and leaves the adapter as it was. The first non-empty
     * cursor creates the adapter; later ones are swapped into it along with the current media
     * type.
     */
    private void showCursor(Cursor cursor) {
        if (cursor == null || cursor.getCount() <= 0) {
            hideGrid();
            return;
        }

        showGrid();

        if (adapter == null) {
            adapter = new MediaCursorAdapter(context, cursor, 0, mediaType, cellSize, options);
        } else {
            adapter.setMediaType(mediaType);
            adapter.swapCursor(cursor);
        }

        // The adapter is attached once and also serves as the grid's recycler listener.
        if (gridView.getAdapter() == null) {
            gridView.setAdapter(adapter);
            gridView.setRecyclerListener(adapter);
        }
        if (selectedMedia != null) {
            adapter.setItems(selectedMedia);
        }

        // The saved scroll position is applied each time a cursor arrives; it comes from
        // onDestroyView, onSaveInstanceState or the restored bundle.
        Parcelable state = savedState.getParcelable("grid_state");
        if (state != null) {
            gridView.onRestoreInstanceState(state);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The arguments travel in a bundle that onCreateLoader reads back. restartLoader discards the
     * existing loader's data, while initLoader reuses a loader that already has this id.
     */
    private void startLoaderWithWhere(Uri uri, String[] projection, String where, boolean restart) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("loader_extra_project", projection);
        bundle.putString("loader_extra_uri", uri.toString());
        bundle.putString("loader_extra_loader_where", where);

        if (restart) {
            getLoaderManager().restartLoader(loaderId, bundle, this);
        } else {
            getLoaderManager().initLoader(loaderId, bundle, this);
        }
    }

    /**
     * Always uses loader id 0 and no where clause.
     */
    private void startLoader(Uri uri, String[] projection, boolean restart) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("loader_extra_project", projection);
        bundle.putString("loader_extra_uri", uri.toString());

        if (restart) {
            getLoaderManager().restartLoader(0, bundle, this);
        } else {
            getLoaderManager().initLoader(0, bundle, this);
        }
    }

    private void initViews(View view){
        gridView = (GridView)view.findViewById(R.id.grid);
        gridView.setOnItemClickListener(this);
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass, but does work only while the adapter exists and its
                // column count is still 0.
                if (gridView == null || adapter == null || adapter.getColumns() != 0){
                    return;
                }
                // For example, a width of 1080 with photoSize 300 and spacing 0 gives 3 columns by
                // integer division, and thumbnails of 1080 / 3 - 0 = 360 px.
                int columns = (int)Math.floor(gridView.getWidth()/(photoSize + spacing));
                // A grid narrower than one cell gives 0 columns and is left untouched, so a later
                // layout pass tries again.
                if (columns > 0) {
                    int thumbSize = (gridView.getWidth() / columns) - spacing;

                    adapter.setColumns(columns);
                    adapter.setThumbnailSize(thumbSize);
                }
            }
        });
    }

    private void loadMedia(boolean override){
        if(folderFilter != null){
            // Quotes are doubled so the folder path stays inside the SQL string literal
            String folder = folderFilter.replace("'", "''");
            // Matches only files directly inside the folder. "folder/%" takes everything under it,
            // and NOT LIKE "folder/%/%" drops anything in a subfolder; with folder /a, /a/x.jpg
            // passes and /a/b/y.jpg does not.
            String queryWhere = Media.DATA + " LIKE '" + folder + "/%' AND " +
                    Media.DATA + " NOT LIKE '" + folder + "/%/%'";
            startLoaderWithWhere(Media.EXTERNAL_CONTENT_URI,
                    new String[]{Media._ID, Media.DATA}, queryWhere, override);
        }else {
            startLoader(Media.EXTERNAL_CONTENT_URI, MediaUtils.PROJECTION, override);
        }
    }

    private void showGrid() {
        gridView.setVisibility(View.VISIBLE);
    }

    private void hideGrid() {
        gridView.setVisibility(View.GONE);
    }

    public void releaseImages(){
        if (adapter != null) {
            adapter.releaseViews();
        }
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        showCursor(data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateLoader and showCursor use this context; onStart, which starts the loader, runs
        // after this callback.
        context = getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // MediaSelectionListener.
        this.listener = (MediaSelectionListener)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceCount++;
        // Each fragment instance created in the process gets a new loader id.
        loaderId = instanceCount;

        // A restored bundle takes precedence over the arguments, and it becomes savedState so that
        // its grid_state is reused.
        if (savedInstanceState != null) {
            options = savedInstanceState.getParcelable("extra_media_options");
            mediaType = savedInstanceState.getInt("media_type");
            selectedMedia = savedInstanceState.getParcelableArrayList("media_selected_list");
            savedState = savedInstanceState;
        } else {
            options = getArguments().getParcelable("extra_media_options");
            if(options != null) {
                // Type 1 is chosen when images or videos are enabled, 2 otherwise; onItemClick
                // builds image URIs for 1 and video URIs for any other value.
                if(options.isEnabledImage() || options.isEnabledVideo()){
                    mediaType = 1;
                }else{
                    mediaType = 2;
                }

                selectedMedia = options.getSelected();
            }
            // A non-empty earlier selection overrides this with the media type of its first item.
            if(selectedMedia != null && selectedMedia.size() > 0 ) {
                mediaType = selectedMedia.get(0).getMediaType();
            }
        }

        // Read from the arguments in both branches; null means all folders.
        folderFilter = getArguments().getString("bundle_select_folder");
        photoSize = getResources().getDimensionPixelSize(R.dimen.picker_photo_size);
        // With spacing fixed at 0, the column calculation uses photoSize alone.
        spacing = 0;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The where clause is null for the unfiltered loader, since startLoader never sets that
        // key. Rows are sorted newest first by DATE_ADDED.
        String loaderWhere = args.getString("loader_extra_loader_where");
        QueryCursorLoader loader =  new QueryCursorLoader(
                context,
                Uri.parse(args.getString("loader_extra_uri")),
                args.getStringArray("loader_extra_project"),
                loaderWhere, null,
                Media.DATE_ADDED + " DESC");

        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        getLoaderManager().destroyLoader(loaderId);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (gridView != null) {
            try {
                // The scroll state is stored before the view is dropped, so a recreated grid
                // restores it in showCursor; a StaleDataException is only logged.
                savedState.putParcelable("grid_state", gridView.onSaveInstanceState());
            } catch (StaleDataException e) {
                e.printStackTrace();
            }
            gridView = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only items that are Cursor instances are handled, and the item gives the URI for the
        // tapped row.
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof Cursor) {
            Uri uri = (mediaType == 1) ?
                    MediaUtils.getImageUri((Cursor) item) : MediaUtils.getVideoUri((Cursor) item);

            SelectedMedia selected = new SelectedMedia(mediaType, uri);
            List<SelectedMedia> selectedList = new ArrayList<SelectedMedia>();
            selectedList.add(selected);
            listener.onImagesSelected(selectedList);
            // The list is cleared after the listener returns, so a listener that keeps the
            // reference later finds it empty.
            selectedList.clear();

            if(pickListener != null){
                pickListener.onPick();
            }
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor currentData = (Cursor)data;
        onCursorLoaded(loader,currentData);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (adapter != null) {
            // Detaches the cursor from the adapter when the loader resets.
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Everything is written into savedState first and then copied into outState, so both hold
        // the same values.
        super.onSaveInstanceState(outState);

        if (gridView != null) {
            savedState.putParcelable("grid_state", gridView.onSaveInstanceState());
        }

        savedState.putParcelable("extra_media_options", options);
        savedState.putInt("media_type", mediaType);
        // The cast requires selectedMedia to be an ArrayList or null.
        savedState.putParcelableArrayList("media_selected_list", (ArrayList)selectedMedia);

        outState.putAll(savedState);
    }

    @Override
    public void onStart() {
        // The first start uses initLoader; every later start passes true and restarts the loader,
        // so the query runs again.
        loadMedia(!autoLoad);
        autoLoad = false;
        super.onStart();
    }

    @Override
    public void onStop() {
        // Thumbnails are released on stop unless the keep-images setting is on.
        if(!AppSettings.getInstance().isKeepImages()) {
            releaseImages();
        }
        super.onStop();
    }

    public interface PickListener{
        void onPick();
    }
}
