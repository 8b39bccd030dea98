/*
 * Shows the magazine templates in a two-column staggered grid, with a tab strip that jumps to
 * sections and also follows the user's scrolling. Tapping a tab sets tabScrolling, so magazine
 * reports from the adapter are ignored until the grid's scroll goes idle; without that, the scroll
 * would flip the strip back to another tab. Tapping an item opens GalleryActivity with the grid
 * position and the item's group as extras. The scroll offset switches the header between the top
 * bar and the gradient head. setupViews looks up views, so it must run after setContentView.
 */
package click.collagephotomaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import click.collagephotomaker.R;
import click.collagephotomaker.application.CollageQuickApplication;
import click.collagephotomaker.widget.MagzineTabStripView;

import unnamed.BaseActivity;
import unnamed.DensityUtils;
import unnamed.MagazineAdapter;
import unnamed.MagazineCatalog;
import unnamed.TemplateItem;

public class SelectMagzineActivity extends BaseActivity {

	private RecyclerView gridView;
	private MagazineAdapter adapter;
	private MagzineTabStripView tabStrip;
	private StaggeredGridLayoutManager layoutManager;
	/**
	 * True from a tab tap until the grid's scroll state next becomes idle.
	 */
	private boolean tabScrolling = false;
	private View topBar;
	private View gradientHead;
	/**
	 * 1-based tab last chosen by a tap or taken from a reported magazine's group; a tap compares
	 * against it to pick the scroll target.
	 */
	private int currentTab;

	private void setupViews() {
		((TextView) findViewById(R.id.app_logo_txt))
				.setTypeface(CollageQuickApplication.logoTypeface);

		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		gridView = (RecyclerView) findViewById(R.id.grid_view);
		layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		gridView.setLayoutManager(layoutManager);
		adapter = new MagazineAdapter(CollageQuickApplication.appContext);

		gridView.setAdapter(adapter);
		
		// Side padding is 1.5% of the screen width, truncated: a 1080 px screen gives 16 px.
		int padding = (int)(DensityUtils.getScreenWidth(this) * .015f);
		gridView.setPadding(padding, 0, padding, 0);

		topBar = findViewById(R.id.top_bar);
		gradientHead = findViewById(R.id.gradient_head);

		tabStrip = (MagzineTabStripView) findViewById(R.id.magzine_tab);
		tabStrip.setListener(new MagzineTabStripView.TabSelectedListener() {
			// Adapter positions where each tab's section begins (the catalogue index of its first
			// magazine plus one for the header row); tab indexes are 1-based, so tab k uses
			// tabPositions[k - 1] and tab 1 always scrolls to 0.
			int[] tabPositions = new int[] {1, 9, 14, 22, 26};
			@Override
			public void onTabSelected(int tabIndex) {
				tabScrolling = true;
				if (tabIndex != 1) {
					int position = tabPositions[tabIndex - 1];
					// smoothScrollToPosition stops once the target is visible. Scrolling down,
					// that is at the bottom edge, so forward jumps aim three items past the
					// section start to lift it higher. Going from tab 2 to tab 4 targets 22 + 3 =
					// 25.
					if (currentTab > tabIndex) {
						layoutManager.smoothScrollToPosition(gridView, null, position);
					} else {
						layoutManager.smoothScrollToPosition(gridView, null, position + 3);
					}
				} else {
					layoutManager.smoothScrollToPosition(gridView, null, 0);
				}
				currentTab = tabIndex;
			}
		});

		adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				TemplateItem item = MagazineCatalog.getInstance(CollageQuickApplication.appContext).getMagazine(position);
				Intent intent = new Intent(CollageQuickApplication.appContext, GalleryActivity.class);
				// The extras carry the grid position, the magazine's group and a fixed launch code
				// of 2.
				intent.putExtra("select_id_key", position);
				intent.putExtra("max_select_pic_key", item.getGroup());
				intent.putExtra("start_activity_key", 2);
				startActivity(intent);
			}
		});

		adapter.setOnMagazineSelectedListener(new MagazineAdapter.OnMagazineSelectedListener() {
			@Override
			public void onMagazineSelected(TemplateItem item) {
				// During a tab-driven scroll, reports are dropped so the strip keeps the tapped
				// tab.
				if (item == null || tabScrolling) {
					return;
				}
				int group = item.getGroup();
				// Only a change of group moves the strip, so repeated reports from the same
				// section do nothing.
				if (currentTab != group) {
					currentTab = group;
					tabStrip.setCurrentTab(currentTab);
				}
			}
		});

		gridView
				.addOnScrollListener(new RecyclerView.OnScrollListener() {
					private int offset = 0;
					
					@Override
					public void onScrollStateChanged(RecyclerView recyclerView,
					                                 int newState) {
						super.onScrollStateChanged(recyclerView, newState);
						// a tab-driven scroll has come to rest
						if (tabScrolling && newState == RecyclerView.SCROLL_STATE_IDLE) {
							tabScrolling = false;
						}
					}

					@Override
					public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
						super.onScrolled(recyclerView, dx, dy);
						offset = gridView.computeVerticalScrollOffset();
						final Animation showAnim = AnimationUtils
								.loadAnimation(SelectMagzineActivity.this,
										R.anim.show_magzine_top_anim);
						final Animation hideAnim = AnimationUtils
								.loadAnimation(SelectMagzineActivity.this,
										R.anim.hide_magzine_top_anim);
						// Within 20 px of the top the top bar shows and the gradient head hides;
						// past it they swap. onScrolled fires on every scroll step, so each
						// visibility check starts an animation only when the state actually
						// changes.
						if (offset < 20) {
							if (gradientHead.getVisibility() != View.INVISIBLE) {
								gradientHead.clearAnimation();
								gradientHead.setAnimation(hideAnim);
								gradientHead.setVisibility(View.INVISIBLE);
							}
							if (topBar.getVisibility() != View.VISIBLE) {
								topBar.clearAnimation();
								topBar.setAnimation(showAnim);
								topBar.setVisibility(View.VISIBLE);
							}
						} else {
							if (gradientHead.getVisibility() != View.VISIBLE) {
								gradientHead.clearAnimation();
								gradientHead.setAnimation(showAnim);
								gradientHead.setVisibility(View.VISIBLE);
							}
							if (topBar.getVisibility() != View.INVISIBLE) {
								topBar.clearAnimation();
								topBar.setAnimation(hideAnim);
								topBar.setVisibility(View.INVISIBLE);
							}
						}
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_magzine);

		setupViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the adapter's images when the screen goes away.
		if (adapter != null) {
			adapter.releaseImages();
		}
		adapter = null;
		gridView.setAdapter(null);
		if (gridView != null) {
			gridView = null;
		}
	}
}
