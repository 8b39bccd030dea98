/*
 * Builds a bar of four image buttons from a layout and reports each tap to one GroupBarListener as
 * a GroupBarButton value. Each tap also records its label in statsMap, whether or not a listener
 * has been set.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import click.collagephotomaker.R;

import java.util.HashMap;
import java.util.Map;

public class GroupBar extends LinearLayout
{
	private GroupBarListener listener;

	private ImageView  stickerButton,picButton,fontButton,cutButton;

	/**
	 * Keeps only the last tapped label under the group_btn key, because each tap overwrites it.
	 */
	private Map<String, String> statsMap;


	public GroupBar(Context context)
	{
		super(context);

		initViews();
	}

	private void initViews() {

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated into this bar before any lookups, because each findViewById below searches the
		// attached layout.
		inflater.inflate(R.layout.view_scrap_group_bar, this, true);

		statsMap=new HashMap<>();
		stickerButton = (ImageView) findViewById(R.id.btn_scrap_sticker);
		stickerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps made before setGroupBarListener is called are not forwarded, but the label
				// below is still stored.
				if (listener != null) {
					listener.onButtonSelected(GroupBarButton.STICKER);
				}
				statsMap.put("group_btn", " Sticker ");
			}
		});

		picButton = (ImageView) findViewById(R.id.btn_scrap_pic);
		picButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onButtonSelected(GroupBarButton.PIC);
				}
				statsMap.put("group_btn", " Pic ");
			}
		});

		fontButton = (ImageView) findViewById(R.id.btn_scrap_font);
		fontButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onButtonSelected(GroupBarButton.FONT);
				}

				statsMap.put("group_btn", " Font ");
			}
		});
		cutButton = (ImageView) findViewById(R.id.btn_scrap_cut);
		cutButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onButtonSelected(GroupBarButton.CUT);
				}
				statsMap.put("group_btn", " Cut ");
			}
		});

	}

	/**
	 * Replaces any earlier listener. Passing null stops forwarding, while labels keep being
	 * recorded.
	 */
	public void setGroupBarListener(GroupBarListener l) {
		listener = l;
	}


	public enum GroupBarButton
	{
		STICKER,
		PIC,
		FONT,
		CUT
	}

	public interface GroupBarListener
	{
		void onButtonSelected(GroupBarButton pressedButton);
	}
}
