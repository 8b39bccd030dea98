/*
 * Runs a sticker picker screen with a sliding drawer that lists sticker menu entries (MenuAdapter)
 * beside a grid of stickers for the current category (TemplateGridAdapter). The category, menu
 * index and remove flag come from the starting intent. Clicking a menu entry records a new
 * category and index, but the grid is restyled and reloaded only once the drawer closes. Grid taps
 * select or deselect stickers, up to 20, and the selected button copies the choices into
 * StickerCache and finishes with result code 4098. For the DIY category, extra buttons pick a
 * gallery image for CutoutActivity and toggle the grid's select mode.
 */
package click.collagephotomaker.collage.newsticker.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import click.collagephotomaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.BannerItem;
import unnamed.BaseActivity;
import unnamed.HistoryManager;
import unnamed.MenuAdapter;
import unnamed.PreferenceUtils;
import unnamed.StickerCache;
import unnamed.StickerCategory;
import unnamed.StickerTexture;
import unnamed.TemplateGridAdapter;

public class StickerMenuActivity extends BaseActivity {
    /**
     * Passed to MenuAdapter; starts true but onCreate always replaces it with the "remove" extra,
     * which defaults to false.
     */
    private boolean remove = true;
    /**
     * Menu position of the shown sticker group. Code that loads or toggles grid items treats -1 as
     * position 0, and initViews skips menu highlighting and scrolling for -1.
     */
    private int stickerIndex;
    /**
     * Current category, from the intent or the last clicked menu item; may be null only if the
     * intent had no "StickerTypeEnum" extra.
     */
    private StickerCategory stickerCategory;
    private TemplateGridAdapter gridAdapter;
    private DrawerLayout drawerLayout;
    private RecyclerView menuList;
    private MenuAdapter menuAdapter;
    /**
     * Runs the delayed drawer open and close hint from onResume; onDestroy clears its queue.
     */
    private Handler handler = new Handler();
    private TextView selectedNumberText;
    private String language;
    private FrameLayout topButton;
    private FrameLayout addDiyButton;
    private FrameLayout openMenuButton;
    private GridView stickerGrid;
    private FrameLayout deleteButton;
    /**
     * Names of selected stickers in tap order; the 20-item cap in the grid click listener is
     * checked against this list's size.
     */
    private List<String> selectedKeys = new ArrayList<>();
    /**
     * Maps each selected sticker name to its texture, filled together with selectedKeys and copied
     * to StickerCache on return.
     */
    private Map<String, StickerTexture> selectedStickers = new ArrayMap<>();

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The add and delete buttons exist only for the DIY category.
        if (this.stickerCategory == StickerCategory.DIY) {
            this.addDiyButton.setVisibility(View.VISIBLE);
            this.deleteButton.setVisibility(View.VISIBLE);
            return;
        }
        this.addDiyButton.setVisibility(View.GONE);
        this.deleteButton.setVisibility(View.GONE);
    }

    /**
     * Binds views, applies per-category styling, builds both adapters and wires every listener;
     * onCreate calls it only after stickerCategory, stickerIndex and remove are read, since it
     * uses all three.
     */
    private void initViews() {
        this.topButton = (FrameLayout) findViewById(R.id.btn_top);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.contentDrawer);
        this.stickerGrid = (GridView) findViewById(R.id.sticker_grid);
        FrameLayout backMenuButton = (FrameLayout) findViewById(R.id.btn_back_menu);
        FrameLayout selectedButton = (FrameLayout) findViewById(R.id.btn_selected);
        this.selectedNumberText = (TextView) findViewById(R.id.txt_selected_number);
        this.menuList = (RecyclerView) findViewById(R.id.menu_list);
        this.openMenuButton = (FrameLayout) findViewById(R.id.btn_open_menu);
        this.addDiyButton = (FrameLayout) findViewById(R.id.btn_add_diy);
        this.deleteButton = (FrameLayout) findViewById(R.id.btn_delete);
        if (this.stickerCategory != null) {
            // A null category skips this block, so the grid keeps its layout defaults.
            switch (this.stickerCategory) {
                case HISTORY:
                    findViewById(R.id.frame).setBackgroundColor(Color.parseColor("#c7c7c7"));
                    this.stickerGrid.setNumColumns(4);
                    break;
                case CHRISTMAS:
                    findViewById(R.id.frame).setBackgroundColor(Color.parseColor("#4ae8ba"));
                    this.stickerGrid.setNumColumns(3);
                    break;
                case TEXT:
                    findViewById(R.id.frame).setBackgroundColor(Color.parseColor("#f4f4f4"));
                    this.stickerGrid.setNumColumns(3);
                    break;
                case NEWYEAR:
                    findViewById(R.id.frame).setBackgroundColor(Color.parseColor("#ff6779"));
                    this.stickerGrid.setNumColumns(2);
                    break;
                default:
                    findViewById(R.id.frame).setBackgroundColor(Color.parseColor("#f4f4f4"));
                    this.stickerGrid.setNumColumns(4);
                    break;
            }
        }
        // The grid adapter is built with the category as read from the intent, which can still be
        // null here.
        this.gridAdapter = new TemplateGridAdapter(this, this.stickerCategory);
        this.stickerGrid.setAdapter(this.gridAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.menuList.setLayoutManager(linearLayoutManager);
        this.menuAdapter = new MenuAdapter(this, this.remove);
        // Highlight and scroll only apply to a real menu position, so -1 leaves the menu at its
        // defaults.
        if (this.stickerIndex != -1) {
            this.menuAdapter.setSelectedPosition(this.stickerIndex);
        }
        this.menuList.setAdapter(this.menuAdapter);
        if (this.stickerIndex != -1) {
            this.menuList.smoothScrollToPosition(this.stickerIndex);
        }
        this.menuList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The top button updates only once scrolling stops. INVISIBLE keeps its space in
                // the layout.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (StickerMenuActivity.this.isScrolledToEnd(recyclerView)) {
                        StickerMenuActivity.this.topButton.setVisibility(View.VISIBLE);
                    } else {
                        StickerMenuActivity.this.topButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        // Jumps the menu list back to its first entry.
        this.topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StickerMenuActivity.this.menuList.smoothScrollToPosition(0);
            }
        });
        // A menu click stores the position and the BannerItem's category, then closes the drawer;
        // onDrawerClosed then uses both to restyle and reload the grid. Leaving select mode here
        // keeps grid taps selecting stickers in the next category.
        this.menuAdapter.setOnMenuItemClickListener(new MenuAdapter.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(View view, int position) {
                BannerItem item = (BannerItem) view.getTag();
                StickerMenuActivity.this.stickerIndex = position;
                StickerMenuActivity.this.stickerCategory = item.getCategory();
                StickerMenuActivity.this.drawerLayout.closeDrawer(StickerMenuActivity.this.menuList);
                if (StickerMenuActivity.this.gridAdapter != null) {
                    StickerMenuActivity.this.gridAdapter.setSelectMode(false);
                }
            }
        });
        this.openMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StickerMenuActivity.this.drawerLayout.openDrawer(StickerMenuActivity.this.menuList);
            }
        });
        this.drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View view, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View view) {
                // Slides the open button left by its own width over 200 ms, then hides it while
                // the drawer is open.
                TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, -StickerMenuActivity.this.openMenuButton.getWidth(), 0.0f, 0.0f);
                translateAnimation.setDuration(200);
                StickerMenuActivity.this.openMenuButton.startAnimation(translateAnimation);
                StickerMenuActivity.this.openMenuButton.setVisibility(View.INVISIBLE);
                // After refreshing the menu, the top button is shown only if the list already sits
                // at its end, which also holds for a list too short to scroll.
                StickerMenuActivity.this.menuAdapter.refresh();
                if (StickerMenuActivity.this.isScrolledToEnd(StickerMenuActivity.this.menuList)) {
                    StickerMenuActivity.this.topButton.setVisibility(View.VISIBLE);
                } else {
                    StickerMenuActivity.this.topButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onDrawerClosed(View view) {
                // Reverses the open animation, sliding the button back in from its own width to
                // the left.
                StickerMenuActivity.this.openMenuButton.setVisibility(View.VISIBLE);
                TranslateAnimation translateAnimation = new TranslateAnimation(-StickerMenuActivity.this.openMenuButton.getWidth(), 0.0f, 0.0f, 0.0f);
                translateAnimation.setDuration(200);
                StickerMenuActivity.this.openMenuButton.startAnimation(translateAnimation);
                StickerMenuActivity.this.topButton.setVisibility(View.INVISIBLE);
                // The steps below repeat the DIY button and styling logic from onStart and
                // initViews, because a menu click may have changed stickerCategory while the
                // drawer was open.
                StickerMenuActivity.this.stickerGrid.smoothScrollToPosition(0);
                if (StickerMenuActivity.this.stickerCategory == StickerCategory.DIY) {
                    StickerMenuActivity.this.addDiyButton.setVisibility(View.VISIBLE);
                    StickerMenuActivity.this.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    StickerMenuActivity.this.addDiyButton.setVisibility(View.GONE);
                    StickerMenuActivity.this.deleteButton.setVisibility(View.GONE);
                }
                // stickerCategory must be non-null here; a switch on null throws. It is set from
                // the intent or from a clicked menu item's category.
                switch (StickerMenuActivity.this.stickerCategory) {
                    case HISTORY:
                        StickerMenuActivity.this.findViewById(R.id.frame).setBackgroundColor(Color.parseColor("#c7c7c7"));
                        StickerMenuActivity.this.stickerGrid.setNumColumns(4);
                        break;
                    case CHRISTMAS:
                        StickerMenuActivity.this.findViewById(R.id.frame).setBackgroundColor(Color.parseColor("#4ae8ba"));
                        StickerMenuActivity.this.stickerGrid.setNumColumns(3);
                        break;
                    case TEXT:
                        StickerMenuActivity.this.findViewById(R.id.frame).setBackgroundColor(Color.parseColor("#f4f4f4"));
                        StickerMenuActivity.this.stickerGrid.setNumColumns(3);
                        break;
                    case NEWYEAR:
                        StickerMenuActivity.this.findViewById(R.id.frame).setBackgroundColor(Color.parseColor("#ff6779"));
                        StickerMenuActivity.this.stickerGrid.setNumColumns(2);
                        break;
                    default:
                        StickerMenuActivity.this.findViewById(R.id.frame).setBackgroundColor(Color.parseColor("#f4f4f4"));
                        StickerMenuActivity.this.stickerGrid.setNumColumns(4);
                        break;
                }
                // updateSource gets 0 in place of -1, so a missing index loads the first group.
                if (StickerMenuActivity.this.stickerIndex == -1) {
                    StickerMenuActivity.this.gridAdapter.updateSource(0, StickerMenuActivity.this.stickerCategory);
                } else {
                    StickerMenuActivity.this.gridAdapter.updateSource(StickerMenuActivity.this.stickerIndex, StickerMenuActivity.this.stickerCategory);
                }
                // Invalidating forces the grid to rebuild its item views from the new source and
                // column count.
                StickerMenuActivity.this.gridAdapter.notifyDataSetInvalidated();
            }
        });
        this.stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {
                // Taps select stickers only while the adapter is not in select mode; in select
                // mode they are ignored here.
                if (StickerMenuActivity.this.gridAdapter != null && !StickerMenuActivity.this.gridAdapter.isSelectMode()) {
                    StickerTexture sticker = (StickerTexture) StickerMenuActivity.this.gridAdapter.getSource().getItem(position);
                    // List.remove returns true when the name was already chosen, so a second tap
                    // deselects. Example: with 20 names chosen, tapping one of them drops the
                    // count to 19, while tapping a new sticker shows the toast.
                    if (StickerMenuActivity.this.selectedKeys.remove(sticker.getName())) {
                        if (StickerMenuActivity.this.stickerIndex == -1) {
                            StickerMenuActivity.this.gridAdapter.toggleSelection(0, position);
                        } else {
                            StickerMenuActivity.this.gridAdapter.toggleSelection(StickerMenuActivity.this.stickerIndex, position);
                        }
                    } else if (StickerMenuActivity.this.selectedKeys.size() < 20) {
                        if (StickerMenuActivity.this.stickerIndex == -1) {
                            StickerMenuActivity.this.gridAdapter.toggleSelection(0, position);
                        } else {
                            StickerMenuActivity.this.gridAdapter.toggleSelection(StickerMenuActivity.this.stickerIndex, position);
                        }
                        StickerMenuActivity.this.selectedKeys.add(sticker.getName());
                        StickerMenuActivity.this.selectedStickers.put(sticker.getName(), sticker);
                    } else {
                        Toast.makeText(StickerMenuActivity.this, StickerMenuActivity.this.getResources().getString(R.string.sticker_dialog_choose), Toast.LENGTH_LONG).show();
                    }
                    // The counter is rewritten after every tap, including taps refused at the cap.
                    StickerMenuActivity.this.selectedNumberText.setText(String.valueOf(StickerMenuActivity.this.selectedKeys.size()));
                }
            }
        });
        // Starts the gallery picker under request 9; onActivityResult forwards the chosen image to
        // CutoutActivity. The catch keeps the screen alive if no activity can handle the pick
        // intent.
        this.addDiyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    StickerMenuActivity.this.startActivityForResult(intent, 9);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Deletes the sticker's image file, then reloads the current group so the grid reflects
        // the files now on disk.
        this.gridAdapter.setOnPhotoClickListener(new TemplateGridAdapter.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(StickerTexture sticker) {
                File file = new File(sticker.getImagePath());
                file.delete();
                if (file.length() == 0) {
                    file.delete();
                }
                if (StickerMenuActivity.this.stickerIndex == -1) {
                    StickerMenuActivity.this.gridAdapter.updateSource(0, StickerMenuActivity.this.stickerCategory);
                } else {
                    StickerMenuActivity.this.gridAdapter.updateSource(StickerMenuActivity.this.stickerIndex, StickerMenuActivity.this.stickerCategory);
                }
            }
        });
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the adapter between normal and select mode; while select mode is on, the
                // grid's item clicks change no selection.
                StickerMenuActivity.this.gridAdapter.setSelectMode(!StickerMenuActivity.this.gridAdapter.isSelectMode());
            }
        });
        selectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands over the live fields; returnSelection copies them before finishing.
                StickerMenuActivity.this.returnSelection(StickerMenuActivity.this.selectedKeys, StickerMenuActivity.this.selectedStickers);
            }
        });
        backMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StickerMenuActivity.this.finish();
            }
        });
    }

    /**
     * Stores true under the category path in StickerActivity.stickerPrefName.
     */
    private void saveCategoryFlag(String path) {
        PreferenceUtils.saveFlag(this, StickerActivity.stickerPrefName, path, true);
    }

    // Returns true only the first time for the given key, and marks it as seen
    private boolean isFirstTime(String key) {
        // A key counts as seen once the "menu" preference group holds the string "1" for it; any
        // other stored value counts as first time.
        if ("1".equals(PreferenceUtils.getValue(this, "menu", key))) {
            return false;
        }
        markShown(key);
        return true;
    }

    private void markShown(String key) {
        PreferenceUtils.putValue(this, "menu", key, "1");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_menu);
        // Gets the HistoryManager instance with this context before views are built; onDestroy
        // later calls saveHistory on it.
        HistoryManager.getInstance(this);
        this.stickerCategory = (StickerCategory) getIntent().getSerializableExtra("StickerTypeEnum");
        // The category flag is saved for every non-null category except HALLOWEEN and WEDDING.
        if (this.stickerCategory != null && this.stickerCategory != StickerCategory.HALLOWEEN && this.stickerCategory != StickerCategory.WEDDING) {
            saveCategoryFlag(this.stickerCategory.getPath());
        }
        // A missing "stickerIndex" extra means 0, so -1 appears only when a caller passes it.
        this.stickerIndex = getIntent().getIntExtra("stickerIndex", 0);
        this.remove = getIntent().getBooleanExtra("remove", false);
        this.language = Locale.getDefault().getLanguage();
        // isFirstTime runs before the remove check, so the "hdiy" key is marked seen on the first
        // launch even when remove is false. Example: first launch with remove true sets
        // stickerIndex to 1; a first launch with remove false uses up the key, and later launches
        // keep the intent's index.
        if (isFirstTime("hdiy") && this.remove) {
            this.stickerIndex = 1;
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending drawer hint runnables so they cannot touch the drawer after the
        // activity is destroyed.
        this.handler.removeCallbacksAndMessages(null);
        // Both adapters release their images and are set to null, which later null checks on them
        // rely on.
        if (this.gridAdapter != null) {
            this.gridAdapter.recycleImages();
            this.gridAdapter = null;
        }
        if (this.menuAdapter != null) {
            this.menuAdapter.recycleImages();
            this.menuAdapter = null;
        }
        HistoryManager.getInstance(this).saveHistory();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity without any result being set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
        // Runs only on the first resume across launches, since isFirstTime marks "first" as seen.
        // The drawer opens at 600 ms and closes at 1600 ms, showing the menu for about one second.
        if (isFirstTime("first")) {
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    StickerMenuActivity.this.drawerLayout.openDrawer(StickerMenuActivity.this.menuList);
                }
            }, 600);
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    StickerMenuActivity.this.drawerLayout.closeDrawer(StickerMenuActivity.this.menuList);
                }
            }, 1600);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked image (request 9) goes on to CutoutActivity under request 4098. An unset data
        // URI shows a toast instead.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 9:
                    // A pick result with no data URI falls through to the toast below.
                    Uri uri = data.getData();
                    if (uri != null) {
                        Intent intent = new Intent(this, CutoutActivity.class);
                        intent.putExtra("uri", uri.toString());
                        startActivityForResult(intent, 4098);
                        return;
                    }
                    Toast.makeText(getApplicationContext(), "The image does not exist!", Toast.LENGTH_LONG).show();
                    return;
                default:
                    return;
            }
        } else if (data != null && requestCode == 4098) {
            Intent intent = new Intent();
            intent.putExtra("StickerTypeEnum", this.stickerCategory);
            intent.putExtra("stickerIndex", this.stickerIndex);
            setResult(4098, intent);
            finish();
        }
    }

    /**
     * The intent carries only the category and index; the selected names and textures go into
     * StickerCache as new ArrayList and HashMap copies, so later changes to this activity's
     * collections do not reach them. Uses result code 4098, the same code as the cutout return
     * path.
     */
    public void returnSelection(List<String> list, Map<String, StickerTexture> map) {
        Intent intent = new Intent();
        intent.putExtra("StickerTypeEnum", this.stickerCategory);
        intent.putExtra("stickerIndex", this.stickerIndex);
        StickerCache.keyList = new ArrayList<>(list);
        StickerCache.stickerMap = new HashMap<>(map);

        setResult(4098, intent);
        finish();
    }

    public boolean isScrolledToEnd(RecyclerView recyclerView) {
        // True when visible extent plus scroll offset reaches the full range. Example: range 1000,
        // extent 400, offset 600 gives 1000 >= 1000, so true; a null view gives false.
        return recyclerView != null && recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange();
    }
}
