/*
 * Builds the scrap editing tool bar from a layout and turns taps on its scale, adjust, blur,
 * shadow and border buttons into BottomEditBarTool callbacks on a single listener. Four indicator
 * views mark the active tool: showOnly hides all of them and reveals one, and clearSelection
 * resets the selected state of several buttons before the tapped one is marked. Shadow state is
 * held in shadowEnabled, which is seeded from the ScrapView during construction and flipped on
 * each shadow tap. Until setBottomEditBarListener is called, taps change no selection and send no
 * callback.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import click.collagephotomaker.R;
import click.collagephotomaker.collage.scrapbook.widget.ScrapView;

import java.util.HashMap;
import java.util.Map;

public class BottomEditBar extends RelativeLayout
{


	/**
	 * Public so callers can read whether shadow is on; setShadowImage writes it and the shadow tap
	 * handler flips it.
	 */
	public boolean shadowEnabled = false;

	private BottomEditBarListener listener;
	private ScrapView scrapView;
	private ImageView blurImage,shadowImage;

	/**
	 * Holds the label of the last recorded button under one key, so each recording overwrites the
	 * one before it.
	 */
	private Map<String, String> statsMap;
	private View scaleButton,adjustButton,blurButton,shadowButton,borderButton;
	/**
	 * Indicators paired with tools: 1 for scale, 2 for blur, 3 for adjust, 4 for border. The
	 * shadow tool moves no indicator.
	 */
	private View selectView1,selectView2,selectView3,selectView4;


	public BottomEditBar(Context context,ScrapView scrapView)
	{
		super(context);
		// Must be stored before initViews runs, because initViews reads the ScrapView's shadow
		// flag to pick the starting shadow state.
		this.scrapView=scrapView;
		initViews();
	}

	/**
	 * Hides all four indicators and then shows the given view, so passing one of the four leaves
	 * exactly that one visible.
	 */
	private void showOnly(View view) {
		selectView1.setVisibility(INVISIBLE);
		selectView2.setVisibility(INVISIBLE);
		selectView3.setVisibility(INVISIBLE);
		selectView4.setVisibility(INVISIBLE);
		view.setVisibility(VISIBLE);
	}

	private void initViews() {

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the inflated layout to this bar, which is where every findViewById below looks.
		inflater.inflate(R.layout.view_scrap_bottom_edit_bar, this, true);

		selectView1 = findViewById(R.id.img_select_1);
		selectView2 = findViewById(R.id.img_select_2);
		selectView3 = findViewById(R.id.img_select_3);
		selectView4 = findViewById(R.id.img_select_4);

		statsMap=new HashMap<>();
		scaleButton = findViewById(R.id.btn_scrap_scale);
		scaleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					clearSelection();
					showOnly(selectView1);
					listener.onToolSelected(BottomEditBarTool.SCALE);
					scaleButton.setSelected(true);
				}
				// Recorded even when no listener is set, unlike the border, blur and shadow
				// handlers, which record only inside the listener check.
				statsMap.put("bottom_edit_btn", " Scale ");
			}
		});

		adjustButton = findViewById(R.id.btn_scrap_adjust);
		adjustButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					clearSelection();
					listener.onToolSelected(BottomEditBarTool.ADJUST);
					adjustButton.setSelected(true);
					showOnly(selectView3);
				}
				statsMap.put("bottom_edit_btn", " Adjust ");
			}
		});

		blurButton = findViewById(R.id.btn_scrap_blur);
		blurButton.setOnClickListener(blurClickListener);

		shadowButton = findViewById(R.id.btn_scrap_shadow);
		shadowButton.setOnClickListener(shadowClickListener);

		borderButton = findViewById(R.id.btn_scrap_border);
		borderButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					clearSelection();
					listener.onToolSelected(BottomEditBarTool.BORDER);
					borderButton.setSelected(true);
					showOnly(selectView4);
					statsMap.put("bottom_edit_btn", " Border ");
				}
			}
		});
		blurImage=(ImageView)findViewById(R.id.btn_blur_img);

		shadowImage=(ImageView)findViewById(R.id.btn_shadow_img);
		// Must come after shadowImage is looked up, because setShadowImage writes its drawable.
		setShadowImage(scrapView.getScrapStickerShadow());
	}

	/**
	 * Resets the adjust, blur and scale buttons so that the tapped button can then be marked on
	 * its own.
	 */
	private void clearSelection() {
		adjustButton.setSelected(false);
		blurButton.setSelected(false);
		scaleButton.setSelected(false);
	}

	/**
	 * Moves the indicator to scale without selecting the scale button or notifying the listener.
	 */
	public void showDefaultOptions() {
		showOnly(selectView1);
	}

	public void setBottomEditBarListener(BottomEditBarListener listener) {
		this.listener = listener;
	}

	private View.OnClickListener blurClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null) {
				clearSelection();
				listener.onToolSelected(BottomEditBarTool.BLUR);
				// clearSelection has just unselected blur, so this toggle reads false and always
				// ends with blur selected.
				blurButton.setSelected(!blurButton.isSelected());
				showOnly(selectView2);
				statsMap.put("bottom_edit_btn", " Blur ");
			}

		}
	};

	private View.OnClickListener shadowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null) {
				clearSelection();
				// Flipped before the callback, so the listener already sees the new value in
				// shadowEnabled.
				shadowEnabled=!shadowEnabled;
				if(shadowEnabled)
				{
					shadowImage.setImageResource(R.drawable.img_shadow);
				}
				else {
					shadowImage.setImageResource(R.drawable.img_shadow);
				}
				listener.onToolSelected(BottomEditBarTool.SHADOW);
				statsMap.put("bottom_edit_btn", " Shadow ");
			}
		}
	};

	/**
	 * Sets the shadow icon and the stored flag together without notifying the listener. initViews
	 * calls it with the ScrapView's current shadow state.
	 */
	public void setShadowImage(boolean enabled) {

		if (enabled) {
			shadowImage.setImageResource(R.drawable.img_shadow);
			shadowEnabled=true;
		} else {
			shadowImage.setImageResource(R.drawable.img_shadow);
			shadowEnabled=false;
		}
	}


	public enum BottomEditBarTool
	{
		SCALE,
		BLUR,
		ADJUST,
		SHADOW,
		BORDER
	}

	public interface BottomEditBarListener
	{
		void onToolSelected(BottomEditBarTool selectedTool);
	}
}
