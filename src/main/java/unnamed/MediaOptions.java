/*
 * Carries the gallery picker's choices between screens as a Parcelable: three flags and the list
 * of media already selected, built through Builder.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * What a gallery page lets the user pick: several items or one, photos and or videos, and what is
 * already picked.
 */
public class MediaOptions implements Parcelable {
    private boolean multiple;
    private boolean image;
    private boolean video;
    private List<SelectedMedia> selected = new ArrayList<SelectedMedia>();

    public boolean isEnabledImage() {
        return image;
    }

    public boolean isEnabledVideo() {
        return video;
    }

    public List<SelectedMedia> getSelected() {
        return selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each flag is written as an int, 1 or 0. createFromParcel must read the same four values
        // in this order.
        out.writeInt(multiple ? 1 : 0);
        out.writeInt(image ? 1 : 0);
        out.writeInt(video ? 1 : 0);
        out.writeTypedList(selected);
    }

    public static final Creator<MediaOptions> CREATOR = new Creator<MediaOptions>() {
        @Override
        public MediaOptions createFromParcel(Parcel in) {
            MediaOptions options = new MediaOptions();
            options.multiple = in.readInt() == 1;
            options.image = in.readInt() == 1;
            options.video = in.readInt() == 1;
            // Fills the list the new instance already holds, reading the items with
            // SelectedMedia's creator.
            in.readTypedList(options.selected, SelectedMedia.CREATOR);
            return options;
        }

        @Override
        public MediaOptions[] newArray(int size) {
            return new MediaOptions[size];
        }
    };

    public static class Builder {
        /**
         * build returns this same object, so builder calls made after build still change it.
         */
        private final MediaOptions options = new MediaOptions();

        public Builder canSelectMultiple(boolean multiple) {
            options.multiple = multiple;
            return this;
        }

        public Builder canSelectVideo(boolean video) {
            options.video = video;
            return this;
        }

        /**
         * This only switches photos on; if it is never called, image stays false.
         */
        public Builder selectPhotos() {
            options.image = true;
            return this;
        }

        public Builder setSelected(List<SelectedMedia> selected) {
            // Keeps the caller's list itself, so later changes to that list show here.
            options.selected = selected;
            return this;
        }

        public MediaOptions build() {
            return options;
        }
    }
}
