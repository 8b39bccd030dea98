/*
 * Application subclass that, at process start, fills static fields other classes read: the
 * application context, one device memory tier flag, the logo and text typefaces, and
 * InstaTextView's font list. The fields stay at their defaults until onCreate has run.
 */
package click.collagephotomaker.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Path;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import unnamed.AnalyticsListener;
import unnamed.FontLibrary;
import unnamed.InstaTextView;

public class CollageQuickApplication extends Application
{
  public static Context appContext;
  public static Path path;
  public static Typeface textTypeface;
  public static Typeface logoTypeface;
  public static boolean loaded = false;
  public static boolean lowMemory;
  public static boolean mediumMemory;
  public static boolean highMemory;
  public static List<String> fontNames = new ArrayList<String>();
  
  static
  {
	  lowMemory = false;
	  mediumMemory = false;
	  highMemory = false;
  }
  
  @Override
  public void onCreate(){
	  super.onCreate();
	  appContext = getApplicationContext();
	  // classify the device by its per-app heap limit (MB)
	  ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
	  // Exactly one tier flag ends up true: a memory class of 32 gives low, 48 gives medium, 128
	  // gives high.
	  lowMemory = activityManager.getMemoryClass() <= 32;
	  ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
	  activityManager.getMemoryInfo(memoryInfo);
	  if ((activityManager.getMemoryClass() > 32) && (activityManager.getMemoryClass() <= 64)) {
		  mediumMemory = true;
	  }
	  highMemory = activityManager.getMemoryClass() > 64;
	  try
	  {
		// If loading fails, the exception is printed and startup continues. The typeface that was
		// not assigned stays null.
		logoTypeface = Typeface.createFromAsset(getAssets(), "text_fonts/Gotham-Book.otf");
		textTypeface = Typeface.createFromAsset(getAssets(), "text_fonts/Gotham-Book.otf");
	  }
	  catch (Exception e)
	  {
		  e.printStackTrace();
	  }
	  // One typeface per library entry, kept in the library's index order so InstaTextView lookups by
	  // index line up.
	  List<Typeface> typefaces = new LinkedList<Typeface>();
	  FontLibrary fontLibrary = new FontLibrary();
	  int count = fontLibrary.getCount();
	  for (int i = 0; i < count; i++) {
		  typefaces.add(fontLibrary.getFont(i).loadTypeface(getApplicationContext()));
	  }
	  InstaTextView.setTypefaceList(typefaces);
	  // Events sent to InstaTextView's listener are discarded.
	  InstaTextView.eventListener = new AnalyticsListener() {
		  @Override
		  public void onEvent(String eventLabel, Map<String, String> value) {


		  }
	  };
  }

}
