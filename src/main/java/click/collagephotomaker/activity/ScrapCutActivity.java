/*
 * Loads the image named by the "uri" extra at half the device's maximum image size into a crop
 * view, and shapes the crop frame from the "ratio" extra, which names a
 * ScrapBookActivity.ScaleMode. onCreate must parse both extras before initViews runs, because
 * initViews reads sourceUri and ratio.
 */
package click.collagephotomaker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import click.collagephotomaker.R;

import com.isseiaoki.simplecropview.CropImageView;

import unnamed.BaseActivity;
import unnamed.BitmapCallback;
import unnamed.BitmapLoadHelper;
import unnamed.BitmapStore;
import unnamed.DeviceUtils;

/**
 * Shows one image in a crop view, puts the crop in BitmapStore.croppedBackground and finishes with
 * result code 2.
 */
public class ScrapCutActivity extends BaseActivity {

    private Uri sourceUri;
    private CropImageView cropView;
    private FrameLayout confirmButton;
    private String ratioName;
    /**
     * Stays null when the ratio name matches none of the three modes, and then no crop-mode branch
     * in initViews applies.
     */
    private ScrapBookActivity.ScaleMode ratio;

    private void initViews()
    {
        confirmButton = (FrameLayout) findViewById(R.id.btn_sticker_right);
        cropView = (CropImageView) findViewById(R.id.cropImageView);
        if(sourceUri != null)
        {

            // The crop view gets its bitmap only when the callback fires; without a source URI it
            // is left empty.
            BitmapLoadHelper.load(ScrapCutActivity.this, sourceUri, DeviceUtils.getMaxImageSize()/2, new BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    cropView.setImageBitmap(bitmap);
                }
            });

        }

        cropView.setInitialFrameScale(1.0f);
        cropView.setBackgroundColor(Color.BLACK);
        if(ratio == ScrapBookActivity.ScaleMode.ONETOONE)
        {
            // ONETOONE uses the library's CUSTOM mode, FILL sets a 2:3 ratio and FOURTOFIVE sets
            // 4:5.
            cropView.setCropMode(CropImageView.CropMode.CUSTOM);
        }
        else if(ratio == ScrapBookActivity.ScaleMode.FILL)
        {
            cropView.setCustomRatio(2,3,100);
        }
        else if(ratio == ScrapBookActivity.ScaleMode.FOURTOFIVE)
        {
            cropView.setCustomRatio(4,5,100);
        }
        confirmButton = (FrameLayout) findViewById(R.id.btn_sticker_right);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                // The crop goes back through the static field rather than the intent, so the
                // caller must read BitmapStore.croppedBackground when it sees result code 2; the
                // intent carries no extras.
                BitmapStore.croppedBackground = cropView.getCroppedBitmap();
                setResult(2,intent);
                finish();
            }
        });
        findViewById(R.id.gallery_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_scrap_cut);
        Intent intent = getIntent();
        if(intent != null)
        {
            String sourceUriName = intent.getStringExtra("uri");
            if(sourceUriName != null) {
                sourceUri =  Uri.parse(sourceUriName);
            }
            ratioName = intent.getStringExtra("ratio");
            // The launching intent has to supply "ratio", because equals is called on it directly.
            if(ratioName.equals(ScrapBookActivity.ScaleMode.FILL.name()))
            {
                ratio = ScrapBookActivity.ScaleMode.FILL;
            }
            else if(ratioName.equals(ScrapBookActivity.ScaleMode.ONETOONE.name()))
            {
                ratio = ScrapBookActivity.ScaleMode.ONETOONE;
            }
            else if(ratioName.equals(ScrapBookActivity.ScaleMode.FOURTOFIVE.name()))
            {
                ratio = ScrapBookActivity.ScaleMode.FOURTOFIVE;
            }
        }
        initViews();

    }
}
