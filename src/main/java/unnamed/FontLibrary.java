/*
 * Builds a fixed, ordered list of asset fonts when constructed, and serves them by index. The
 * constructor calls loadFonts, which wraps each display name and a path under text_fonts/ in a
 * FontItem through createFont. getCount and getFont then read that list, so index 0 holds the
 * Default entry.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FontLibrary {
	List<FontItem> fonts = new ArrayList<FontItem>();
	private Context context;
	public FontLibrary(){
		loadFonts();
	}
	public int getCount(){
		return fonts.size();
	}
	
	/**
	 * The index must lie in 0..getCount()-1, or List.get throws IndexOutOfBoundsException.
	 */
	public FontItem getFont(int i){
		return fonts.get(i);
	}
	
	/**
	 * Every font is marked as an ASSERT source, the only source for which FontItem.loadTypeface
	 * returns a typeface.
	 */
	protected FontItem createFont(String name,String path){
		FontItem f = new FontItem();
		f.setContext(this.context);
		f.setName(name);
		f.setAssetPath(path);
		f.setSource(BaseItem.Source.ASSERT);
		return f;
	}
	
	/**
	 * Appends rather than replaces, so calling it again after construction adds every entry a
	 * second time. The Default entry's empty path is never opened, because loadTypeface answers
	 * that name with Typeface.DEFAULT.
	 */
	public void loadFonts(){
		//add default
		fonts.add(createFont("Default",""));
		fonts.add(createFont("Sail-Regular","text_fonts/Sail-Regular.otf"));
		fonts.add(createFont("danielbd","text_fonts/danielbd.ttf"));
		fonts.add(createFont("PUSAB","text_fonts/PUSAB.otf"));
		fonts.add(createFont("Filxgirl","text_fonts/Filxgirl.TTF"));
		fonts.add(createFont("SEASRN","text_fonts/SEASRN.ttf"));
		fonts.add(createFont("Windsong","text_fonts/Windsong.ttf"));
		fonts.add(createFont("Gotham-Book.otf","text_fonts/Gotham-Book.otf"));
		fonts.add(createFont("Blackout","text_fonts/Blackout.ttf"));
		fonts.add(createFont("GeosansLight","text_fonts/GeosansLight.ttf"));
		fonts.add(createFont("Intro","text_fonts/Intro.otf"));
		fonts.add(createFont("JennaSue","text_fonts/JennaSue.ttf"));
		fonts.add(createFont("Langdon","text_fonts/Langdon.otf"));
		fonts.add(createFont("NuptialScriptLTStd","text_fonts/NuptialScriptLTStd.otf"));
		fonts.add(createFont("Ostrich","text_fonts/Ostrich.ttf"));
		fonts.add(createFont("Bubble","text_fonts/bubble.ttf"));
		fonts.add(createFont("BILLD","text_fonts/BILLD.TTF"));
		fonts.add(createFont("BILLO","text_fonts/BILLO.TTF"));
		fonts.add(createFont("Denne_Shuffle","text_fonts/Denne_Shuffle.ttf"));
		fonts.add(createFont("Fonarto_XT","text_fonts/Fonarto_XT.otf"));
		fonts.add(createFont("MidnightConstellations","text_fonts/MidnightConstellations.ttf"));
		fonts.add(createFont("OhMyGodStars","text_fonts/OhMyGodStars.ttf"));
	}
}
