/*
 * Loads a fixed set of 143 layout templates from app assets, split into 15 groups, and hands out
 * one group list at a time. getInstance builds the single instance on first use. The constructor
 * calls buildTemplate for every entry, which parses each JSON asset at once, and appends each
 * finished group list to groups. Group n is stored at position n-1 and every item in it carries
 * group number n, so getGroup(n) returns items whose getGroup() is n.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TemplateCatalog implements ItemCatalog {

	/**
	 * The first caller's Context is kept; later calls return the same catalog whatever Context
	 * they pass.
	 */
	public static TemplateCatalog getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new TemplateCatalog(context);
		}
		
		return instance;
	}
	
	private static TemplateCatalog instance;
	
	/**
	 * All 143 assets are read and parsed here, one after another, during the first getInstance
	 * call, so each entry added grows that first call's cost.
	 */
	private TemplateCatalog(Context context)
	{
		this.context = context;
		// Each block assigns a new ArrayList to group before adding, so every stored list holds
		// only its own entries; adding to one shared list would put every template in every group.
		List<TemplateItem> group = new ArrayList<TemplateItem>();
		// The group number passed here must equal the block's position plus one, or getGroup(n)
		// would return items whose getGroup() differs from n. Ids do not follow file numbers:
		// t_1_1 loads template3.json, and entries keep the order added, not sorted by id or file.
		group.add(buildTemplate(context, "t_1_1", "templates/img_number_1/template3.json", 1));
		group.add(buildTemplate(context, "t_1_19", "templates/img_number_1/template19.json", 1));
		group.add(buildTemplate(context, "t_1_20", "templates/img_number_1/template20.json", 1));
		group.add(buildTemplate(context, "t_1_21", "templates/img_number_1/template24.json", 1));
		// Names such as t_1_circular are ordinary ids to this catalog; nothing here treats them
		// differently.
		group.add(buildTemplate(context, "t_1_circular", "templates/img_number_1/template10.json", 1));
		group.add(buildTemplate(context, "t_1_28", "templates/img_number_1/template28.json", 1));
		group.add(buildTemplate(context, "t_1_29", "templates/img_number_1/template29.json", 1));
		group.add(buildTemplate(context, "t_1_25", "templates/img_number_1/template25.json", 1));
		group.add(buildTemplate(context, "t_1_26", "templates/img_number_1/template26.json", 1));
		group.add(buildTemplate(context, "t_1_27", "templates/img_number_1/template27.json", 1));
		group.add(buildTemplate(context, "t_1_9", "templates/img_number_1/template12.json", 1));
		group.add(buildTemplate(context, "t_1_2", "templates/img_number_1/template6.json", 1));
		group.add(buildTemplate(context, "t_1_3", "templates/img_number_1/template1.json", 1));
		group.add(buildTemplate(context, "t_1_4", "templates/img_number_1/template9.json", 1));
		group.add(buildTemplate(context, "t_1_5", "templates/img_number_1/template5.json", 1));
		group.add(buildTemplate(context, "t_1_6", "templates/img_number_1/template8.json", 1));
		group.add(buildTemplate(context, "t_1_7", "templates/img_number_1/template4.json", 1));
		group.add(buildTemplate(context, "t_1_8", "templates/img_number_1/template2.json", 1));
		// Group 1 goes to groups index 0 with 18 templates.
		groups.add(group);
		
		group = new ArrayList<TemplateItem>();
		group.add(buildTemplate(context, "t_2_28", "templates/img_number_2/template28.json", 2));
		group.add(buildTemplate(context, "t_2_27", "templates/img_number_2/template27.json", 2));
		group.add(buildTemplate(context, "t_2_26", "templates/img_number_2/template26.json", 2));
		group.add(buildTemplate(context, "t_2_14", "templates/img_number_2/template16.json", 2));
		group.add(buildTemplate(context, "t_2_15", "templates/img_number_2/template17.json", 2));
		group.add(buildTemplate(context, "t_2_1", "templates/img_number_2/template3.json", 2));
		group.add(buildTemplate(context, "t_2_19", "templates/img_number_2/template19.json", 2));
		group.add(buildTemplate(context, "t_2_20", "templates/img_number_2/template20.json", 2));
		group.add(buildTemplate(context, "t_2_25", "templates/img_number_2/template25.json", 2));
		group.add(buildTemplate(context, "t_2_18", "templates/img_number_2/template18.json", 2));
		group.add(buildTemplate(context, "t_2_3", "templates/img_number_2/template1.json", 2));
		group.add(buildTemplate(context, "t_2_21", "templates/img_number_2/template21.json", 2));
		group.add(buildTemplate(context, "t_2_24", "templates/img_number_2/template24.json", 2));
		group.add(buildTemplate(context, "t_2_circular", "templates/img_number_2/template14.json", 2));
		group.add(buildTemplate(context, "t_2_4", "templates/img_number_2/template11.json", 2));
		group.add(buildTemplate(context, "t_2_5", "templates/img_number_2/template6.json", 2));
		group.add(buildTemplate(context, "t_2_6", "templates/img_number_2/template12.json", 2));
		group.add(buildTemplate(context, "t_2_10", "templates/img_number_2/template5.json", 2));
		group.add(buildTemplate(context, "t_2_11", "templates/img_number_2/template8.json", 2));
		// Group 2, with 19 templates, goes to index 1.
		groups.add(group);
		
		group = new ArrayList<TemplateItem>();
		group.add(buildTemplate(context, "t_3_17", "templates/img_number_3/template17.json", 3));
		group.add(buildTemplate(context, "t_3_16", "templates/img_number_3/template16.json", 3));
		group.add(buildTemplate(context, "t_3_15", "templates/img_number_3/template15.json", 3));
		group.add(buildTemplate(context, "t_3_7", "templates/img_number_3/template9.json", 3));
		group.add(buildTemplate(context, "t_3_8", "templates/img_number_3/template10.json", 3));
		group.add(buildTemplate(context, "t_3_14", "templates/img_number_3/template14.json", 3));
		group.add(buildTemplate(context, "t_3_11", "templates/img_number_3/template11.json", 3));
		group.add(buildTemplate(context, "t_3_12", "templates/img_number_3/template12.json", 3));
		group.add(buildTemplate(context, "t_3_1", "templates/img_number_3/template4.json", 3));
		group.add(buildTemplate(context, "t_3_circular", "templates/img_number_3/template7.json", 3));
		group.add(buildTemplate(context, "t_3_2", "templates/img_number_3/template3.json", 3));
		group.add(buildTemplate(context, "t_3_3", "templates/img_number_3/template1.json", 3));
		group.add(buildTemplate(context, "t_3_4", "templates/img_number_3/template5.json", 3));
		group.add(buildTemplate(context, "t_3_5", "templates/img_number_3/template2.json", 3));
		group.add(buildTemplate(context, "t_3_6", "templates/img_number_3/template6.json", 3));
		// Group 3, with 15 templates, goes to index 2.
		groups.add(group);
		
		group = new ArrayList<TemplateItem>();
		group.add(buildTemplate(context, "t_4_17", "templates/img_number_4/template17.json", 4));
		group.add(buildTemplate(context, "t_4_18", "templates/img_number_4/template18.json", 4));
		group.add(buildTemplate(context, "t_4_19", "templates/img_number_4/template19.json", 4));
		group.add(buildTemplate(context, "t_4_20", "templates/img_number_4/template20.json", 4));
		group.add(buildTemplate(context, "t_4_1", "templates/img_number_4/template1.json", 4));
		group.add(buildTemplate(context, "t_4_9", "templates/img_number_4/template12.json", 4));
		group.add(buildTemplate(context, "t_4_10", "templates/img_number_4/template13.json", 4));
		group.add(buildTemplate(context, "t_4_11", "templates/img_number_4/template14.json", 4));
		group.add(buildTemplate(context, "t_4_16", "templates/img_number_4/template16.json", 4));
		// Group 4 has two circular entries with separate files; circular2 is added before
		// circular1, and list order is kept as written.
		group.add(buildTemplate(context, "t_4_circular2", "templates/img_number_4/template10.json", 4));
		group.add(buildTemplate(context, "t_4_circular1", "templates/img_number_4/template9.json", 4));
		group.add(buildTemplate(context, "t_4_2", "templates/img_number_4/template5.json", 4));
		group.add(buildTemplate(context, "t_4_3", "templates/img_number_4/template2.json", 4));
		group.add(buildTemplate(context, "t_4_4", "templates/img_number_4/template3.json", 4));
		group.add(buildTemplate(context, "t_4_5", "templates/img_number_4/template4.json", 4));
		group.add(buildTemplate(context, "t_4_6", "templates/img_number_4/template6.json", 4));
		group.add(buildTemplate(context, "t_4_7", "templates/img_number_4/template7.json", 4));
		group.add(buildTemplate(context, "t_4_8", "templates/img_number_4/template8.json", 4));
		// Group 4, with 18 templates, goes to index 3.
		groups.add(group);
		
		group = new ArrayList<TemplateItem>();
		group.add(buildTemplate(context, "t_5_1", "templates/img_number_5/template1.json", 5));
		group.add(buildTemplate(context, "t_5_11", "templates/img_number_5/template11.json", 5));
		group.add(buildTemplate(context, "t_5_12", "templates/img_number_5/template12.json", 5));
		group.add(buildTemplate(context, "t_5_13", "templates/img_number_5/template13.json", 5));
		group.add(buildTemplate(context, "t_5_14", "templates/img_number_5/template14.json", 5));
		group.add(buildTemplate(context, "t_5_2", "templates/img_number_5/template2.json", 5));
		group.add(buildTemplate(context, "t_5_3", "templates/img_number_5/template9.json", 5));
		group.add(buildTemplate(context, "t_5_4", "templates/img_number_5/template10.json", 5));
		group.add(buildTemplate(context, "t_5_5", "templates/img_number_5/template6.json", 5));
		group.add(buildTemplate(context, "t_5_6", "templates/img_number_5/template8.json", 5));
		group.add(buildTemplate(context, "t_5_7", "templates/img_number_5/template3.json", 5));
		group.add(buildTemplate(context, "t_5_8", "templates/img_number_5/template4.json", 5));
		group.add(buildTemplate(context, "t_5_9", "templates/img_number_5/template7.json", 5));
		group.add(buildTemplate(context, "t_5_10", "templates/img_number_5/template5.json", 5));
		// Group 5, with 14 templates, goes to index 4.
		groups.add(group);
		
		group = new ArrayList<TemplateItem>();		
		group.add(buildTemplate(context, "t_6_1", "templates/img_number_6/template1.json", 6));
		group.add(buildTemplate(context, "t_6_2", "templates/img_number_6/template10.json", 6));
		group.add(buildTemplate(context, "t_6_3", "templates/img_number_6/template8.json", 6));
		group.add(buildTemplate(context, "t_6_4", "templates/img_number_6/template3.json", 6));
		group.add(buildTemplate(context, "t_6_5", "templates/img_number_6/template7.json", 6));
		group.add(buildTemplate(context, "t_6_6", "templates/img_number_6/template9.json", 6));
		group.add(buildTemplate(context, "t_6_7", "templates/img_number_6/template2.json", 6));
		group.add(buildTemplate(context, "t_6_8", "templates/img_number_6/template4.json", 6));
		group.add(buildTemplate(context, "t_6_9", "templates/img_number_6/template5.json", 6));
		group.add(buildTemplate(context, "t_6_10", "templates/img_number_6/template6.json", 6));
		// Group 6, with 10 templates, goes to index 5.
		groups.add(group);
		
		// From group 7 on, each id's last part matches its file number, for example t_7_3 loads
		// template3.json; groups 1 to 6 do not keep that match.
		group = new ArrayList<TemplateItem>();	
		group.add(buildTemplate(context, "t_7_1", "templates/img_number_7/template1.json", 7));
		group.add(buildTemplate(context, "t_7_2", "templates/img_number_7/template2.json", 7));
		group.add(buildTemplate(context, "t_7_3", "templates/img_number_7/template3.json", 7));
		group.add(buildTemplate(context, "t_7_4", "templates/img_number_7/template4.json", 7));
		group.add(buildTemplate(context, "t_7_5", "templates/img_number_7/template5.json", 7));
		group.add(buildTemplate(context, "t_7_6", "templates/img_number_7/template6.json", 7));
		// Groups 7 to 10 hold six templates each, at indexes 6 to 9.
		groups.add(group);
		
		group = new ArrayList<TemplateItem>();	
		group.add(buildTemplate(context, "t_8_1", "templates/img_number_8/template1.json", 8));
		group.add(buildTemplate(context, "t_8_2", "templates/img_number_8/template2.json", 8));
		group.add(buildTemplate(context, "t_8_3", "templates/img_number_8/template3.json", 8));
		group.add(buildTemplate(context, "t_8_4", "templates/img_number_8/template4.json", 8));
		group.add(buildTemplate(context, "t_8_5", "templates/img_number_8/template5.json", 8));
		group.add(buildTemplate(context, "t_8_6", "templates/img_number_8/template6.json", 8));
		groups.add(group);
		
		group = new ArrayList<TemplateItem>();	
		group.add(buildTemplate(context, "t_9_1", "templates/img_number_9/template1.json", 9));
		group.add(buildTemplate(context, "t_9_2", "templates/img_number_9/template2.json", 9));
		group.add(buildTemplate(context, "t_9_3", "templates/img_number_9/template3.json", 9));
		group.add(buildTemplate(context, "t_9_4", "templates/img_number_9/template4.json", 9));
		group.add(buildTemplate(context, "t_9_5", "templates/img_number_9/template5.json", 9));
		group.add(buildTemplate(context, "t_9_6", "templates/img_number_9/template6.json", 9));
		groups.add(group);
		
		group = new ArrayList<TemplateItem>();	
		group.add(buildTemplate(context, "t_10_1", "templates/img_number_10/template1.json", 10));
		group.add(buildTemplate(context, "t_10_2", "templates/img_number_10/template2.json", 10));
		group.add(buildTemplate(context, "t_10_3", "templates/img_number_10/template3.json", 10));
		group.add(buildTemplate(context, "t_10_4", "templates/img_number_10/template4.json", 10));
		group.add(buildTemplate(context, "t_10_5", "templates/img_number_10/template5.json", 10));
		group.add(buildTemplate(context, "t_10_6", "templates/img_number_10/template6.json", 10));
		groups.add(group);
		
		group = new ArrayList<TemplateItem>();	
		group.add(buildTemplate(context, "t_11_1", "templates/img_number_11/template1.json", 11));
		group.add(buildTemplate(context, "t_11_2", "templates/img_number_11/template2.json", 11));
		group.add(buildTemplate(context, "t_11_3", "templates/img_number_11/template3.json", 11));
		group.add(buildTemplate(context, "t_11_4", "templates/img_number_11/template4.json", 11));
		group.add(buildTemplate(context, "t_11_5", "templates/img_number_11/template5.json", 11));
		// Groups 11 to 15 hold five templates each, at indexes 10 to 14.
		groups.add(group);
		
		group = new ArrayList<TemplateItem>();	
		group.add(buildTemplate(context, "t_12_1", "templates/img_number_12/template1.json", 12));
		group.add(buildTemplate(context, "t_12_2", "templates/img_number_12/template2.json", 12));
		group.add(buildTemplate(context, "t_12_3", "templates/img_number_12/template3.json", 12));
		group.add(buildTemplate(context, "t_12_4", "templates/img_number_12/template4.json", 12));
		group.add(buildTemplate(context, "t_12_5", "templates/img_number_12/template5.json", 12));
		groups.add(group);
		
		group = new ArrayList<TemplateItem>();	
		group.add(buildTemplate(context, "t_13_1", "templates/img_number_13/template1.json", 13));
		group.add(buildTemplate(context, "t_13_2", "templates/img_number_13/template2.json", 13));
		group.add(buildTemplate(context, "t_13_3", "templates/img_number_13/template3.json", 13));
		group.add(buildTemplate(context, "t_13_4", "templates/img_number_13/template4.json", 13));
		group.add(buildTemplate(context, "t_13_5", "templates/img_number_13/template5.json", 13));
		groups.add(group);
		
		group = new ArrayList<TemplateItem>();	
		group.add(buildTemplate(context, "t_14_1", "templates/img_number_14/template1.json", 14));
		group.add(buildTemplate(context, "t_14_2", "templates/img_number_14/template2.json", 14));
		group.add(buildTemplate(context, "t_14_3", "templates/img_number_14/template3.json", 14));
		group.add(buildTemplate(context, "t_14_4", "templates/img_number_14/template4.json", 14));
		group.add(buildTemplate(context, "t_14_5", "templates/img_number_14/template5.json", 14));
		groups.add(group);
		
		group = new ArrayList<TemplateItem>();	
		group.add(buildTemplate(context, "t_15_1", "templates/img_number_15/template1.json", 15));
		group.add(buildTemplate(context, "t_15_2", "templates/img_number_15/template2.json", 15));
		group.add(buildTemplate(context, "t_15_3", "templates/img_number_15/template3.json", 15));
		group.add(buildTemplate(context, "t_15_4", "templates/img_number_15/template4.json", 15));
		group.add(buildTemplate(context, "t_15_5", "templates/img_number_15/template5.json", 15));
		// After this add getCount returns 15, which is also the highest group number getGroup can
		// take.
		groups.add(group);
	}
	
	/**
	 * Same steps as the magazine builder without an icon path: context and asset path come first
	 * because loadJson needs both, then the source tag. A read or parse failure leaves the item
	 * with null JSON instead of throwing.
	 */
	private TemplateItem buildTemplate(Context context, String id, String assetPath, int group)
	{
		TemplateItem templateItem = new TemplateItem();
		templateItem.setContext(context);
		templateItem.setName(id);	
		templateItem.setGroup(group);
		templateItem.setAssetPath(assetPath);
		templateItem.loadJson();
		templateItem.setSource(BaseItem.Source.ASSERT);
		return templateItem;		
	}
	
	private Context context;
	
	/**
	 * Outer list position is group number minus one; filled only in the constructor.
	 */
	private List<List<TemplateItem>> groups = new ArrayList<List<TemplateItem>>();
	
	@Override
	public int getCount() {
		// Number of groups, not templates: 15 here, against 143 items in total.
		return groups.size();
	}

	// Group numbers start at 1; index 0 is treated as the first group.
	public List<TemplateItem> getGroup(int index)
	{
		// An index of 0 is read as group 1, so 0 and 1 return the same list. Valid input is
		// 0..getCount(); anything else throws from List.get.
		if (index == 0) index = 1;
		// For example getGroup(3) reads groups.get(2), the block built with group number 3.
		return groups.get(index - 1);
	}
	
	@Override
	public BaseItem getItem(int index) {
		return null;
	}
}
