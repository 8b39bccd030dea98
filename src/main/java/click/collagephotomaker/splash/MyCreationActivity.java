/*
 * Lists the files saved in AppUtils.folderName on external storage, newest first, in a Gallery
 * backed by CreationAdapter, and shows a placeholder image when none are found. Tapping an item
 * decodes that file and hands the bitmap and its path to Fullview_Activity through the static
 * AppUtils.bitmap and AppUtils.imagePath fields, set before the activity starts. A muted native
 * video ad loads when hasInternet is true; otherwise an offline banner takes its place.
 */
package click.collagephotomaker.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import click.collagephotomaker.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import unnamed.AppUtils;
import unnamed.CreationAdapter;

public class MyCreationActivity extends Activity {

    CreationAdapter creationAdapter;
    private Bitmap bitmap;
    Gallery gallery;
    ArrayList<String> filePaths;
    ImageView emptyImage;
    private ImageView offlineBanner;

    /**
     * True only for an active network that is connected or connecting.
     */
    public boolean hasInternet() {
        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_creation);
        offlineBanner = (ImageView) findViewById(R.id.offline_banner);

        LinearLayout adviewer = (LinearLayout) findViewById(R.id.adviewer);
        if (hasInternet()) {
            adviewer.setVisibility(View.VISIBLE);
            offlineBanner.setVisibility(View.GONE);
            final NativeExpressAdView mAdView = (NativeExpressAdView) findViewById(R.id.adView);

            mAdView.setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build());
            final VideoController videoController = mAdView.getVideoController();
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (videoController.hasVideoContent()) {

                    }
                }
            });
            mAdView.loadAd(new AdRequest.Builder().build());
        } else {
            adviewer.setVisibility(View.GONE);
            offlineBanner.setVisibility(View.VISIBLE);
        }
        emptyImage = (ImageView) findViewById(R.id.img_mycreation);
        this.filePaths = new ArrayList<>();
        this.gallery = (Gallery) findViewById(R.id.grv_mycreation);
        // The adapter is built over filePaths, which starts empty and is filled by the folder scan
        // below; the placeholder check at the end reads filePaths.
        this.creationAdapter = new CreationAdapter(this, R.layout.grid_mycreation_gridadpater, this.filePaths);
        this.creationAdapter.notifyDataSetChanged();
        this.gallery.setAdapter(this.creationAdapter);
        this.gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(MyCreationActivity.this.getApplicationContext(), Fullview_Activity.class);
                // The file is decoded on each tap; if decoding fails the bitmap is null and
                // Fullview_Activity shows its not-loaded toast.
                MyCreationActivity.this.bitmap = BitmapFactory.decodeFile(MyCreationActivity.this.filePaths.get(position));
                AppUtils.bitmap = MyCreationActivity.this.bitmap;
                AppUtils.imagePath = MyCreationActivity.this.filePaths.get(position);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MyCreationActivity.this.startActivity(intent);
            }
        });
        try {
            String path = Environment.getExternalStorageDirectory().toString();
            // mkdirs creates the folder on first run so listFiles below has a directory to read;
            // an existing folder is left as it is.
            new File(path + "/" + AppUtils.folderName).mkdirs();
            File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppUtils.folderName);

            // Newest files first
            Comparator <File> dateComparator = new Comparator <File>() {
                @Override
                public int compare(File f1, File f2) {
                    // Example: f1 modified at 2000 and f2 at 1000 gives -1, so f1 sorts first;
                    // equal times give 0 and keep their relative order in the stable sort.
                    if (f1.lastModified() > f2.lastModified()) {
                        return -1;
                    }
                    return f1.lastModified() < f2.lastModified() ? 1 : 0;
                }
            };
            // If listFiles returns null, the sort throws, the catch swallows it and nothing is
            // added, so the placeholder is shown.
            File[] files = f.listFiles();
            Arrays.sort(files, dateComparator);
            for (File file : files) {
                // Subfolders are skipped; only plain files become gallery entries.
                if (!file.isDirectory()) {
                    this.creationAdapter.add(file.getAbsolutePath());
                }
            }
        } catch (Exception e) {
        }
        // The placeholder is shown only when no files were found.
        if (!this.filePaths.isEmpty()) {
            this.emptyImage.setVisibility(View.GONE);
        } else {
            this.emptyImage.setVisibility(View.VISIBLE);
        }

    }
}
