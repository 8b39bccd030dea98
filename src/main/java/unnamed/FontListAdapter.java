/*
 * Lists the typefaces from InstaTextView's shared list and names each row from FontLibrary at the
 * same position, so both must keep one order. A click on a row applies that typeface to the
 * TextFixedView's text drawer and to the view itself. It then makes that row the selection, which
 * is drawn in amber while the other rows stay white.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import click.collagephotomaker.collage.lib.instatextview.edit.TextFixedView;

/**
 * The editor's fonts, one row per typeface of the font library, each written in its typeface. A
 * tapped row sets its typeface on the edited text, which keeps the font's index.
 */
public class FontListAdapter extends BaseAdapter {
    private final Context context;
    private final FontLibrary library = new FontLibrary();
    private TextFixedView textFixedView;
    /**
     * -1 means no row is highlighted.
     */
    private int selection = -1;

    public FontListAdapter(Context context) {
        this.context = context;
    }

    public void setTextFixedView(TextFixedView textFixedView) {
        this.textFixedView = textFixedView;
    }

    public void setSelection(int selection) {
        this.selection = selection;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // There are zero rows until a typeface list has been set, so getItem has no list to read
        // before then.
        return InstaTextView.getTfList() != null ? InstaTextView.getTfList().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return InstaTextView.getTfList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView : new TextView(context));
        // Set on every bind, so reused rows and new rows keep the same 48 dp height.
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 48)));
        row.setGravity(Gravity.CENTER);
        row.setTextSize(20);
        final Typeface typeface = (Typeface) getItem(position);
        row.setTypeface(typeface);
        row.setText(library.getFont(position).getName());
        row.setTextColor(position == selection ? Color.parseColor("#ffffc107") : Color.WHITE);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // textFixedView must be set before any row is clicked. A null drawer or typeface
                // skips the change, but the highlight still moves.
                StyledTextLayout text = textFixedView.getTextDrawer();
                if (text != null && typeface != null) {
                    text.setTypeface(typeface);
                    text.setContentMargin(position);
                    textFixedView.setTypeface(typeface);
                }
                setSelection(position);
            }
        });
        return row;
    }
}
