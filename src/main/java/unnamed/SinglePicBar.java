/*
 * Builds the single picture action bar and forwards taps as SinglePicBarAction values to one
 * listener. Flip, mirror, rotate and cut are forwarded only while clickEnabled is true; hide, zoom
 * in and zoom out are forwarded whenever a listener is set. clickEnabled starts false, so those
 * four actions stay blocked until showSelectorIcons or setClick(true) is called, and
 * showPressedIcons blocks them again.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import click.collagephotomaker.R;

public class SinglePicBar extends RelativeLayout
{

	private SinglePicBarListener listener;

	private ImageView flipImage,mirrorImage,rotateImage,cutImage;

	/**
	 * Defaults to false and gates only the flip, mirror, rotate and cut handlers.
	 */
	private boolean clickEnabled;
	private ImageView upTips, downTips;

	public SinglePicBar(Context context)
	{
		super(context);
		initViews();
	}

	private void initViews() {

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_scrap_single_pic_bar, this, true);

		upTips = (ImageView) findViewById(R.id.up_tips);
		downTips = (ImageView) findViewById(R.id.down_tips);
		mirrorImage=(ImageView)findViewById(R.id.btn_mirror_img);
		flipImage=(ImageView)findViewById(R.id.btn_flip_img);
		rotateImage=(ImageView)findViewById(R.id.btn_rotate_img);
		cutImage=(ImageView)findViewById(R.id.btn_cut_img);

		findViewById(R.id.btn_hide).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Forwarded without the clickEnabled check, so hide still works while the
					// action icons are shown pressed.
					listener.onActionSelected(SinglePicBarAction.BREAK);
				}
			}
		});

		findViewById(R.id.btn_flip).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs both a listener and clickEnabled; a tap that fails either check is
				// dropped.
				if (listener != null && clickEnabled) {
					listener.onActionSelected(SinglePicBarAction.FLIP);
				}
			}
		});

		findViewById(R.id.btn_mirror).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null && clickEnabled) {
					listener.onActionSelected(SinglePicBarAction.MIRROR);
				}
			}
		});

		findViewById(R.id.btn_rotate).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null && clickEnabled) {
					listener.onActionSelected(SinglePicBarAction.ROTATE);
				}
			}
		});

		findViewById(R.id.btn_up_pic).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Zoom is not gated by clickEnabled, the same as the hide button.
					listener.onActionSelected(SinglePicBarAction.ZOOM_IN);
				}
			}
		});

		findViewById(R.id.btn_down_pic).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onActionSelected(SinglePicBarAction.ZOOM_OUT);
				}
			}
		});

		findViewById(R.id.btn_cut).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null && clickEnabled) {
					listener.onActionSelected(SinglePicBarAction.PIC_CUT);
				}
			}
		});
	}
	/**
	 * Swaps the four action icons to fixed pressed drawables and disables their clicks, so the
	 * icon look and the click state change together.
	 */
	public void showPressedIcons() {
		mirrorImage.setImageResource(R.drawable.img_mirror2_pressed);
		flipImage.setImageResource(R.drawable.img_flip2_pressed);
		rotateImage.setImageResource(R.drawable.img_rotate_pressed);
		cutImage.setImageResource(R.drawable.img_cut_pressed);

		setClick(false);
	}

	/**
	 * Restores the selector drawables on the four icons and enables their clicks, reversing
	 * showPressedIcons.
	 */
	public void showSelectorIcons() {
		mirrorImage.setImageResource(R.drawable.btn_mirror2_selector);
		flipImage.setImageResource(R.drawable.btn_flip2_selector);
		rotateImage.setImageResource(R.drawable.btn_rotate_sclector);
		cutImage.setImageResource(R.drawable.btn_cut_selector);
		setClick(true);
	}


	@Override
	protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight)
	{
		super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
	}

	/**
	 * Changes only the gate and leaves the icons as they are, so calling it alone can leave the
	 * icons out of step with the click state.
	 */
	public void setClick(boolean click) {
		this.clickEnabled = click;
	}

	public void setSinglePicListener(SinglePicBarListener l) {
		listener = l;
	}

	public enum SinglePicBarAction
	{
		BREAK,
		FLIP,
		MIRROR,
		ROTATE,
		ZOOM_IN,
		ZOOM_OUT,
		PIC_CUT
	}

	public interface SinglePicBarListener
	{
		void onActionSelected(SinglePicBarAction selectedAction);
	}
}
