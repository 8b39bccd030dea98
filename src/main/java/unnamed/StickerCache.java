/*
 * Shared static map of stickers by key plus a list of keys, which any code in the process can read
 * or change.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerCache {

	public static Map<String, StickerTexture> stickerMap = new HashMap<String, StickerTexture>();
	public static List<String> keyList = new ArrayList<String>();
}
