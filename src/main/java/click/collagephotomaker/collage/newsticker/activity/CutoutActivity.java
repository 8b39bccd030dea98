/*
 * Lets the user cut a piece out of an image and returns it as a sticker. The image URI comes from
 * a shared image or a "uri" extra, and onResume loads it into the CutoutLayout. The user switches
 * between freehand drawing and shape mode, where a ShapeListView slides in over the layout.
 * Pressing cutout saves the layout's result bitmap as a PNG on a worker thread and builds a
 * StickerTexture for the file. It then signals the handler, which hands the result back through
 * StickerCache. shapeView being null means no panel is attached, and cutoutBitmap is recycled when
 * it is replaced and in onDestroy.
 */
package click.collagephotomaker.collage.newsticker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import click.collagephotomaker.R;
import click.collagephotomaker.collage.cutoutlayout.view.CutoutView;
import click.collagephotomaker.collage.cutoutlayout.widget.CutoutLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.BaseItem;
import unnamed.BaseTexture;
import unnamed.BitmapCache;
import unnamed.BitmapCallback;
import unnamed.BitmapLoadHelper;
import unnamed.ImageDecodeUtils;
import unnamed.PreferenceUtils;
import unnamed.ShapeAdapter;
import unnamed.ShapeListView;
import unnamed.StickerCache;
import unnamed.StickerTexture;

public class CutoutActivity extends BaseActivity{

    private CutoutLayout cutoutLayout;
    private Uri imageUri;
    private ShapeListView shapeView;
    private FrameLayout shapeButton, drawButton;
    private String savedPath;
    private Bitmap cutoutBitmap;
    private FrameLayout contentFrame;

    private List<String> resultNames = new ArrayList<>();
    /**
     * Created on the main thread with the activity, so messages sent from the save thread run
     * here, where finishing the activity and setting its result happen. A message with what 1
     * returns the saved sticker; what 0 only dismisses the dialog.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    hideProcessDialog();
                    returnResult(resultNames, resultStickers);
                    break;
                case 0:
                    hideProcessDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Keys match resultNames entries, the file names, so both collections describe the same
     * stickers.
     */
    private Map<String, StickerTexture> resultStickers = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cutout);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // A shared image must carry its URI in EXTRA_STREAM; if it does not, a warning is shown
        // and the activity finishes. Without either source, imageUri stays null and onResume loads
        // nothing.
        if(Intent.ACTION_SEND.equals(action) && type != null){
            if(type.startsWith("image/")) {
                imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if(imageUri == null){
                    Toast.makeText(this, R.string.warning_no_image, Toast.LENGTH_LONG).show();
                    finish();

                }
            }
        }else if(intent != null){
            String uriStr = intent.getStringExtra("uri");
            if(uriStr != null) {
                imageUri = Uri.parse(uriStr);
            }
        }

        initViews();
    }

    private void initViews(){
        contentFrame = (FrameLayout) findViewById(R.id.cutout_content);
        if(isFirstLaunch()){
            showGuide();
        }
        cutoutLayout = (CutoutLayout)findViewById(R.id.layout_cutout);
        FrameLayout backButton = (FrameLayout)findViewById(R.id.btn_cutoutback);
        FrameLayout cutoutButton = (FrameLayout)findViewById(R.id.btn_cutout);
        drawButton = (FrameLayout)findViewById(R.id.btn_draw);
        shapeButton = (FrameLayout)findViewById(R.id.btn_shape);
        // Ripple backgrounds are only applied from API 21 (Lollipop), where ripple drawables
        // exist.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            backButton.setBackgroundResource(R.drawable.ripple_bg);
            cutoutButton.setBackgroundResource(R.drawable.ripple_bg);
            drawButton.setBackgroundResource(R.drawable.ripple_bg);
            shapeButton.setBackgroundResource(R.drawable.ripple_bg);
        }
        drawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning draw mode on also slides the shape panel down for 200 ms and detaches
                // it. Because shapeView becomes null, the next showShapePanel builds a fresh panel
                // and resets the default shape.
                cutoutLayout.setDraw(true);
                if(shapeView != null){
                    TranslateAnimation animation = new TranslateAnimation(0, 0, 0, shapeView.getHeight());
                    animation.setDuration(200);
                    shapeView.startAnimation(animation);
                    cutoutLayout.removeView(shapeView);
                    shapeView = null;
                }
            }
        });
        shapeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShapePanel();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        cutoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(shapeView != null){
                    TranslateAnimation animation = new TranslateAnimation(0, 0, 0, shapeView.getHeight());
                    animation.setDuration(200);
                    shapeView.startAnimation(animation);
                    cutoutLayout.removeView(shapeView);
                    shapeView = null;
                }
                // Saving runs only when this returns false; otherwise the click just closes the
                // shape panel.
                if (!cutoutLayout.isCutoutEmpty()) {
                    // The save runs off the main thread. Its result only reaches the UI through
                    // handler message 1.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            showProcessDialog();
                            if(cutoutBitmap != null && !cutoutBitmap.isRecycled()){
                                cutoutBitmap.recycle();
                                cutoutBitmap = null;
                            }
                            cutoutBitmap = cutoutLayout.getResultBitmap();
                            // mkdir creates only the last folder level under external storage.
                            String savedFolder = Environment.getExternalStorageDirectory().getPath() + "/" + AppUtils.diyFolderName;
                            File f = new File(savedFolder);
                            if(!f.exists()){
                                f.mkdir();
                            }
                            // The millisecond timestamp gives each save its own file name. That
                            // name is also the key shared by resultNames and resultStickers.
                            String fileName = "diy_" + System.currentTimeMillis() + ".png";
                            savedPath = savedFolder + "/" + fileName;
                            BitmapCache.saveBitmap(savedPath, cutoutBitmap);
                            StickerTexture sticker = new StickerTexture();
                            sticker.setName(fileName);
                            // The icon and the full image both point at the same saved file, with
                            // CACHE as their source.
                            sticker.setIconSource(BaseItem.Source.CACHE);
                            sticker.setImageSource(BaseItem.Source.CACHE);
                            sticker.setIconPath(savedPath);
                            sticker.setImagePath(savedPath);
                            resultNames.add(sticker.getName());
                            resultStickers.put(sticker.getName(), sticker);

                            handler.sendEmptyMessage(1);
                        }
                    }).start();
                }
            }
        });
        cutoutLayout.setOnPointerMoveListener(new CutoutView.PointerMoveListener() {
            @Override
            public void onPointerDown() {
                // Touching the image hides the panel without detaching it, so shapeView survives.
                // showShapePanel then only slides it back and keeps the chosen shape.
                if(shapeView != null && shapeView.getVisibility() == View.VISIBLE){
                    TranslateAnimation animation = new TranslateAnimation(0, 0, 0, shapeView.getHeight());
                    animation.setDuration(200);
                    shapeView.startAnimation(animation);
                    shapeView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * A missing flag or any value other than "1" counts as a first launch. The flag is written as
     * soon as it is checked, so the guide is shown only once, even if the user leaves before
     * dismissing it.
     */
    private boolean isFirstLaunch(){
        boolean result = true;
        String flag = PreferenceUtils.getValue(getApplicationContext(), "diy", "first");
        if(!"1".equals(flag)){
            result = true;
            markFirstLaunchDone();
        }else{
            result = false;
        }
        return result;
    }

    private void showShapePanel(){
        // Only when no panel is attached is a new one anchored to the bottom, the default shape
        // from the asset shape/res/01.png loaded with index 1, and draw mode switched off.
        if(shapeView == null) {
            shapeView = new ShapeListView(this);
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.gravity = Gravity.BOTTOM;
            cutoutLayout.addView(shapeView, param);
            cutoutLayout.setCutoutBitmap(
                    ImageDecodeUtils.decodeAssetSampled(getResources(), "shape/res/01.png", 1), 1);

            cutoutLayout.setDraw(false);
        }

        // The panel is kept invisible and only slid up after 100 ms, so a newly added panel has
        // been laid out and getHeight() gives its real height as the starting offset. The null
        // check covers a draw or cutout click that removes the panel within that delay.
        shapeView.setVisibility(View.INVISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(shapeView == null){
                    return;
                }
                TranslateAnimation animation = new TranslateAnimation(0, 0, shapeView.getHeight(), 0);
                animation.setDuration(200);
                shapeView.startAnimation(animation);
                shapeView.setVisibility(View.VISIBLE);
            }
        }, 100);

        shapeView.setOnShapeClickListener(new ShapeAdapter.OnShapeClickListener() {
            @Override
            public void onShapeClick(View returnedView, int index) {
                BaseTexture bt = (BaseTexture)returnedView.getTag();
                // Adapter positions start at 0 while shape indexes start at 1, so the first list
                // item matches the default asset's index 1.
                cutoutLayout.setCutoutBitmap(bt.getBitmap(), index + 1);
            }
        });
    }

    private void showGuide(){

        // Covers the content with a translucent dark layer and a centered guide image. One tap on
        // the layer hides it for good.
        contentFrame.setVisibility(View.VISIBLE);
        ImageView guideImage = new ImageView(this);
        guideImage.setImageResource(R.drawable.guide);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER;
        contentFrame.addView(guideImage, param);
        contentFrame.setBackgroundColor(Color.parseColor("#99000000"));

        contentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contentFrame.setVisibility(View.GONE);
            }
        });
    }

    private void markFirstLaunchDone(){
        PreferenceUtils.putValue(getApplicationContext(), "diy", "first", "1");
    }

    public void returnResult(List<String> keyList, Map<String, StickerTexture> stickerMap) {
        Intent resultIntent = new Intent();
        // The result travels in the static StickerCache fields, not in the intent. The collections
        // are copied, so later changes to this activity's lists do not reach the cache.
        StickerCache.keyList = new ArrayList<>(keyList);
        StickerCache.stickerMap = new HashMap<>(stickerMap);
        setResult(4097, resultIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(cutoutBitmap != null && !cutoutBitmap.isRecycled()){
            cutoutBitmap.recycle();
            cutoutBitmap = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();

        // The image is reloaded on every resume, including returns from the background, and each
        // load replaces the layout's edit bitmap. The layout null check protects a callback that
        // arrives after teardown.
        if(imageUri != null){
            showProcessDialog();
            BitmapLoadHelper.load(this, imageUri, 800, new BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    hideProcessDialog();
                    if(cutoutLayout != null){
                        cutoutLayout.setEditBitmap(bitmap);
                    }
                }
            });
        }
    }
}
