/*
 * Reads sticker placements from a JSON object shaped as data.location[], where each element
 * supplies x, y, degree and scale, and turns each element into a StickerLocation.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationParser {

	public List<StickerLocation> parseLocations(final JSONObject json) {
		List<StickerLocation> res = new ArrayList<StickerLocation>();
		// A missing key or wrong type stops parsing, but locations read before the failure are
		// still returned, so the result may be partial or empty.
		try {
			JSONObject dataObj = json.getJSONObject("data");
			JSONArray locArray = dataObj.getJSONArray("location");
			for (int i = 0; i < locArray.length(); i++) {
				JSONObject locObj = locArray.getJSONObject(i);
				Double x = locObj.getDouble("x");
				Double y = locObj.getDouble("y");
				int rot = locObj.getInt("degree");
				Double scale = locObj.getDouble("scale");
				StickerLocation sticker = new StickerLocation(x, y, rot, scale);
				res.add(sticker);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}
