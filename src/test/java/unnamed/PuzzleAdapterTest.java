/*
 * Parses every template of group 3 in TemplateCatalog into thumbnails with ThumbnailLayoutParser
 * and shows them through PuzzleAdapter in a horizontal RecyclerView. The strip is measured and
 * laid out by hand, so items are bound without a window. The test expects 15 templates, three
 * pieces inside the second item's icon, matching three photos in group 3, and position 1 reported
 * when that item is clicked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PuzzleAdapterTest {

    @Test
    public void theTemplateStripShowsEveryTemplateOfTheGroupAndReportsTheTappedOne() {
        Context context = RuntimeEnvironment.getApplication();
        List<ImageSource> puzzles = new ArrayList<>();
        for (TemplateItem template : TemplateCatalog.getInstance(context).getGroup(3)) {
            // Each template gets its own parser, since build() returns what that parser gathered.
            ThumbnailLayoutParser parser = new ThumbnailLayoutParser(context, 55);
            new PuzzleParser().parse(template.getJson(), parser);
            puzzles.add(parser.build());
        }
        PuzzleAdapter adapter = new PuzzleAdapter(context, puzzles);
        final int[] picked = {-1};
        adapter.setOnPuzzleClickListener(new PuzzleAdapter.OnPuzzleClickListener() {
            @Override
            public void onPositionSelected(int position) {
                picked[0] = position;
            }
        });
        RecyclerView strip = new RecyclerView(context);
        strip.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        strip.setAdapter(adapter);
        strip.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        // Measure and layout make the RecyclerView bind and attach its visible items; 2000 px wide
        // leaves room for at least the first two.
        strip.layout(0, 0, 2000, 80);

        assertEquals(15, adapter.getItemCount());
        View second = strip.getChildAt(1);
        CollageIconView icon = (CollageIconView) ((ViewGroup) second).getChildAt(0);
        assertEquals(3, ((ViewGroup) icon.findViewById(click.collagephotomaker.R.id.conteneur)).getChildCount());
        second.performClick();
        assertEquals(1, picked[0]);
    }
}
