/*
 * Builds, once per process, a flat list of magazine items whose layout JSON is read from app
 * assets, and hands them out by position. getInstance creates the single instance on first use.
 * The constructor then calls buildMagazine for each entry, which fills a TemplateItem and parses
 * its JSON at once. Each item carries a group number from 1 to 5, but all items sit in one list in
 * the order added, so getMagazine(i) returns the i-th added entry.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MagazineCatalog implements ItemCatalog {

	/**
	 * The Context from the first call is kept in the instance; later calls return the same catalog
	 * and ignore their argument.
	 */
	public static MagazineCatalog getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new MagazineCatalog(context);
		}
		
		return instance;
	}
	
	private static MagazineCatalog instance;
	
	/**
	 * Adds 28 entries in a fixed order: eight in group 1, five in group 2, eight in group 3, four
	 * in group 4 and three in group 5. Each call reads and parses one JSON asset, so all 28 reads
	 * happen during the first getInstance call.
	 */
	protected MagazineCatalog(Context context)
	{
		this.context = context;
		
		items.add(buildMagazine(context, "mag_3", "magzines/magzine_5/icon.jpg", "magzines/magzine_5/magzinedata.json", 1));
		items.add(buildMagazine(context, "mag_71", "magzines/magzine_71/icon.jpg", "magzines/magzine_71/magzinedata.json", 1));
		items.add(buildMagazine(context, "mag_68", "magzines/magzine_68/icon.jpg", "magzines/magzine_68/magzinedata.json", 1));
		items.add(buildMagazine(context, "mag_69", "magzines/magzine_69/icon.png", "magzines/magzine_69/magzinedata.json", 1));
		items.add(buildMagazine(context, "mag_56", "magzines/magzine_56/icon.jpg", "magzines/magzine_56/magzinedata.json", 1));
		items.add(buildMagazine(context, "mag_49", "magzines/magzine_49/icon.jpg", "magzines/magzine_49/magzinedata.json", 1));
		items.add(buildMagazine(context, "mag_52", "magzines/magzine_52/icon.jpg", "magzines/magzine_52/magzinedata.json", 1));
		items.add(buildMagazine(context, "mag_53", "magzines/magzine_53/icon.jpg", "magzines/magzine_53/magzinedata.json", 1));
		
		items.add(buildMagazine(context, "mag_64", "magzines/magzine_64/icon.jpg", "magzines/magzine_64/magzinedata.json", 2));
		items.add(buildMagazine(context, "mag_55", "magzines/magzine_55/icon.jpg", "magzines/magzine_55/magzinedata.json", 2));
		items.add(buildMagazine(context, "mag_74", "magzines/magzine_74/icon.jpg", "magzines/magzine_74/magzinedata.json", 2));
		items.add(buildMagazine(context, "mag_61", "magzines/magzine_61/icon.jpg", "magzines/magzine_61/magzinedata.json", 2));
		// The id becomes the item name and need not match the asset folder: mag_5 reads from
		// magzine_14, and mag_28, mag_11 and mag_26 below differ from their folders the same way.
		items.add(buildMagazine(context, "mag_5", "magzines/magzine_14/icon.jpg", "magzines/magzine_14/magzinedata.json", 2));
		
		items.add(buildMagazine(context, "mag_65", "magzines/magzine_65/icon.jpg", "magzines/magzine_65/magzinedata.json", 3));
		items.add(buildMagazine(context, "mag_76", "magzines/magzine_76/icon.jpg", "magzines/magzine_76/magzinedata.json", 3));
		items.add(buildMagazine(context, "mag_73", "magzines/magzine_73/icon.jpg", "magzines/magzine_73/magzinedata.json", 3));
		items.add(buildMagazine(context, "mag_48", "magzines/magzine_48/icon.jpg", "magzines/magzine_48/magzinedata.json", 3));
		items.add(buildMagazine(context, "mag_54", "magzines/magzine_54/icon.jpg", "magzines/magzine_54/magzinedata.json", 3));
		items.add(buildMagazine(context, "mag_58", "magzines/magzine_58/icon.jpg", "magzines/magzine_58/magzinedata.json", 3));
		items.add(buildMagazine(context, "mag_28", "magzines/magzine_24/icon.jpg", "magzines/magzine_24/magzinedata.json", 3));
		items.add(buildMagazine(context, "mag_11", "magzines/magzine_15/icon.jpg", "magzines/magzine_15/magzinedata.json", 3));
		
		items.add(buildMagazine(context, "mag_60", "magzines/magzine_60/icon.jpg", "magzines/magzine_60/magzinedata.json", 4));
		items.add(buildMagazine(context, "mag_43", "magzines/magzine_43/icon.png", "magzines/magzine_43/magzinedata.json", 4));
		items.add(buildMagazine(context, "mag_59", "magzines/magzine_59/icon.jpg", "magzines/magzine_59/magzinedata.json", 4));
		items.add(buildMagazine(context, "mag_26", "magzines/magzine_22/icon.jpg", "magzines/magzine_22/magzinedata.json", 4));
		
		items.add(buildMagazine(context, "mag_62", "magzines/magzine_62/icon.jpg", "magzines/magzine_62/magzinedata.json", 5));
		items.add(buildMagazine(context, "mag_72", "magzines/magzine_72/icon.jpg", "magzines/magzine_72/magzinedata.json", 5));
		items.add(buildMagazine(context, "mag_51", "magzines/magzine_51/icon.jpg", "magzines/magzine_51/magzinedata.json", 5));
	}
	
	/**
	 * Order matters: context and assetPath must be set before loadJson, which opens the asset
	 * through the context. If the asset cannot be read or parsed, the item is still returned and
	 * getJson gives null.
	 */
	protected TemplateItem buildMagazine(Context context, String id, String iconPath, String assetPath, int group) {
		TemplateItem templateItem = new TemplateItem();
		templateItem.setContext(context);
		templateItem.setName(id);	
		templateItem.setGroup(group);
		templateItem.setAssetPath(assetPath);
		templateItem.loadJson();
		templateItem.setSource(BaseItem.Source.ASSERT);
		templateItem.setSource(BaseItem.Source.ASSERT);
		templateItem.setIconPath(iconPath);
		return templateItem;		
	}
	
	protected Context context;
	
	/**
	 * Filled only by the constructor; getCount and getMagazine read it.
	 */
	protected List<TemplateItem> items = new ArrayList<TemplateItem>();
	
	@Override
	public int getCount() {
		// Counts magazines, not groups: 28 with the entries above.
		return items.size();
	}
	
	/**
	 * Indexes the flat list from 0 to getCount()-1, unlike the template catalog's group numbering that
	 * starts at 1.
	 */
	public TemplateItem getMagazine(int index) {
		return items.get(index);
	}

	@Override
	public BaseItem getItem(int index) {
		return null;
	}

}
