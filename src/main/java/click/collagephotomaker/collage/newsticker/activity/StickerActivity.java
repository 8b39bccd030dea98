/*
 * Shows the stickers of one category, passed as "StickerTypeEnum", in a grid where each tap
 * toggles a sticker's selection, up to 20 at a time. The selected button copies the picks into
 * StickerCache and finishes with result code 4097, the same hand-off CutoutActivity uses. On
 * creation it records the category as seen in preferences, except for HALLOWEEN and WEDDING, and
 * sets the static highMemory flag. On destruction it saves history and recycles the adapter's
 * images.
 */
package click.collagephotomaker.collage.newsticker.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import click.collagephotomaker.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.BaseActivity;
import unnamed.HistoryManager;
import unnamed.PreferenceUtils;
import unnamed.StickerCache;
import unnamed.StickerCategory;
import unnamed.StickerTexture;
import unnamed.TemplateGridAdapter;

public class StickerActivity extends BaseActivity {

    /**
     * selectedNames keeps pick order; selectedStickers is only added to, so deselected items stay
     * in the map but are absent from the key list.
     */
    private Map<String, StickerTexture> selectedStickers = new ArrayMap<>();
    private List<String> selectedNames = new ArrayList<>();
    private StickerCategory stickerType = StickerCategory.CUTE;
    private TemplateGridAdapter adapter;
    public static String stickerPrefName = "STICKER";
    public static boolean highMemory = false;
    private String language;
    private TextView selectedCountView;
    private int stickerIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sicker);

        stickerType = (StickerCategory) getIntent().getSerializableExtra("StickerTypeEnum");

        if(stickerType != StickerCategory.HALLOWEEN && stickerType != StickerCategory.WEDDING){
            markStickerSeen(stickerType.getPath());
        }

        stickerIndex = getIntent().getIntExtra("stickerIndex", 0);

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
                ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // getMemoryClass reports the per-app heap limit in megabytes, so highMemory is true from
        // 96 MB up. The flag is static, so it stays visible to other code after this activity
        // ends.
        highMemory = (activityManager.getMemoryClass() >= 96);

        Locale defaultLocale = Locale.getDefault();
        language = defaultLocale.getLanguage();

        initViews();
    }

    private void initViews(){
        GridView gridView = (GridView)findViewById(R.id.sticker_grid);
        FrameLayout backMenuButton = (FrameLayout)findViewById(R.id.btn_back_menu);
        FrameLayout selectedButton = (FrameLayout)findViewById(R.id.btn_selected);
        selectedCountView = (TextView)findViewById(R.id.txt_selected_number);
        adapter = new TemplateGridAdapter(this, stickerType);
        if (stickerType == StickerCategory.WEDDING) {
            gridView.setBackgroundColor(Color.parseColor("#d195ff"));
        }
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StickerTexture sticker = (StickerTexture) adapter.getSource().getItem(position);
                // remove returns true only if the sticker was already picked, which turns the tap
                // into a deselect. A new pick is accepted only below 20. With 20 chosen, tapping a
                // new sticker shows a warning, but tapping a chosen one still frees a slot.
                if(selectedNames.remove(sticker.getName())){
                    adapter.toggleSelection(stickerIndex, position);
                }else{
                    if(selectedNames.size() < 20) {
                        selectedNames.add(sticker.getName());
                        selectedStickers.put(sticker.getName(), sticker);
                        adapter.toggleSelection(stickerIndex, position);
                    }else{
                        Toast.makeText(StickerActivity.this, getResources().getString(R.string.sticker_dialog_choose), Toast.LENGTH_LONG).show();
                    }
                }
                // The counter is refreshed after every tap, including a refused one, and shows the
                // key list size.
                selectedCountView.setText(String.valueOf(selectedNames.size()));
            }
        });
        selectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnResult(selectedNames, selectedStickers);
            }
        });
        backMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Sets per-category background colors and column counts: CHRISTMAS uses 3 columns and
        // NEWYEAR uses 2. HISTORY only changes the color and keeps the layout's column count.
        // Every other category, including WEDDING, falls to the default of 4 columns.
        if (stickerType != null) {
            switch (stickerType) {
                case CHRISTMAS:
                    findViewById(R.id.contentPanel).setBackgroundColor(Color
                            .parseColor("#4ae8ba"));
                    gridView.setNumColumns(3);
                    break;
                case HISTORY:
                    findViewById(R.id.contentPanel).setBackgroundColor(Color
                            .parseColor("#c7c7c7"));
                    break;
                case NEWYEAR:
                    findViewById(R.id.contentPanel).setBackgroundColor(Color
                            .parseColor("#ff6779"));
                    gridView.setNumColumns(2);
                    break;
                default:
                    findViewById(R.id.contentPanel).setBackgroundColor(Color
                            .parseColor("#f4f4f4"));
                    gridView.setNumColumns(4);
                    break;
            }
        }
    }

    private void markStickerSeen(String type) {
        PreferenceUtils.saveFlag(this, stickerPrefName, type, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen without setting a result. The method returns false for every key,
        // so no key event is reported as consumed.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return false;
    }

    protected void returnResult(List<String> keyList, Map<String, StickerTexture> stickerMap) {
        Intent resultIntent = new Intent();
        // The copied map can hold more stickers than the key list names, so the key list alone
        // says which were picked and in what order.
        StickerCache.keyList = new ArrayList<>(keyList);
        StickerCache.stickerMap = new HashMap<>(stickerMap);
        setResult(4097, resultIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves history before the adapter is dropped. The adapter's images are then recycled and
        // the reference cleared.
        HistoryManager.getInstance(getApplicationContext()).saveHistory();

        if(adapter != null){
            adapter.recycleImages();
            adapter = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
    }
}
