package unnamed;

/**
 * Told when a collage starts and finishes loading its photos.
 */
public interface ImagesLoadListener {
    /**
     * Called before loading starts; onImagesLoadFinish follows once it is done.
     */
    public void onImagesLoadStart();
    public void onImagesLoadFinish();
}
