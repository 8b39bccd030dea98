/*
 * A horizontal strip of filter previews. On construction it center-crops the caller's bitmap to a
 * 125px square, gives that thumbnail to every FilterItem held by the shared FilterManager, and
 * shows the items through a FilterAdapter in a horizontal RecyclerView. A click on an item reports
 * that item, the item count and its position to the FilterSelectListener. selectFilter moves the
 * adapter's highlight to a filter type. releaseBitmap frees the thumbnail only if this view
 * created it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import click.collagephotomaker.R;

public class FilterBarView extends FrameLayout {
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private FilterAdapter filterAdapter;
	private FilterSelectListener filterListener;
	private Bitmap sourceBitmap;
	private boolean ownsBitmap;

	public FilterBarView(Context context, Bitmap sourceBitmap) {
		super(context);
		this.sourceBitmap = sourceBitmap;
		setupViews();
	}

	/**
	 * Scales the image so its shorter side equals length, then crops the center square. Example
	 * with 400×300 and length 125: newMaxSize is 400*125/300 = 166, so the image is scaled to
	 * 166×125 and cropped from x = 20, y = 0 to a 125×125 square. If either side is already no
	 * larger than length, the source itself is returned. The result is null when the source is
	 * null, when length is 0 or less, or when scaling throws.
	 */
	private Bitmap scaleBitmap(Bitmap sourceBitmap, int length) {
		Bitmap bitmap = null;
		if (sourceBitmap != null && length > 0) {
			bitmap = sourceBitmap;
			int bitmapWidth = sourceBitmap.getWidth();
			int bitmapHeight = sourceBitmap.getHeight();
			if (bitmapWidth > length && bitmapHeight > length) {
				int maxSize = Math.max(bitmapWidth, bitmapHeight);
				int minSize = Math.min(bitmapWidth, bitmapHeight);
				int newMaxSize = maxSize * length / minSize;
				int newWidth, newHeight;
				if (bitmapWidth > bitmapHeight) {
					newWidth = newMaxSize;
					newHeight = length;
				} else {
					newWidth = length;
					newHeight = newMaxSize;
				}

				try {
					Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, newWidth, newHeight, true);
					bitmap = Bitmap.createBitmap(scaledBitmap,
							(newWidth - length) / 2,
							(newHeight - length) / 2, length, length);
					scaledBitmap.recycle();
				} catch (Exception e) {
					bitmap = null;
				}
			}
		}
		return bitmap;
	}

	public void setupViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_filter_bar, this, true);

		FilterManager filterManager = FilterManager.getInstance(getContext());
		// Every filter item shares this one 125px thumbnail; releaseBitmap recycles it only when
		// it is a copy made here, never the caller's bitmap.
		Bitmap thumbnail = scaleBitmap(sourceBitmap, 125);
		// ownsBitmap is true whenever a new bitmap was made, and also when scaling failed and
		// returned null; releaseBitmap checks for null before recycling.
		ownsBitmap = thumbnail != sourceBitmap;
		sourceBitmap = thumbnail;
		// The manager and its items are shared, so this replaces any thumbnail set earlier by
		// another bar.
		for (int i = 0; i < filterManager.getCount(); i++) {
			((FilterItem) filterManager.getItem(i)).setSourceBitmap(sourceBitmap);
		}

		filterAdapter = new FilterAdapter(getContext());
		filterAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The text argument is always null, and the item is looked up again by the clicked
				// position.
				if (filterListener != null) {
					FilterManager filterManager = FilterManager.getInstance(getContext());
					filterListener.onFilterSelected(filterManager.getItem(position), null,
							filterManager.getCount(), position);
				}
			}
		});
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		// 初始化线性管理器
		layoutManager = new LinearLayoutManager(getContext());
		// 方向
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		// 设置管理器
		recyclerView.setLayoutManager(layoutManager);
		// 设置适配器
		recyclerView.setAdapter(filterAdapter);
	}

	public void selectFilter(GpuFilterType filterType) {
		FilterManager filterManager = FilterManager.getInstance(getContext());
		if (filterAdapter != null) {
			// The manager's position for the type is used directly as the adapter position, so
			// both must list the filters in the same order.
			filterAdapter.setSelectedPosition(filterManager.getPosition(filterType));
		}
	}

	public void releaseBitmap() {
		if (ownsBitmap && sourceBitmap != null && !sourceBitmap.isRecycled()) {
			sourceBitmap.recycle();
		}
		sourceBitmap = null;
		if (filterAdapter != null) {
			filterAdapter.releaseImages();
		}
	}


	public FilterSelectListener getFilterSelectListener() {
		return filterListener;
	}

	public void setFilterSelectListener(FilterSelectListener filterListener) {
		this.filterListener = filterListener;
	}

	public interface FilterSelectListener {
		/**
		 * When filter is selected.
		 * 
		 * @param filterItem
		 *            FilterItem with filterType and so on.
		 * @param text
		 *            not really use.
		 */
		public void onFilterSelected(BaseItem filterItem, String text, int totalCount, int position);
	}
}
