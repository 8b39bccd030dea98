/*
 * Records the stickers the user has picked as a map from a JSON description of each sticker to its
 * use count, held as a string and persisted through PreferenceUtils under one key. The first
 * getInstance call builds the singleton: it loads the map, drops entries whose cached file is
 * gone, whose asset cannot be opened or whose JSON does not parse, and saves the pruned map back.
 * addToHistory changes counts in memory only, so saveHistory must be called to persist them.
 * loadHistory turns the entries into StickerTexture items ordered by descending count.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryManager {

	private static Context appContext;
	private static HistoryManager instance;
	private static String HISTORY_KEY = "new_sticker_history";

	/**
	 * Caps how many sorted entries loadHistory walks; entries that are skipped still use up a
	 * slot.
	 */
	private int maxHistory = 30;
	private HashMap<String, String> historyMap;
	private boolean historyEmpty;

	private HistoryManager() {
		// size() is called on the loaded value directly, so the stored object must be a non-null
		// HashMap.
		historyMap = (HashMap<String, String>) PreferenceUtils.load(appContext, HISTORY_KEY);
		if (historyMap.size() == 0) {
			historyMap = new HashMap<String, String>();
			historyEmpty = true;
		} else {
			List<String> invalidHistoryList = new ArrayList<String>();
			for (String jsonHistory : historyMap.keySet()) {
				InputStream is = null;
				AssetManager am = appContext.getResources().getAssets();
				try {
					JSONObject jsonObj = new JSONObject(jsonHistory);
					String imagePath = jsonObj.getString("imagePath");
					// Cached entries are checked on disk; any other location type is checked by
					// opening the asset, which throws when it is missing and is handled by the
					// catch below.
					if (jsonObj.getString("locationType").equals("CACHE")) {
						File file = new File(imagePath);
						if (!file.exists()) {
							invalidHistoryList.add(jsonHistory);
						}
					} else {
						is = am.open(imagePath);
						if (is == null) {
							invalidHistoryList.add(jsonHistory);
						}
					}
				} catch (Exception e) {
					// Any failure, such as an entry lacking imagePath or locationType, marks that
					// entry invalid.
					invalidHistoryList.add(jsonHistory);
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Removal waits until after the loop so the map is not modified while its key set is
			// being iterated.
			for (String jsonHistory : invalidHistoryList) {
				historyMap.remove(jsonHistory);
			}
			if (historyMap.size() == 0) {
				historyEmpty = true;
			}
			saveHistory();
		}
	}

	public static HistoryManager getInstance(Context context) {
		// The context is replaced on every call, but the instance is built only once, from the
		// first caller's context.
		appContext = context;
		if (instance == null) {
			instance = new HistoryManager();
		}
		return instance;
	}

	public List<StickerTexture> loadHistory() {
		List<Map.Entry<String, String>> mapList = new ArrayList<Map.Entry<String, String>>();
		for (Map.Entry<String, String> entry : historyMap.entrySet()) {
			mapList.add(entry);
		}
		// Puts the most used stickers first: counts 5, 1 and 3 come out as 5, 3, 1, and ties keep
		// the map's iteration order.
		Collections.sort(mapList, new CountComparator());

		List<StickerTexture> items = new ArrayList<StickerTexture>();
		int count = 0;
		for (Map.Entry<String, String> entry : mapList) {
			try {
				String jsonHistory = entry.getKey();
				JSONObject jsonObj = new JSONObject(jsonHistory);
				String name = jsonObj.getString("name");
				String iconPath = jsonObj.getString("iconPath");
				String imagePath = jsonObj.getString("imagePath");
				String locationType = jsonObj.getString("locationType");
				BaseItem.Source type = BaseItem.Source.ASSERT;
				if (locationType != null && locationType.equals("CACHE")) {
					type = BaseItem.Source.CACHE;
				}

				StickerTexture item = new StickerTexture();
				item.setContext(appContext);
				item.setName(name);
				item.setIconPath(iconPath);
				item.setSource(type);
				item.setImagePath(imagePath);
				item.setImageSource(type);

				// A cached entry whose file has vanished since startup is skipped, yet it still
				// counts toward the limit below because count is incremented anyway.
				if (!locationType.equals("CACHE")
						|| (locationType.equals("CACHE") && new File(imagePath)
								.exists())) {
					items.add(item);
				}

				// With maxHistory 30, the loop breaks when count is 29, that is, right after
				// handling the 30th entry.
				if (maxHistory - 1 == count) {
					break;
				}
				count++;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return items;
	}

	public void saveHistory() {
		PreferenceUtils.save(appContext, HISTORY_KEY, historyMap);
	}

	public void addToHistory(StickerTexture item) {
		// Items already named "history..." are not added again.
		if (!item.getName().startsWith("history")) {
			Map<String, String> map = new HashMap<String, String>();
			// loadHistory returns these history_ names, and the check above stops a sticker picked
			// from history from being stored again under a history_history_ key.
			map.put("name", "history_" + item.getName());
			map.put("iconPath", item.getIconPath());
			map.put("imagePath", item.getImagePath());
			map.put("locationType", item.getImageSource().name());
			// The JSON text of the four fields is the key, so picking the same sticker again finds
			// the existing entry and raises its count, for example from "2" to "3".
			JSONObject jsonObject = new JSONObject(map);
			String jsonString = jsonObject.toString();
			String jsonValue = historyMap.get(jsonString);
			if (jsonValue == null) {
				historyMap.put(jsonString, "1");
			} else {
				int count = Integer.parseInt(jsonValue) + 1;
				historyMap.put(jsonString, "" + count);
			}
			historyEmpty = false;
		}
	}

	public boolean isHistoryEmpty() {
		return historyEmpty;
	}

	/**
	 * Orders entries by descending integer count; a non-numeric count makes parseInt throw.
	 */
	class CountComparator implements Comparator<Map.Entry<String, String>> {

		@Override
		public int compare(Map.Entry<String, String> entry0,
				Map.Entry<String, String> entry1) {
			int value0 = Integer.parseInt(entry0.getValue());
			int value1 = Integer.parseInt(entry1.getValue());
			if (value0 > value1) {
				return -1;
			} else if (value0 < value1) {
				return 1;
			}
			return 0;
		}
	}
}
