/*
 * Shows a horizontal strip of border thumbnails backed by a single ThumbBgAdapter, created during
 * construction. Callers register the tap listener and move the highlight through two setters, both
 * of which forward to that adapter.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import click.collagephotomaker.R;

public class BorderSelectView extends FrameLayout {

    private RecyclerView borderList;
    private ThumbBgAdapter borderAdapter;
    private LinearLayoutManager layoutManager;

    public BorderSelectView(Context context) {
        this(context, null);
    }

    public BorderSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_scrap_border, this, true);

        // The empty handler consumes taps on the container so they do not reach views beneath the
        // panel.
        findViewById(R.id.rl_border).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //拦截点击
            }
        });

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        borderList = (RecyclerView) findViewById(R.id.list_border);
        borderAdapter = new ThumbBgAdapter(getContext());
        borderList.setLayoutManager(layoutManager);
        borderList.setAdapter(borderAdapter);
    }

    /**
     * borderAdapter is assigned in initViews, so after construction the listener is always
     * forwarded.
     */
    public void setOnItemClickListener(ThumbBgAdapter.OnThumbClickListener listener) {
        if (borderAdapter != null) {
            borderAdapter.setSelectListener(listener);
        }
    }

    /**
     * The position is passed unchanged to the adapter's highlight.
     */
    public void setSelectPos(int position) {
        if (borderAdapter != null) {
            borderAdapter.setSelectedPosition(position);
        }
    }
}
