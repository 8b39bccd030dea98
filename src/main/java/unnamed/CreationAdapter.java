/*
 * Shows each saved file path as a downscaled thumbnail. The row layout must inflate to an
 * ImageView, which is reused when the list passes one back.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The saved creations by file path, each shown as a thumbnail in the layout's ImageView.
 */
public class CreationAdapter extends ArrayAdapter<String> {
    private final int layout;

    public CreationAdapter(Context context, int layout, ArrayList<String> paths) {
        super(context, layout, paths);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the file's width and height into options, with no pixels
        // loaded, so the sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(getItem(position), options);
        options.inSampleSize = ImageDecodeUtils.calculateInSampleSize(options, 300, 300);
        options.inJustDecodeBounds = false;
        // The second decode uses the chosen sample size. An unreadable or missing file gives null,
        // which leaves the row empty.
        image.setImageBitmap(BitmapFactory.decodeFile(getItem(position), options));
        return image;
    }
}
