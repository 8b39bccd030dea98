/*
 * Inflates a bar with one finish button and passes its clicks to a BackMenuBarListener. Clicks
 * made while no listener is set are dropped.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import click.collagephotomaker.R;

public class BackMenuBarView extends FrameLayout {
	private View finishButton;
	private BackMenuBarListener backMenuListener;

	public BackMenuBarView(Context context) {
		super(context);

		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_back_superior_menu, this, true);

		finishButton = findViewById(R.id.btn_finish);
		finishButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (backMenuListener != null) {
					backMenuListener.onFinish();
				}

			}
		});
	}

	/**
	 * Replaces any earlier listener; passing null silences the button.
	 */
	public void setOnBackMenuBarListener(BackMenuBarListener listener) {
		backMenuListener = listener;
	}

	public interface BackMenuBarListener {
		public void onFinish();
	}
}
