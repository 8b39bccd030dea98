package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared static sticker lookup plus a separate key list.
 */
public class StickerCache {

	public static Map<String, StickerItem2> stickerMap = new HashMap<String, StickerItem2>();
	public static List<String> keyList = new ArrayList<String>();
}
