/*
 * Frame layout that inflates layout_shape and shows ShapeAdapter's shapes in a horizontal
 * RecyclerView, passing click listeners through to the adapter.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import click.collagephotomaker.R;

public class ShapeListView extends FrameLayout {
    private RecyclerView shapeList;
    private LinearLayoutManager layoutManager;
    private ShapeAdapter shapeAdapter;

    public ShapeListView(Context context) {
        this(context, null);
    }

    public ShapeListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so inflation and adapter setup happen once whether the view is
     * built in code or from XML.
     */
    public ShapeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the inflated content is added under this frame, so findViewById
        // on the next lines finds shape_list.
        inflater.inflate(R.layout.layout_shape, this, true);

        shapeList = (RecyclerView) findViewById(R.id.shape_list);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        shapeList.setLayoutManager(layoutManager);
        shapeAdapter = new ShapeAdapter(getContext());
        shapeList.setAdapter(shapeAdapter);
    }

    public void setOnShapeClickListener(ShapeAdapter.OnShapeClickListener listener) {
        // The adapter is created in the constructor, so it exists whenever this is called after
        // construction.
        if (this.shapeAdapter != null) {
            shapeAdapter.setOnShapeClickListener(listener);
        }
    }
}
