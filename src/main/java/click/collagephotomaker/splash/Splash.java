/*
 * Serves as the home menu: each feature button opens its screen only when camera, read-storage and
 * write-storage permissions are all granted, and otherwise requests them under code 1, leaving the
 * user to tap again after granting. onRequestPermissionsResult reads the results in the order the
 * request lists them. Back opens Exit_Activity instead of closing, and the rate button opens
 * AppUtils.marketUrl. Each create also marks most sticker categories as seen and picks where the
 * temp photo lives.
 */
package click.collagephotomaker.splash;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import click.collagephotomaker.R;
import click.collagephotomaker.activity.GalleryActivity;
import click.collagephotomaker.activity.SelectMagzineActivity;
import click.collagephotomaker.collage.newsticker.activity.StickerActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppUtils;
import unnamed.PreferenceUtils;
import unnamed.StickerCategory;

public class Splash extends Activity {
    File tempPhoto;
    private Map<String, String> homeEvents;

    boolean started = false;

    /**
     * Offline, only a toast is shown; online, a missing store app gives a toast and any other
     * failure is dropped silently.
     */
    private void rateApp() {
        if (AppUtils.isNetworkAvailable(this)) {
            try {
                Intent rateintent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.marketUrl));
                try {
                    startActivity(rateintent);
                    return;
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (Exception e2) {
                return;
            }
        }
        Toast.makeText(getApplicationContext(), "No Internet Conection Available", Toast.LENGTH_SHORT).show();
    }

    /**
     * Saves a true flag through PreferenceUtils under StickerActivity.stickerPrefName, keyed by
     * the category's folder name.
     */
    private void markStickerSeen(String stickerFolderName) {
        PreferenceUtils.saveFlag(this, StickerActivity.stickerPrefName, stickerFolderName, true);
    }

    /**
     * Request code 1 and this order, camera then read then write, are what
     * onRequestPermissionsResult relies on when it reads indices 0, 1 and 2.
     */
    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    public boolean hasPermissions() {
        int camera = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        int read = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int write = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // All three are needed before any feature opens.
        if (camera == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED
                && write == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this,
                Exit_Activity.class);
        // This screen is not finished, and the exit screen's No button returns here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1111111);

        // Marks every sticker category except HALLOWEEN and WEDDING as seen on each create.
        for (StickerCategory category : StickerCategory.values()) {
            if (!(category == StickerCategory.HALLOWEEN || category == StickerCategory.WEDDING)) {
                markStickerSeen(category.getPath());

            }
        }
        this.homeEvents = new HashMap<>();
        // The temp photo goes to the external storage root when it is mounted, and to the app's
        // private files directory otherwise.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            this.tempPhoto = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        } else {
            this.tempPhoto = new File(getFilesDir(), "temp_photo.jpg");
        }
        findViewById(R.id.img_collage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasPermissions()) {
                    Intent intent = new Intent(Splash.this, GalleryActivity.class);
                    // Collage passes start_activity_key 1, while the scrapbook button below passes
                    // 4 plus max_select_pic_key 15.
                    intent.putExtra("start_activity_key", 1);
                    AppUtils.overrideTransition(Splash.this);
                    startActivity(intent);
                } else {
                    requestPermissions();
                }
                // Recorded whether or not the screen opened; the single home_btn key means each
                // tap replaces the previous label.
                Splash.this.homeEvents.put("home_btn", " Collage ");
            }
        });
        findViewById(R.id.img_template).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasPermissions()) {
                    Intent intent = new Intent(Splash.this, SelectMagzineActivity.class);
                    startActivity(intent);
                    AppUtils.slideTransition(Splash.this);
                } else {
                    requestPermissions();
                }
                Splash.this.homeEvents.put("home_btn", " Template ");
            }
        });
        findViewById(R.id.img_creation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasPermissions()) {
                    // Unlike the other feature buttons, this one records no home_btn entry.
                    startActivity(new Intent(Splash.this, MyCreationActivity.class));
                    AppUtils.slideTransition(Splash.this);
                } else {
                    requestPermissions();
                }
            }
        });
        findViewById(R.id.img_scrap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasPermissions()) {
                    Intent intent = new Intent(Splash.this, GalleryActivity.class);
                    intent.putExtra("start_activity_key", 4);
                    intent.putExtra("max_select_pic_key", 15);
                    AppUtils.overrideTransition(Splash.this);
                    startActivity(intent);
                } else {
                    requestPermissions();
                }
                Splash.this.homeEvents.put("home_btn", " Scrapbook ");
            }
        });
        findViewById(R.id.img_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean cameraAccepted;
        boolean readAccepted;
        boolean writeAccepted;

        switch (requestCode) {
            case 1:
                // An empty result, as when the request is cancelled, returns with no toast.
                if (grantResults.length <= 0) {
                    return;
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cameraAccepted = true;
                } else {
                    cameraAccepted = false;
                }
                if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    readAccepted = true;
                } else {
                    readAccepted = false;
                }
                if (grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    writeAccepted = true;
                } else {
                    writeAccepted = false;
                }
                // Only all three grants give the Granted toast; any single denial reports
                // Permission Denied. Nothing is launched either way, so the user must tap the
                // feature again.
                if (cameraAccepted && readAccepted && writeAccepted) {
                    Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show();

                    return;
                }
            default:
                return;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
