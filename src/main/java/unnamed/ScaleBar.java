/*
 * Builds a bar of three scale choices and reports taps to a ScaleBarListener as a ScaleBarType.
 * The chosen button is marked selected and its label turns blue, while the other labels turn
 * white. updateSelection and setSelectedTextColor are always called as a pair so that icon and
 * label state agree. setScrapSelectScaleBtn applies the same marking from an integer code without
 * a callback, and onSizeChanged shrinks the buttons and labels on small screens.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import click.collagephotomaker.R;
import click.collagephotomaker.application.CollageQuickApplication;

public class ScaleBar extends RelativeLayout
{
	private ScaleBarListener listener;

	private View scale45Button,scale11Button,fillButton;
	private TextView fillText,scale11Text,scale45Text;
	/**
	 * Created along with the view, so it posts to the looper of the thread that constructs the
	 * bar.
	 */
	private Handler handler = new Handler();



	public ScaleBar(Context context)
	{
		super(context);
		initViews();
	}

	private void initViews() {

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_scrap_scale_bar, this, true);

		// Consume clicks so they do not reach the views underneath
		findViewById(R.id.scale_select_type_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});

		fillText = (TextView) findViewById(R.id.tv_scale_fill);
		scale11Text = (TextView) findViewById(R.id.tv_scale11);
		scale45Text = (TextView) findViewById(R.id.tv_scale45);

		// All three labels share one typeface read from a static field on the application class.
		fillText.setTypeface(CollageQuickApplication.textTypeface);
		scale11Text.setTypeface(CollageQuickApplication.textTypeface);
		scale45Text.setTypeface(CollageQuickApplication.textTypeface);

		fillButton = findViewById(R.id.btn_scale_fill_img);
		fillButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener the tap changes nothing, including the highlight.
				if (listener != null) {
					listener.onScaleSelected(ScaleBarType.SCALEFILL);
					updateSelection(fillButton);
					setSelectedTextColor(fillText);
				}
			}
		});

		scale11Button = findViewById(R.id.btn_scale11_img);
		scale11Button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onScaleSelected(ScaleBarType.SCALE11);
					updateSelection(scale11Button);
					setSelectedTextColor(scale11Text);
				}
			}
		});
		scale45Button = findViewById(R.id.btn_scale45_img);
		scale45Button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onScaleSelected(ScaleBarType.SCALE45);
					updateSelection(scale45Button);
					setSelectedTextColor(scale45Text);
				}
			}
		});


	}
	/**
	 * Clears all three buttons before selecting one, so exactly one is selected when the given
	 * view is one of them.
	 */
	private void updateSelection(View view) {
		scale11Button.setSelected(false);
		scale45Button.setSelected(false);
		fillButton.setSelected(false);
		view.setSelected(true);
	}

	private void setSelectedTextColor(TextView view){
		scale11Text.setTextColor(Color.WHITE);
		scale45Text.setTextColor(Color.WHITE);
		fillText.setTextColor(Color.WHITE);
		// The chosen label gets the color parsed from the hex string; the other two stay white
		// until they are chosen.
		view.setTextColor(Color.parseColor("#4285f4"));
	}
	@Override
	protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight)
	{
		super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
		// Only small screens are adjusted; on other screens the sizes stay as inflated.
		if (DeviceUtils.isSmallScreen()) {
			// Posted rather than run here, so the layout params change after the current size pass
			// instead of during it.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Makes each button a 46 dp square with a 4 dp gap below it, both converted to
					// pixels for the current display.
					int itemHeight = DensityUtils.dpToPx(getContext(), 46.0F);
					int bottomMargin = DensityUtils.dpToPx(getContext(), 4.0F);

					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scale11Button.getLayoutParams();
					layoutParams.width = itemHeight;
					layoutParams.height = itemHeight;
					layoutParams.bottomMargin = bottomMargin;
					scale11Button.setLayoutParams(layoutParams);

					layoutParams = (RelativeLayout.LayoutParams) scale45Button.getLayoutParams();
					layoutParams.width = itemHeight;
					layoutParams.height = itemHeight;
					layoutParams.bottomMargin = bottomMargin;
					scale45Button.setLayoutParams(layoutParams);

					layoutParams = (RelativeLayout.LayoutParams) fillButton.getLayoutParams();
					layoutParams.width = itemHeight;
					layoutParams.height = itemHeight;
					layoutParams.bottomMargin = bottomMargin;
					fillButton.setLayoutParams(layoutParams);

					// TextView.setTextSize(float) takes scaled pixels, so each label is set to 16
					// sp.
					scale11Text.setTextSize(16);
					scale45Text.setTextSize(16);
					fillText.setTextSize(16);
				}
			});
		}
	}

	public void setScrapScaleBarListener(ScaleBarListener l) {
		listener = l;
	}

	/**
	 * Maps 1 to fill, 2 to scale11 and 3 to scale45; any other code leaves the current selection
	 * unchanged. No callback is sent, so this can show a state that was chosen elsewhere.
	 */
	public void setScrapSelectScaleBtn(int scaleType)
	{
		switch (scaleType)
		{
			case 1:
				updateSelection(fillButton);
				setSelectedTextColor(fillText);
				break;
			case 2:
				updateSelection(scale11Button);
				setSelectedTextColor(scale11Text);
				break;
			case 3:
				updateSelection(scale45Button);
				setSelectedTextColor(scale45Text);
				break;
		}
	}

	public enum ScaleBarType
	{
		SCALEFILL,
		SCALE11,
		SCALE45
	}

	public interface ScaleBarListener
	{
		void onScaleSelected(ScaleBarType newScaleType);
	}
}
