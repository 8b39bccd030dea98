/*
 * Holds a process-wide list of fifteen scrap templates, scrap_1 to scrap_15, created when the
 * singleton is first built. createScrap sets the context, index and asset path and then parses the
 * JSON at once, so all fifteen asset reads happen inside the first getInstance call. The
 * ItemCatalog getItem returns null for every position, so getScrap, which takes a 1-based index,
 * is the working way to look a template up.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ScrapRepository implements ItemCatalog {

    private static ScrapRepository instance;

    private List<ScrapData> scraps;
    private Context context;

    /**
     * Templates are added in numeric order, so scrap n sits at list position n-1, which getScrap
     * depends on.
     */
    private ScrapRepository(Context context) {
        scraps = new ArrayList<ScrapData>();
        this.context = context;
        scraps.add(createScrap(context, "scrap_1",
                "scrap/scrap_1.json", 1));
        scraps.add(createScrap(context, "scrap_2",
                "scrap/scrap_2.json", 2));
        scraps.add(createScrap(context, "scrap_3",
                "scrap/scrap_3.json", 3));
        scraps.add(createScrap(context, "scrap_4",
                "scrap/scrap_4.json", 4));
        scraps.add(createScrap(context, "scrap_5",
                "scrap/scrap_5.json", 5));
        scraps.add(createScrap(context, "scrap_6",
                "scrap/scrap_6.json", 6));
        scraps.add(createScrap(context, "scrap_7",
                "scrap/scrap_7.json", 7));
        scraps.add(createScrap(context, "scrap_8",
                "scrap/scrap_8.json", 8));
        scraps.add(createScrap(context, "scrap_9",
                "scrap/scrap_9.json", 9));
        scraps.add(createScrap(context, "scrap_10",
                "scrap/scrap_10.json", 10));
        scraps.add(createScrap(context, "scrap_11",
                "scrap/scrap_11.json", 11));
        scraps.add(createScrap(context, "scrap_12",
                "scrap/scrap_12.json", 12));
        scraps.add(createScrap(context, "scrap_13",
                "scrap/scrap_13.json", 13));
        scraps.add(createScrap(context, "scrap_14",
                "scrap/scrap_14.json", 14));
        scraps.add(createScrap(context, "scrap_15",
                "scrap/scrap_15.json", 15));
    }

    /**
     * setContext and setAssetPath must come before loadJson, which reads the asset through the
     * context. A failed read leaves that scrap's JSON null instead of aborting the list.
     */
    protected ScrapData createScrap(Context context, String name,
            String assetPath, int index) {
        ScrapData scrap = new ScrapData();
        scrap.setContext(context);
        scrap.setIndex(index);
        scrap.setAssetPath(assetPath);
        scrap.loadJson();
        scrap.setSource(BaseItem.Source.ASSERT);
        return scrap;
    }

    /**
     * Later calls ignore their context argument; the list keeps the context of the first caller.
     */
    public static ScrapRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ScrapRepository(context);
        }
        return instance;
    }

    @Override
    public int getCount() {
        return scraps.size();
    }

    @Override
    public BaseItem getItem(int position) {
        return null;
    }

    public ScrapData getScrap(int index) {
        // Index 0 is treated as 1, so 0 and 1 both give the first scrap and 15 gives the last; 16
        // or any negative index throws IndexOutOfBoundsException.
        if (index == 0) {
            index = 1;
        }
        return scraps.get(index - 1);
    }

}
