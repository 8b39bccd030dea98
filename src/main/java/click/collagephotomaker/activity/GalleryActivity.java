/*
 * Lets the user pick photos from MediaStore folders or the camera, then hands their URIs to a
 * collage, magazine or scrapbook screen, or returns a single pick to the caller. loadFolders
 * builds the tab list for a ViewPager whose GalleryFragment pages report picks through
 * onImagesSelected. Those picks and camera shots are appended to selectedUris, the list shared
 * with the horizontal SelectedAdapter strip and the numberText count. onCreate reads startMode and
 * maxSelect from the launching intent, and the next button sends selectedUris onward according to
 * startMode.
 */
package click.collagephotomaker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import click.collagephotomaker.R;
import click.collagephotomaker.application.CollageQuickApplication;
import click.collagephotomaker.widget.PagerSlidingTabStrip;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppSettings;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.GalleryFragment;
import unnamed.ImageDecodeUtils;
import unnamed.MediaOptions;
import unnamed.MediaSelectionListener;
import unnamed.SelectedAdapter;
import unnamed.SelectedMedia;

public class GalleryActivity extends BaseActivity implements MediaSelectionListener, FragmentManager.OnBackStackChangedListener {

    /**
     * Folder paths in pager order: index 0 is the "all" entry added in initViews, followed by the
     * folders from loadFolders.
     */
    private List<String> folderPaths;

    /**
     * One page per entry of folderPaths, each a GalleryFragment limited to photos with multiple
     * selection on and an empty initial selection.
     */
    class GalleryPagerAdapter extends FragmentPagerAdapter {

        public GalleryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return folderPaths.size();
        }

        @Override
        public Fragment getItem(int i) {
            // The limit handed to the fragment is whatever maxSelect holds when the pager asks for
            // this page.
            final GalleryFragment fragment = GalleryFragment.newInstance(new MediaOptions.Builder().canSelectMultiple(true).canSelectVideo(false).selectPhotos().setSelected(new ArrayList<SelectedMedia>()).build(), folderPaths.get(i), maxSelect, null);
            // The fragment is recorded so that onDestroy can call releaseImages on every page that
            // was created.
            GalleryActivity.this.fragments.add(fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String name = folderPaths.get(position);
            // The tab title is the text after the last slash, e.g.
            // "/storage/emulated/0/DCIM/Camera" gives "Camera"; "all" has no slash, so lastIndexOf
            // returns -1 and the whole word is kept.
            return name.substring(name.lastIndexOf("/") + 1, name.length());
        }
    }

    private View nextButton;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager pager;
    private List<GalleryFragment> fragments;
    private ImageView imageView;
    private RecyclerView recyclerView;
    private SelectedAdapter galleryAdapter;
    private TextView numberText;
    private Handler handler = new Handler();
    private int magazineId = 0;
    /**
     * Scratch copy of the latest batch from onImagesSelected, cleared at the start of each batch.
     */
    private List<SelectedMedia> pickedItems = new ArrayList<>();
    private int maxSelect = 10;
    private int templateNumber;
    private Uri captureUri;
    private int startMode = 1;
    /**
     * The current selection in order. SelectedAdapter is built over this same list, so each add or
     * remove here is paired with insertItem or removeItem on the adapter at the same index.
     */
    private List<Uri> selectedUris = new ArrayList<>();
    private View bottomBar;
    /**
     * Installed on the next button only from onImagesSelected or the camera result, and in both
     * places only when startMode is not 3. startMode 3 is therefore never routed through here.
     */
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // URIs travel as strings because the intents carry them with putStringArrayListExtra.
            ArrayList<String> urisList = new ArrayList<>();
            for (Uri uri : selectedUris) {
                urisList.add(uri.toString());
            }
            if(startMode == 1)
            {
                Intent intent = new Intent(GalleryActivity.this, TemplateCollageActivity.class);
                intent.putStringArrayListExtra("uris",urisList);
                intent.putExtra("image_Number",urisList.size());
                startActivity(intent);
            }
            else if(startMode == 2)
            {

                // Mode 2 finishes this screen after launching, unlike modes 1, 4 and 5, which keep
                // the gallery on the back stack.
                Intent intent = new Intent(GalleryActivity.this, MagzineActivity.class);
                intent.putStringArrayListExtra("uris",urisList);
                intent.putExtra("magzine_id",magazineId);
                startActivity(intent);
                finish();
            }
            else if(startMode == 4)
            {
                Intent intent = new Intent(GalleryActivity.this,ScrapBookActivity.class);
                intent.putStringArrayListExtra("uris",urisList);
                intent.putExtra("image_number",urisList.size());
                startActivity(intent);
            } else if (startMode == 5) {
                // Funny templates need exactly maxSelect photos; with fewer, only a toast is shown
                // and nothing is launched.
                if(selectedUris.size() == maxSelect)
                {
                    Intent intent = new Intent(GalleryActivity.this, TemplateCollageActivity.class);
                    intent.putStringArrayListExtra("uris",urisList);
                    intent.putExtra("image_Number",maxSelect);
                    intent.putExtra("templateNumber",templateNumber);
                    intent.putExtra("isFunnyTemplate",true);
                    startActivity(intent);
                }
                else
                {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Built as selected_left + count + selected_right with no separator,
                            // e.g. maxSelect 4 gives the left text, "4", then the right text.
                            Toast.makeText(CollageQuickApplication.appContext, getResources().getString(R.string.selected_left) + maxSelect + getResources().getString(R.string.selected_right), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        }
    };

    /**
     * Returns the distinct folders that hold images larger than 100000 bytes. They are ordered by
     * their newest image, because rows arrive sorted by DATE_ADDED descending and a folder is only
     * added on first sight.
     */
    private List<String> loadFolders() {
        List<String> folders = new ArrayList<>();

        try {
            String[] projection = {
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_ADDED
            };

            String selection = MediaStore.Images.Media.SIZE + ">?";
            String[] selectionArgs = {"100000"};
            String sortOrder = MediaStore.Images.Media.DATE_ADDED + " desc";

            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
                    selectionArgs, sortOrder);

            if (cursor != null) {
                while (cursor.moveToNext()) {

                    // Column 1 is DATA, the file path, per the projection order above.
                    String folder = cursor.getString(1);
                    // Reject invalid name
                    if (folder == null || folder.lastIndexOf("/") < 1)
                        continue;

                    // Strips the file name, e.g. "/storage/emulated/0/DCIM/Camera/a.jpg" gives
                    // "/storage/emulated/0/DCIM/Camera". A slash at index 0 or none at all was
                    // rejected above, so the folder is never empty.
                    String substring = folder.substring(0, folder.lastIndexOf("/"));
                    if (!folders.contains(substring))
                        folders.add(substring);
                }
                cursor.close();
            }
        } catch (Throwable throwable) {
            // On any failure the folders collected so far are still returned, possibly none.
            throwable.printStackTrace();
        }
        //Move DCIM folder to first.
        int indexToRemove = -1;
        for (String folderPath : folders) {
            // Only the first path containing "DCIM" is moved, so at most one folder is promoted to
            // the front.
            if (folderPath.contains("DCIM")) {
                indexToRemove = folders.indexOf(folderPath);
                break;
            }
        }

        if (indexToRemove != -1)
            folders.add(0, folders.remove(indexToRemove));

        return folders;
    }


    /**
     * Builds the whole screen from current state. It runs from onCreate and again after the camera
     * permission is granted, which also rebuilds the folder tabs and the selection strip from the
     * current selectedUris.
     */
    private void initViews() {

        findViewById(R.id.gallery_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        nextButton = findViewById(R.id.gallery_next);
        bottomBar = findViewById(R.id.gallery_bottom_bar);
        findViewById(R.id.btn_gallery_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the permission is not yet granted, this click only starts the request; the
                // camera is not opened automatically after the grant, so the user taps again.
                if(requestPermission(Manifest.permission.CAMERA))
                {
                    // Only checks whether a slot is free before launching; the captured photo
                    // itself is added in onActivityResult.
                    if(selectedUris.size() < maxSelect) {
                        openCamera();
                    }
                    else
                    {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CollageQuickApplication.appContext,
                                        getResources().getString(R.string.selected_left) +"\t" +
                                                maxSelect + "\t" +  getResources().getString(R.string.selected_right), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }
            }
        });
        TextView logoTxt = (TextView) findViewById(R.id.app_logo_txt);
        numberText = (TextView) findViewById(R.id.gallery_num);
        TextView selectedTxt = (TextView) findViewById(R.id.tv_selected);

        logoTxt.setTypeface(Typeface.createFromAsset(getAssets(),"text_fonts/Gotham-Book.otf"));
        numberText.setTypeface(CollageQuickApplication.logoTypeface);
        selectedTxt.setTypeface(CollageQuickApplication.logoTypeface);

        // The delete button empties the whole selection and puts a fresh adapter over the now
        // empty list, so the count becomes 0 and updateNextButton hides the next button.
        findViewById(R.id.gallery_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(selectedUris.size()>0)
                {
                    selectedUris.clear();
                    galleryAdapter = null;
                    galleryAdapter = new SelectedAdapter(CollageQuickApplication.appContext,selectedUris);
                    galleryAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {


                            // The bound check ignores clicks on positions that no longer exist in
                            // selectedUris.
                            if(selectedUris.size()>position)
                            {
                                selectedUris.remove(position);
                                galleryAdapter.removeItem(position);
                                galleryAdapter.setOnItemClickListener(this);
                                recyclerView.scrollToPosition(position-1);
                                // for update position values.
                                numberText.setText(String.valueOf(galleryAdapter.getItemCount()));
                                updateNextButton();
                            }
                        }
                    });

                    recyclerView.setAdapter(galleryAdapter);
                    numberText.setText(String.valueOf(galleryAdapter.getItemCount()));
                    updateNextButton();
                }

            }
        });

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.indicator);
        pager = (ViewPager) findViewById(R.id.pager);
        // "all" is inserted after loadFolders has moved DCIM to index 0, so the final order is
        // "all", then DCIM if present, then the rest.
        folderPaths = loadFolders();
        folderPaths.add(0, "all");

        // The tab strip must be attached after the adapter is set, because it reads the pager's
        // adapter for titles.
        pager.setAdapter(new GalleryPagerAdapter(getSupportFragmentManager()));

        tabStrip.setViewPager(pager);
        fragments = new ArrayList<>();

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        recyclerView = (RecyclerView) findViewById(R.id.gallery_recycler_view);
        LinearLayoutManager lm = new LinearLayoutManager(CollageQuickApplication.appContext);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(lm);

        galleryAdapter = new SelectedAdapter(CollageQuickApplication.appContext,selectedUris);
        // Tapping a thumbnail removes that photo from both the list and the strip, then refreshes
        // the count; when the list becomes empty, updateNextButton hides the next button.
        galleryAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

                if(selectedUris.size()>position)
                {
                    selectedUris.remove(position);
                    galleryAdapter.removeItem(position);
                    galleryAdapter.setOnItemClickListener(this);
                    recyclerView.scrollToPosition(position-1);
                    // for update position values.
                    numberText.setText(String.valueOf(galleryAdapter.getItemCount()));
                    updateNextButton();
                }
            }
        });
        recyclerView.setAdapter(galleryAdapter);


    }

    /**
     * Inserts an empty MediaStore image row first and passes its URI as EXTRA_OUTPUT, so the
     * camera app writes the photo into that row. The grant flags let the camera app write to the
     * URI. Request code 6 is matched in onActivityResult.
     */
    private void openCamera() {
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        captureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // If the insert returned null, the intent is still launched but without an output URI, and
        // the result branch later adds nothing.
        if (captureUri != null) {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        }
        startActivityForResult(captureIntent, 6);
    }

    private void deleteCameraImage() {
        // Removes the row created in openCamera when the capture was cancelled, so no empty image
        // entry is left behind.
        if (captureUri != null) getContentResolver().delete(captureUri, null, null);
    }
    /**
     * Only acts when the selection is empty: it detaches and hides the next button, resets the tab
     * strip's dots position to -1 and redraws. With one or more items it does nothing.
     */
    public void updateNextButton()
    {
        if(selectedUris.size() == 0)
        {
            nextButton.setOnClickListener(null);
            nextButton.setVisibility(View.GONE);
            tabStrip.setDotsPosition(-1);
            tabStrip.invalidate();
        }
    }
    @Override
    public void onImagesSelected(List<SelectedMedia> images) {
        bottomBar.setVisibility(View.VISIBLE);
        // The limit is checked before the add and again for each item of a batch.
        if (selectedUris.size() < maxSelect) {

            pickedItems.clear();
            for (SelectedMedia item : images) {
                pickedItems.add(item);
            }
            if (pickedItems.size() > 0) {

                // In single-pick mode the first item is returned under "select_single_result_key"
                // and the screen finishes. A null item or URI leaves the screen open with nothing
                // returned.
                if(startMode == 3)
                {
                    Intent intent=new Intent();
                    SelectedMedia selectedMedia = pickedItems.get(0);
                    if(selectedMedia != null && selectedMedia.getUri() != null) {
                        intent.putExtra("select_single_result_key",selectedMedia.getUri().toString());
                        setResult(Activity.RESULT_OK,intent);
                        finish();
                    }
                }
                else {
                    nextButton.setOnClickListener(nextClickListener);
                    nextButton.setVisibility(View.VISIBLE);

                    if (galleryAdapter != null) {
                        // Adds only as many as fit, e.g. with maxSelect 10, 8 already selected and
                        // a batch of 5, two are added and the rest are dropped.
                        for (SelectedMedia item : pickedItems) {
                            if (selectedUris.size() >= maxSelect) {
                                break;
                            }
                            selectedUris.add(item.getUri());
                            galleryAdapter.insertItem(selectedUris.size() - 1);
                        }
                        recyclerView.scrollToPosition(selectedUris.size() - 1);
                        // for update position values.
                        numberText.setText(String.valueOf(galleryAdapter.getItemCount()));
                    }
                }
            }
            // Marks the page that produced the selection on the tab strip.
            tabStrip.setDotsPosition(pager.getCurrentItem());
            tabStrip.invalidate();
        }
        else
        {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(CollageQuickApplication.appContext, getResources().getString(R.string.selected_left)+ "\t" +
                            maxSelect +"\t" + getResources().getString(R.string.selected_right), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Returns whether the permission is already granted. When it is not, it asks with request code
     * 10 and returns false, and the outcome arrives in onRequestPermissionsResult.
     */
    public boolean requestPermission(final String permission) {

        final boolean isGranted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        if (!isGranted) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                ActivityCompat.requestPermissions(this, new String[]{
                                permission},
                        10);
            else {
                ActivityCompat.requestPermissions(this, new String[]{
                                permission},
                        10);
            }
        }
        return isGranted;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only request code 6, the camera, is handled: on success the photo is kept, and on cancel
        // its pre-made row is deleted.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 6:
                    if (galleryAdapter != null) {
                        // captureUri is the row made in openCamera; the photo is added as a
                        // selection without checking maxSelect again, or in mode 3 returned as
                        // the single pick.
                        if (captureUri != null && startMode == 3) {
                            setResult(Activity.RESULT_OK, new Intent().putExtra("select_single_result_key", captureUri.toString()));
                            finish();
                        } else if (captureUri != null) {
                            nextButton.setVisibility(View.VISIBLE);
                            nextButton.setOnClickListener(nextClickListener);
                            selectedUris.add(captureUri);
                            galleryAdapter.insertItem(selectedUris.size() - 1);
                            recyclerView.scrollToPosition(selectedUris.size() - 1);
                            // for update position values.
                            numberText.setText(String.valueOf(galleryAdapter.getItemCount()));
                        }
                    }
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case 6:
                    deleteCameraImage();
                    break;
            }
        }
    }


    @Override
    public void onBackStackChanged() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        RelativeLayout bannerContainer = (RelativeLayout) findViewById(R.id.adViewContainer_Banner);
        // The banner container is shown with a loaded banner only when ads are enabled, and hidden
        // otherwise.
        if (AppUtils.isAdEnabled(this)) {
            bannerContainer.setVisibility(View.VISIBLE);
            AdView adView = new AdView(this, AppUtils.bannerAdId, AdSize.BANNER_320_50);
            bannerContainer.addView(adView);
            adView.loadAd();
        } else
            bannerContainer.setVisibility(View.GONE);
        // initViews runs before the intent is read, so the views are built while startMode and
        // maxSelect still hold their field defaults.
        initViews();
        Intent intent = getIntent();
        if(intent != null)
        {
            // Modes as handled in this file: 1 template collage (default), 2 magazine, 3 single
            // pick returned to the caller, 4 scrapbook, 5 funny template with a fixed photo count.
            startMode = intent.getIntExtra("start_activity_key",1);
            maxSelect = intent.getIntExtra("max_select_pic_key",15);
            if(startMode == 2)
            {
                magazineId = intent.getIntExtra("select_id_key",0);

            }
            else if(startMode == 3)
            {
                // Single-pick mode always allows exactly one photo, whatever the intent says.
                maxSelect = 1;
            }else if (startMode == 5) {
                maxSelect = intent.getIntExtra("max_select_pic_key",15);
                // The template number is only passed on by the next button in mode 5.
                templateNumber = intent.getIntExtra("template_number_key",0);
            }
        }

        // In single-pick mode the selection strip is hidden and the pager's bottom margin is
        // zeroed, so the pager takes the freed space.
        if( startMode == 3) {
            bottomBar.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pager.getLayoutParams();
            params.bottomMargin =0;
            pager.setLayoutParams(params);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared AppSettings instance and frees bitmaps held by every gallery page the
        // pager created.
        AppSettings.getInstance().clear();
        for (GalleryFragment fragment : this.fragments) {
            if (fragment != null) {
                fragment.releaseImages();
            }
        }
        ImageDecodeUtils.recycleImage(this.imageView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly; the method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 10:
                // On a grant, initViews is posted to the handler to rebuild the screen; a denial
                // or an empty result closes the activity.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            initViews();

                        }
                    });

                } else {
                    finish();
                }

                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebinds every thumbnail when the user comes back from another screen with a selection in
        // place.
        if(selectedUris.size()>0) {
            galleryAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
