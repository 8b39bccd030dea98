/*
 * Shows the image in AppUtils.bitmap full screen and shares the file at AppUtils.imagePath; both
 * static fields must be set before this screen starts, as MyCreationActivity does on a gallery
 * tap. A native ad loads only when AppUtils reports a network, otherwise its container is hidden.
 */
package click.collagephotomaker.splash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import click.collagephotomaker.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;

import unnamed.AppUtils;

public class Fullview_Activity extends Activity {

    ImageView fullImage;

    ImageView shareButton;

    @Override
    @SuppressLint({"NewApi"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullview);
        LinearLayout adviewer = (LinearLayout) findViewById(R.id.adviewer);
        if (AppUtils.isNetworkAvailable(this)) {
            adviewer.setVisibility(View.VISIBLE);
            NativeExpressAdView mAdView = (NativeExpressAdView) findViewById(R.id.adView1);
            mAdView.loadAd(new AdRequest.Builder().build());
        } else {
            adviewer.setVisibility(View.GONE);
        }
        this.fullImage = (ImageView) findViewById(R.id.ivfull);
        this.shareButton = (ImageView) findViewById(R.id.bshare);

        // With no bitmap set, the screen still opens with an empty image and only a toast tells
        // the user.
        if (AppUtils.bitmap != null) {
            this.fullImage.setImageBitmap(AppUtils.bitmap);
        } else {
            Toast.makeText(getApplicationContext(), "Image Not Loaded...", Toast.LENGTH_SHORT).show();
        }
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent();
                // The share goes out as a file Uri built from the stored path, typed as any image,
                // through the system chooser with a toast first.
                Uri screenshotUri = Uri.fromFile(new File(AppUtils.imagePath));
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);

                Intent chooser = Intent.createChooser(shareIntent, "Share image using");
                Toast.makeText(Fullview_Activity.this.getApplicationContext(), "Share Image", Toast.LENGTH_SHORT).show();
                startActivity(chooser);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
