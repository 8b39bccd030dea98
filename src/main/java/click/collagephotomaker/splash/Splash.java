package click.collagephotomaker.splash;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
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

/**
 * Home screen with buttons for collage, template, creations, scrapbook and rating; back opens the
 * exit screen.
 */
public class Splash extends Activity {
    File tempPhoto;
    private Map<String, String> homeEvents;

    boolean started = false;

    /**
     * Each failure path ends in a short toast; other exceptions end silently.
     */
    private void rateApp() {
        if (AppUtils.isNetworkAvailable(this)) {
            try {
                Uri parse = Uri.parse(AppUtils.marketUrl);
                Intent rateintent = new Intent("android.intent.action.VIEW", parse);
                try {
                    startActivity(rateintent);
                    return;
                } catch (ActivityNotFoundException e) {
                    // 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(getApplicationContext(), " unable to find market app", 0).show();
                    return;
                }
            } catch (Exception e2) {
                return;
            }
        }
        Toast.makeText(getApplicationContext(), "No Internet Conection Available", 0).show();
    }

    private void openStickerCategory(String stickerFolderName) {
        PreferenceUtils.saveFlag(this, StickerActivity.stickerPrefName, stickerFolderName, true);
    }

    /**
     * Request code 1 and this order of permissions must match the grantResults indexes read in
     * onRequestPermissionsResult.
     */
    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
    }

    public boolean hasPermissions() {
        int camera = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.CAMERA");
        int read = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE");
        int write = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
        // 0 is PackageManager.PERMISSION_GRANTED; all three are needed before any feature opens.
        if (camera == 0 && read == 0 && write == 0) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this,
                Exit_Activity.class);
        // Intent.FLAG_ACTIVITY_CLEAR_TOP; this screen is not finished, and the exit screen's No
        // button returns here.
        intent.addFlags(67108864);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1111111);

        // Launches a sticker setup for every category except HALLOWEEN and WEDDING on each create.
        for (StickerCategory mStickerCategory : StickerCategory.values()) {
            if (!(mStickerCategory == StickerCategory.HALLOWEEN || mStickerCategory == StickerCategory.WEDDING)) {
                openStickerCategory(mStickerCategory.getPath());
            }
        }
        this.homeEvents = new HashMap<>();
        // Falls back to internal storage when external storage is not mounted.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            this.tempPhoto = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        } else {
            this.tempPhoto = new File(getFilesDir(), "temp_photo.jpg");
        }
        findViewById(R.id.img_collage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without permission, the tap only requests it; the user has to tap again after
                // granting.
                if (hasPermissions()) {
                    Intent intent = new Intent(Splash.this, GalleryActivity.class);
                    intent.putExtra("start_activity_key", 1);
                    AppUtils.overrideTransition(Splash.this);
                    startActivity(intent);
                } else {
                    requestPermissions();
                }
                // Recorded even when permission was missing and nothing opened.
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
                    // Scrapbook allows picking up to 15 pictures; the start key 4 picks this mode
                    // in the gallery.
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
                // An empty result means the request was cancelled; nothing is shown.
                if (grantResults.length <= 0) {
                    return;
                }
                if (grantResults[0] == 0) {
                    cameraAccepted = true;
                } else {
                    cameraAccepted = false;
                }
                // Assumes three results in request order; a shorter array would throw here.
                if (grantResults[1] == 0) {
                    readAccepted = true;
                } else {
                    readAccepted = false;
                }
                if (grantResults[2] == 0) {
                    writeAccepted = true;
                } else {
                    writeAccepted = false;
                }
                if (cameraAccepted && readAccepted && writeAccepted) {
                    // 1 is Toast.LENGTH_LONG.
                    Toast.makeText(this, "Permission Granted", 1).show();
                    return;
                } else {
                    Toast.makeText(this, "Permission Denied", 1).show();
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
