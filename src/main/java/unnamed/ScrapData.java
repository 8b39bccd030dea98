/*
 * Scrap template item whose description is a JSON file among the app assets. A context and an
 * asset path must be set before loadJson, which reads the file and fills json. Until that happens,
 * or after a failed read, getJson returns null.
 */
package unnamed;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class ScrapData extends BaseItem {

	private int index;

	private String assetPath;

	private JSONObject json;

	public JSONObject getJson() {
		return json;
	}

	public void loadJson() {
		if (assetPath == null || assetPath == "" )
			return;
		AssetManager mgr = context.getAssets();
		// Lines are joined without newlines before parsing. Read or parse errors are printed and
		// leave json unchanged, and try-with-resources closes the reader either way.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(
				mgr.open(assetPath)), 4096)) {
			StringBuilder build = new StringBuilder();
			String line = br.readLine();
			while (line != null) {
				build.append(line);
				line = br.readLine();
			}
			json = new JSONObject(build.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setAssetPath(String assetPath) {
		this.assetPath = assetPath;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
