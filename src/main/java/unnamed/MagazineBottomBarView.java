/*
 * A shorter toolbar with filter, sticker and font buttons that report the shared
 * EditBottomBarView.EditTool values to an EditBottomBarView.ToolSelectListener. Unlike
 * EditBottomBarView, it clears no selected states when a button is clicked. Marker 4 is shown and
 * hidden only through explicit calls from outside, not by the button clicks.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import click.collagephotomaker.R;

public class MagazineBottomBarView extends FrameLayout {
	/**
	 * 选中图片背景小圆点标识
	 */
	private View selectMark4;
	private View selectMark5;
	private View selectMark6;

	private View filterButton;
	private View fontButton;
	private View stickerButton;

	private EditBottomBarView.ToolSelectListener toolListener;

	public MagazineBottomBarView(Context context) {
		super(context);
		setupViews();
	}

	/**
	 * 初始化视图
	 */
	private void setupViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_magzine_bottom_bar, this, true);
		// 初始化小圆点
		selectMark4 = findViewById(R.id.img_select_4);
		selectMark5 = findViewById(R.id.img_select_5);
		selectMark6 = findViewById(R.id.img_select_6);

		// 按钮-滤镜
		filterButton = findViewById(R.id.btn_filter);
		filterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While no listener is set, this click neither reports nor toggles, and the same
				// holds for the other buttons.
				if (toolListener != null) {
					toolListener.onToolSelected(EditBottomBarView.EditTool.FLITER);
					// Nothing in this class resets this flag, so clicks alternate between selected
					// and not selected: the first click selects, the second deselects.
					filterButton.setSelected(!filterButton.isSelected());
				}
			}
		});

		// 按钮-贴纸
		stickerButton = findViewById(R.id.btn_sticker);
		stickerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (toolListener != null) {
					toolListener.onToolSelected(EditBottomBarView.EditTool.STICKER);
				}
			}
		});

		// 按钮-文字
		fontButton = findViewById(R.id.btn_font);
		fontButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (toolListener != null) {
					toolListener.onToolSelected(EditBottomBarView.EditTool.FONT);
				}
			}
		});
	}

	/**
	 * 显示选中图片底部横线
	 */
	public void showSelectMark() {
		// Only marker 4 is affected, by this method and by hideSelectMark.
		selectMark4.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 不显示选中图片底部横线
	 */
	public void hideSelectMark() {
		selectMark4.setVisibility(View.INVISIBLE);
	}

	public void setBottomBarListener(EditBottomBarView.ToolSelectListener listener) {
		toolListener = listener;
	}
}
