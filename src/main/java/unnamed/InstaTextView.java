package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Host of the text editor. Holds the typefaces the editor offers and the listener of its events.
 */
public class InstaTextView extends FrameLayout {
    public static AnalyticsListener eventListener;
    private static List<Typeface> tfList;

    public InstaTextView(Context context) {
        super(context);
    }

    public static void setTfList(List<Typeface> list) {
        tfList = list;
    }
}
