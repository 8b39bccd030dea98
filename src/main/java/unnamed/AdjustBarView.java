/*
 * Inflates a bottom bar that holds a padding-mode toggle button and two seek bars, and forwards
 * their changes to a single AdjustBarListener. Callers set the listener and can push progress
 * values and the toggle state back into the bar. Progress set that way also reaches the listener,
 * because onProgressChanged ignores fromUser. While no listener is set, nothing is reported and
 * the toggle keeps its state.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import click.collagephotomaker.R;

//底栏调整
public class AdjustBarView extends FrameLayout {
	/**
	 * Its selected state is inverted: selected means padding mode is off, because
	 * setSelectPaddingModel stores the negation of its argument.
	 */
	private View paddingModelButton;
	private SeekBar innerSeekBar;
	private SeekBar roundSeekBar;
	private AdjustBarListener adjustListener;
	private OnClickListener switchClickListener;

	public AdjustBarView(Context context) {
		super(context);

		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_adjust_bar, this, true);

		paddingModelButton = findViewById(R.id.btn_padding_model);
		paddingModelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adjustListener != null) {
					// A selected button reports padding mode on and becomes unselected, while an
					// unselected one reports off and becomes selected. For example, selected leads
					// to onPaddingModelChanged(true), then setSelected(!true) clears it.
					if (paddingModelButton.isSelected()) {
						adjustListener.onPaddingModelChanged(true);
						setSelectPaddingModel(true);
					} else {
						adjustListener.onPaddingModelChanged(false);
						setSelectPaddingModel(false);
					}
				}
			}
		});
		innerSeekBar = (SeekBar) findViewById(R.id.adjust_seek_bar_in);
		innerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (adjustListener != null) {
					adjustListener.onInnerSeekChanged(progress);
				}
			}
		});
		roundSeekBar = (SeekBar) findViewById(R.id.adjust_seek_bar_round);
		roundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (adjustListener != null) {
					adjustListener.onRoundSeekChanged(progress);
				}
			}
		});
	}

	public void setAdjustBarProgressListener(AdjustBarListener listener) {
		adjustListener = listener;
	}

	/**
	 * Does nothing until initViews has found the bar; a changed value then reaches the listener
	 * through onInnerSeekChanged.
	 */
	public void setSeekBarInProgress(int progress) {
		if (innerSeekBar != null) {
			innerSeekBar.setProgress(progress);
		}
	}

	public void setSeekRoundBarProgress(int progress) {
		if (roundSeekBar != null) {
			roundSeekBar.setProgress(progress);
		}
	}

	/**
	 * Passing true stores selected = false, which matches the inverted meaning the click handler
	 * reads.
	 */
	public void setSelectPaddingModel(boolean isPaddingModel) {
		paddingModelButton.setSelected(!isPaddingModel);
	}

	public void setSwitchOnClickListener(OnClickListener switchClickListener) {
		this.switchClickListener = switchClickListener;
	}

	/**
	 * Receives the padding mode as a boolean and the raw progress of each seek bar, in the range
	 * set by the layout.
	 */
	public interface AdjustBarListener {
		public void onPaddingModelChanged(boolean isPaddingModel);

		public void onRoundSeekChanged(int progress);

		public void onInnerSeekChanged(int progress);
	}
}
