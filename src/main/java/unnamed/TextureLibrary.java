/*
 * Holds one shared, fixed list of twelve background textures from text/bg_texture/ and exposes
 * them through the ItemCatalog count-and-index interface. getInstance builds the library lazily on
 * the first call, using that call's Context, and returns the same instance afterwards. Each
 * texture is created through createTexture, which gives it the stored Context, its asset path and
 * the ASSERT source.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TextureLibrary implements ItemCatalog  {
	private static TextureLibrary instance;
	private Context context;
	private List<TextureItem> textures;
	
	private TextureLibrary(Context c){
		
		this.context = c;
		textures = new ArrayList<TextureItem>();
		//load textures from assets
		textures.add(createTexture("bt_1","text/bg_texture/text_01.jpg"));
		textures.add(createTexture("bt_2","text/bg_texture/text_02.jpg"));
		textures.add(createTexture("bt_3","text/bg_texture/text_03.jpg"));
		textures.add(createTexture("bt_4","text/bg_texture/text_04.jpg"));
		textures.add(createTexture("bt_5","text/bg_texture/text_05.jpg"));
		textures.add(createTexture("bt_6","text/bg_texture/text_06.jpg"));
		textures.add(createTexture("bt_7","text/bg_texture/text_07.jpg"));
		textures.add(createTexture("bt_8","text/bg_texture/text_08.jpg"));
		textures.add(createTexture("bt_9","text/bg_texture/text_09.jpg"));
		textures.add(createTexture("bt_10","text/bg_texture/text_10.jpg"));
		textures.add(createTexture("bt_11","text/bg_texture/text_11.jpg"));
		textures.add(createTexture("bt_12","text/bg_texture/text_12.jpg"));
			
	}
	
	/**
	 * Only the first call's Context is used; later arguments are ignored once the instance exists.
	 */
	public static TextureLibrary getInstance(Context c){
		if(instance == null){
			instance = new TextureLibrary(c);
		}
		return instance;
	}
	
	@Override
	public int getCount() {
		return textures.size();
	}

	protected TextureItem createTexture(String name,String path){
		TextureItem t = new TextureItem();
		t.setContext(this.context);
		t.setIconPath(path);
		t.setSource(BaseItem.Source.ASSERT);
		return t;
	}
	
	@Override
	public BaseItem getItem(int i) {
		return textures.get(i);
	}

}
