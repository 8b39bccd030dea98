/*
 * Carries one picked media item, an int type code and a content Uri, so it can travel in Intents
 * and Bundles as a Parcelable. writeToParcel and CREATOR must stay in step: both handle the int
 * first and the Uri second.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picked item: its media type (1 image, 2 video) and its content Uri.
 */
public class SelectedMedia implements Parcelable {
    private final int mediaType;
    private final Uri uri;

    public SelectedMedia(int mediaType, Uri uri) {
        this.mediaType = mediaType;
        this.uri = uri;
    }

    public int getMediaType() {
        return mediaType;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mediaType);
        out.writeParcelable(uri, flags);
    }

    public static final Creator<SelectedMedia> CREATOR = new Creator<SelectedMedia>() {
        @Override
        public SelectedMedia createFromParcel(Parcel in) {
            // Reads back in the order writeToParcel wrote, so the int comes first and the Uri
            // second; the Uri's class loader is passed so the Parcelable can be rebuilt.
            return new SelectedMedia(in.readInt(), (Uri) in.readParcelable(Uri.class.getClassLoader()));
        }

        @Override
        public SelectedMedia[] newArray(int size) {
            return new SelectedMedia[size];
        }
    };
}
