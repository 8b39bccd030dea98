/*
 * Holds one template's group number and layout JSON, which loadJson reads from an app asset
 * through the inherited context.
 */
package unnamed;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class TemplateItem extends BaseTexture {

	public int getGroup() {
		return group;
	}

	public JSONObject getJson() {
		return json;
	}

	private int group;

	private String assetPath;
	private JSONObject json;

	// Reads the asset at assetPath and parses its whole content as a JSON object.
	public void loadJson() {
		// A null or empty path skips loading and leaves any earlier JSON in place.
		if (assetPath != null && !assetPath.isEmpty()) {
			AssetManager am = context.getAssets();
			try (BufferedReader br = new BufferedReader(new InputStreamReader(am.open(assetPath)), 4096)) {
				StringBuilder formContent = new StringBuilder();
				String line = br.readLine();
				while (line != null) {
					formContent.append(line);
					line = br.readLine();
				}
				json = new JSONObject(formContent.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setAssetPath(String assetPath) {
		this.assetPath = assetPath;
	}

	public void setGroup(int group) {
		this.group = group;
	}
}
