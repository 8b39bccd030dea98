/*
 * Loads every magazine from MagazineCatalog and parses each one's layout JSON through PuzzleParser
 * into a LayoutParser. For each it expects a bitmap, a group no lower than the one before, as many
 * image layouts as its group number, and a masked style. The group counts 8, 5, 8, 4 and 3 add up
 * to the 28 magazines.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagazineCatalogTest {

    @Test
    public void the28MagazinesComeInFiveGroupsAndEachParsesIntoItsPhotoCount() {
        Context context = RuntimeEnvironment.getApplication();
        DisplayUtil.initMaxShowSize(400, 320);
        MagazineCatalog catalog = MagazineCatalog.getInstance(context);
        assertEquals(28, catalog.getCount());
        // Six slots let groups 1 to 5 index directly; slot 0 stays unused and a group above 5
        // would throw.
        int[] perGroup = new int[6];
        int lastGroup = 1;
        for (int i = 0; i < catalog.getCount(); i++) {
            TemplateItem magazine = catalog.getMagazine(i);
            assertEquals(true, magazine.getGroup() >= lastGroup);
            lastGroup = magazine.getGroup();
            perGroup[magazine.getGroup()]++;
            assertNotNull(magazine.getName(), magazine.getBitmap());
            // A new parser for each magazine, so one layout's pieces never mix with another's.
            LayoutParser parser = new LayoutParser(context);
            new PuzzleParser().parse(magazine.getJson(), parser);
            ImageSource puzzle = parser.getPuzzle();
            assertEquals(magazine.getName(), magazine.getGroup(), puzzle.getImageLayouts().size());
            assertEquals(true, puzzle.getStyleConfig().isMasked());
        }
        assertEquals(8, perGroup[1]);
        assertEquals(5, perGroup[2]);
        assertEquals(8, perGroup[3]);
        assertEquals(4, perGroup[4]);
        assertEquals(3, perGroup[5]);
    }
}
