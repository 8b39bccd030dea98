/*
 * Lets the user cut a region out of one image, either by drawing a freehand outline or picking a
 * shape mask on a CutoutLayout, or by cropping it with a CropImageView, then saves the result as
 * "cutout.png" and returns the source uri to the caller. onCreate reads the image uri and options
 * from the intent and builds the views only once storage permission is present. Otherwise
 * onRequestPermissionsResult builds them later. onResume loads the bitmap into whichever views
 * exist. The result is produced on a worker thread, which then posts message 1 to the main-thread
 * handler so the dialog is hidden and the activity finishes there.
 */
package click.collagephotomaker.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import click.collagephotomaker.R;
import click.collagephotomaker.application.CollageQuickApplication;
import click.collagephotomaker.collage.cutoutlayout.view.CutoutView;
import click.collagephotomaker.collage.cutoutlayout.widget.CutoutLayout;

import com.isseiaoki.simplecropview.CropImageView;

import unnamed.BaseActivity;
import unnamed.BaseTexture;
import unnamed.BitmapCache;
import unnamed.BitmapCallback;
import unnamed.BitmapLoadHelper;
import unnamed.DeviceUtils;
import unnamed.ImageDecodeUtils;
import unnamed.PreferenceUtils;
import unnamed.ShapeAdapter;
import unnamed.ShapeListView;

public class CutoutActivity extends BaseActivity {

    private FrameLayout contentLayout;
    private CutoutLayout cutoutLayout;
    /**
     * Mode indicators: draw mode colours cutoutLine2, shape mode colours cutoutLine1, and crop
     * mode leaves both transparent.
     */
    private View cutoutLine1, cutoutLine2;
    private FrameLayout backButton, cutoutButton, drawButton, shapeButton, cropButton;
    /**
     * Created lazily by showShapePanel and reset to null whenever draw, crop or cutout detaches
     * it, so null means the shape panel is not attached.
     */
    private ShapeListView shapeView;
    private CropImageView cropImageView;
    /**
     * Last saved result, written by a worker thread; the previous one is recycled before each
     * replacement and again in onDestroy.
     */
    private Bitmap cutoutBitmap;
    private Uri imageUri;
    /**
     * Size limit handed to BitmapLoadHelper; only set on the non-share launch path, so a shared
     * image loads with 0.
     */
    private int cropSize;
    /**
     * Chooses the result code in returnResult: 6 when true, 1 otherwise.
     */
    private boolean changeMode = false;

    /**
     * Runs only after storage permission is known to be granted, from onCreate or from the
     * permission callback.
     */
    private void initViews() {
        contentLayout = (FrameLayout) findViewById(R.id.cutout_content);
        // isFirstLaunch also stores the "seen" flag, so the guide overlay appears only once.
        if (isFirstLaunch()) {
            showGuide();
        }

        cutoutLayout = (CutoutLayout) findViewById(R.id.layout_cutout);
        backButton = (FrameLayout) findViewById(R.id.btn_cutoutback);
        cutoutButton = (FrameLayout) findViewById(R.id.btn_cutout);
        drawButton = (FrameLayout) findViewById(R.id.btn_draw);
        shapeButton = (FrameLayout) findViewById(R.id.btn_shape);
        cropButton = (FrameLayout) findViewById(R.id.btn_crop);
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        cutoutLine1 = findViewById(R.id.cutout_line1);
        cutoutLine2 = findViewById(R.id.cutout_line2);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backButton.setBackgroundResource(R.drawable.ripple_bg);
            cutoutButton.setBackgroundResource(R.drawable.ripple_bg);
            drawButton.setBackgroundResource(R.drawable.ripple_bg);
            shapeButton.setBackgroundResource(R.drawable.ripple_bg);
            cropButton.setBackgroundResource(R.drawable.ripple_bg);
        }

        // Start-up indicator colours match draw mode.
        cutoutLine1.setBackgroundColor(Color.TRANSPARENT);
        cutoutLine2.setBackgroundColor(Color.parseColor("#373737"));

        drawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cutoutLine1.setBackgroundColor(Color.TRANSPARENT);
                cutoutLine2.setBackgroundColor(Color.parseColor("#373737"));

                cutoutLayout.setDraw(true);

                // The slide-down animation is started and the view is removed right away;
                // shapeView is then cleared so later taps see no panel.
                if (shapeView != null) {
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, shapeView.getHeight());
                    translateAnimation.setDuration(200);
                    shapeView.startAnimation(translateAnimation);
                    cutoutLayout.removeView(shapeView);
                    shapeView = null;
                }
                cutoutLayout.setVisibility(View.VISIBLE);
                cropImageView.setVisibility(View.GONE);
            }
        });

        shapeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cutoutLine1.setBackgroundColor(Color.parseColor("#373737"));
                cutoutLine2.setBackgroundColor(Color.TRANSPARENT);

                // Creates the panel on first use, which also loads the default mask and turns
                // drawing off; later taps only replay the slide-in.
                showShapePanel();

                cutoutLayout.setVisibility(View.VISIBLE);
                cropImageView.setVisibility(View.GONE);
            }
        });

        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cutoutLine1.setBackgroundColor(Color.TRANSPARENT);
                cutoutLine2.setBackgroundColor(Color.TRANSPARENT);

                cutoutLayout.setDraw(false);

                // No animation here because the whole cutoutLayout is hidden on the next steps.
                if (shapeView != null) {
                    cutoutLayout.removeView(shapeView);
                    shapeView = null;
                }

                cutoutLayout.setVisibility(View.GONE);
                cropImageView.setVisibility(View.VISIBLE);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cutoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shapeView != null) {
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, shapeView.getHeight());
                    translateAnimation.setDuration(200);
                    shapeView.startAnimation(translateAnimation);
                    cutoutLayout.removeView(shapeView);
                    shapeView = null;
                }

                // The visible view decides the output: a masked or drawn cutout from cutoutLayout,
                // or a rectangle from cropImageView.
                if (cutoutLayout.getVisibility() == View.VISIBLE) {
                    // Only reached when isCutoutEmpty() is false; when it returns true the tap
                    // does nothing beyond closing the shape panel, so no result is returned.
                    if (!cutoutLayout.isCutoutEmpty()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                showProcessDialog();

                                // Recycle the earlier result before overwriting the field so
                                // repeated taps do not keep old bitmaps alive.
                                if (cutoutBitmap != null && !cutoutBitmap.isRecycled()) {
                                    cutoutBitmap.recycle();
                                    cutoutBitmap = null;
                                }

                                cutoutBitmap = cutoutLayout.getResultBitmap();
                                BitmapCache.saveBitmap("cutout.png", cutoutBitmap);
                                // Static fields on the application carry the cutout path and
                                // whether it was made in draw mode to code that reads them later.
                                CollageQuickApplication.path = cutoutLayout.getPath();
                                CollageQuickApplication.loaded = cutoutLayout.isDrawMode();
                                // Message 1 makes the handler hide the dialog and call
                                // returnResult on the main thread.
                                handler.sendEmptyMessage(1);
                            }
                        }).start();
                    }

                } else if (cropImageView.getVisibility() == View.VISIBLE) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            showProcessDialog();

                            if (cutoutBitmap != null && !cutoutBitmap.isRecycled()) {
                                cutoutBitmap.recycle();
                                cutoutBitmap = null;
                            }

                            cutoutBitmap = cropImageView.getCroppedBitmap();
                            // A rectangular crop has no outline, so any path left from an earlier
                            // cutout is cleared.
                            CollageQuickApplication.path = null;
                            BitmapCache.saveBitmap("cutout.png", cutoutBitmap);
                            handler.sendEmptyMessage(1);
                        }
                    }).start();
                }
            }
        });

        // Touching the layout only hides the panel (INVISIBLE) and keeps it attached, so
        // showShapePanel can slide the same instance back in.
        cutoutLayout.setOnPointerMoveListener(new CutoutView.PointerMoveListener() {
            @Override
            public void onPointerDown() {
                if (shapeView != null && shapeView.getVisibility() == View.VISIBLE) {
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, shapeView.getHeight());
                    translateAnimation.setDuration(200);
                    shapeView.startAnimation(translateAnimation);
                    shapeView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Example: stored value "1" gives false with no write; any other value runs
     * markFirstLaunchDone, which writes "1" and returns true, so the next call gives false.
     */
    private boolean isFirstLaunch() {
        return !"1".equals(PreferenceUtils.getValue(getApplicationContext(), "first", "first")) && markFirstLaunchDone();
    }

    /**
     * New panels go at the bottom edge; the first mask asset is applied with index 1, the same
     * index that tapping list item 0 produces below.
     */
    private void showShapePanel() {
        if (shapeView == null) {
            shapeView = new ShapeListView(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            cutoutLayout.addView(shapeView, layoutParams);
            cutoutLayout.setCutoutBitmap(
                    ImageDecodeUtils.decodeAssetSampled(getResources(), "shape/res/01.png", 1), 1);
            cutoutLayout.setDraw(false);
        }

        // Kept invisible until the delayed slide-in, which moves it up from its own height to 0.
        shapeView.setVisibility(View.INVISIBLE);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The panel may have been removed by another button during the 100 ms delay.
                if (shapeView == null) {
                    return;
                }
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, shapeView.getHeight(), 0);
                translateAnimation.setDuration(200);
                shapeView.startAnimation(translateAnimation);
                shapeView.setVisibility(View.VISIBLE);
            }
        }, 100);

        shapeView.setOnShapeClickListener(new ShapeAdapter.OnShapeClickListener() {
            @Override
            public void onShapeClick(View view, int position) {
                // Adapter positions start at 0, so adding 1 keeps mask indexes starting at 1,
                // matching the default set above.
                cutoutLayout.setCutoutBitmap(((BaseTexture) view.getTag()).getBitmap(), position + 1);
            }
        });
    }

    /**
     * Dims the content area with a semi-transparent black background and a centred guide image;
     * any tap on the overlay hides it.
     */
    private void showGuide() {
        contentLayout.setVisibility(View.VISIBLE);
        ImageView guideView = new ImageView(this);
        guideView.setImageResource(R.drawable.guide);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        contentLayout.addView(guideView, layoutParams);
        contentLayout.setBackgroundColor(Color.parseColor("#99000000"));
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns true so it can sit on the right side of the && in isFirstLaunch and run only when
     * the flag is not yet "1".
     */
    private boolean markFirstLaunchDone() {
        PreferenceUtils.putValue(getApplicationContext(), "first", "first", "1");
        return true;
    }

    /**
     * Created while the activity is constructed, so messages are handled on the main thread. what
     * 0 only hides the progress dialog; what 1 also returns the result.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    hideProcessDialog();
                    break;
                case 1:
                    hideProcessDialog();
                    returnResult();
                    break;
            }
        }
    };

    /**
     * With no imageUri, no result is set and the activity just finishes, so the caller receives
     * Android's default cancelled result.
     */
    public void returnResult() {
        Intent intent = new Intent();

        if (imageUri != null) {
            intent.putExtra("imageUri", imageUri.toString());
            if (changeMode) {
                setResult(6, intent);
            } else {
                setResult(1, intent);
            }
        }
        finish();
    }

    /**
     * Returns true only if the permission is already granted. When a rationale should be shown, it
     * toasts and returns false without requesting, so views stay unbuilt.
     */
    public boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "please give me the permission", Toast.LENGTH_SHORT).show();
                return false;

            } else {

                // Request code 10 is the one matched in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        10);

                // The outcome arrives in onRequestPermissionsResult with request code 10.
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutout);
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // A shared image arrives as EXTRA_STREAM; a missing stream finishes the activity. Other
        // launches pass a uri string plus size and change-mode extras.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri == null) {
                    Toast.makeText(this, "Image loaded failed", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        } else {
            if (intent != null) {
                String uriStr = intent.getStringExtra("uri");
                // Falls back to the device's maximum image size when the caller gives none.
                cropSize = intent.getIntExtra("iconScrapCropSize", DeviceUtils.getMaxImageSize());
                changeMode = intent.getBooleanExtra("isChange", false);
                if (uriStr != null) {
                    imageUri = Uri.parse(uriStr);
                }
            }
        }

        // Without permission the views are built later in onRequestPermissionsResult.
        if (checkStoragePermission()) {
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cutoutBitmap != null && !cutoutBitmap.isRecycled()) {
            cutoutBitmap.recycle();
            cutoutBitmap = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Guard so a second grant callback does not wire the views twice.
                    if (cutoutLayout == null) {
                        initViews();
                    }
                } else {
                    // Denial or cancellation closes the activity, since the views were never
                    // built.
                    finish();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the one after the permission dialog, and reloads the
        // bitmap each time.
        if (imageUri != null) {
            showProcessDialog();
            BitmapLoadHelper.load(this, imageUri, cropSize, new BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    hideProcessDialog();
                    // Both views may still be null if permission has not been granted yet, so each
                    // is checked separately.
                    if (cutoutLayout != null) {
                        cutoutLayout.setEditBitmap(bitmap);
                    }
                    if (cropImageView != null) {
                        cropImageView.setImageBitmap(bitmap);
                        // Scale 1.0 makes the initial crop frame cover the whole image, and FREE
                        // allows any aspect ratio.
                        cropImageView.setInitialFrameScale(1.0f);
                        cropImageView.setCropMode(CropImageView.CropMode.FREE);
                    }
                }
            });
        }
    }
}
