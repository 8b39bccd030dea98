/*
 * An adjust panel with a SeekBar that reports its value only when the user lifts their finger, so
 * one drag gives one onProgress call with the final position. An empty click listener on the panel
 * root takes taps so they do not reach the views underneath. setSeekRoundBarProgress moves the bar
 * from code without reaching the ProgressListener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import click.collagephotomaker.R;

public class ScrapAdjustBarView extends RelativeLayout {
    private SeekBar seekBar;
    private OnClickListener switchClickListener;
    private ProgressListener progressListener;

    public ScrapAdjustBarView(Context context) {
        super(context);
        setupViews();
    }

    private void setupViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_scrap_adjust_bar, this, true);
        findViewById(R.id.scrap_adjust_ll).setOnClickListener(new OnClickListener() {
            /**
             * 空监听，拦截点击事件
             */
            @Override
            public void onClick(View v) {
            }
        });
        seekBar = (SeekBar) findViewById(R.id.adjust_seek_bar_round);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Without a listener, the final value of the drag is dropped.
                if (progressListener != null) {
                    progressListener.onProgress(seekBar.getProgress());
                }

            }

        });
    }

    public void setAdjustBarProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public interface ProgressListener {
        public void onProgress(int progress);
    }

    /**
     * 设置圆形进度条进度
     */
    public void setSeekRoundBarProgress(int progress) {
        // The null check covers calls made before setupViews has assigned the bar.
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
    }

    public void setSwitchOnClickListener(OnClickListener listener) {
        switchClickListener = listener;
    }

}
