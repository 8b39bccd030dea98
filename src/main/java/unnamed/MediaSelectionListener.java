package unnamed;

import java.util.List;

/**
 * Told of the media picked in a gallery page.
 */
public interface MediaSelectionListener {
    /**
     * Called with the items picked on a gallery page.
     */
    void onImagesSelected(List<SelectedMedia> media);
}
