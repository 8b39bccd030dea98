/*
 * Narrows the return type of GenericRequestBuilder's setters so calls chain on
 * ImageRequestBuilder, and adds center-crop and fit-center shortcuts that apply transformations
 * from transformationSource. Each builder starts with a cross-fade transition set in the
 * constructor. Copying goes through the superclass copyBuilder, and the result is cast back to
 * this type so clones keep the narrowed setters.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

public class ImageRequestBuilder<ModelType> extends GenericRequestBuilder<ModelType, ImageWrapper, DecodedImage, DrawableResult> {

    ImageRequestBuilder(Context context, Class<ModelType> modelClass,
                        LoadProvider<ModelType, ImageWrapper, DecodedImage, DrawableResult> loadProvider,
                        ImageLoader imageLoader, RequestTracker requestTracker, Lifecycle lifecycle) {
        // The result type passed to the superclass is fixed to DrawableResult, matching the fourth
        // type argument of the class.
        super(context, modelClass, loadProvider, DrawableResult.class, imageLoader, requestTracker, lifecycle);
        // Every builder starts with a cross-fade, which stays in effect unless a later transition
        // call replaces it.
        setCrossFade();
    }

    /**
     * Applies the center-crop transformation.
     *
     * @return This request builder.
     */
    public ImageRequestBuilder<ModelType> centerCrop() {
        // Replaces the current transformations with the single center-crop one, since
        // setTransformations takes the whole set.
        return setTransformations(transformationSource.getCenterCrop());
    }

    @Override
    public ImageRequestBuilder<ModelType> setSize(int width, int height) {
        super.setSize(width, height);
        return this;
    }

    @Override
    public ImageRequestBuilder<ModelType> load(ModelType model) {
        super.load(model);
        return this;
    }

    @Override
    public ImageRequestBuilder<ModelType> setListener(
            RequestListener<ImageWrapper> requestListener) {
        super.setListener(requestListener);
        return this;
    }

    @Override
    public ImageRequestBuilder<ModelType> setThumbnailRequest(ThumbnailRequest thumbnailRequest) {
        super.setThumbnailRequest(thumbnailRequest);
        return this;
    }

    @Override
    public ImageRequestBuilder<ModelType> setDecoder(ResourceDecoder<ImageWrapper, DecodedImage> resourceDecoder) {
        super.setDecoder(resourceDecoder);
        return this;
    }

    @Override
    public ImageRequestBuilder<ModelType> setSignature(Key signature) {
        super.setSignature(signature);
        return this;
    }

    @Override
    public ImageRequestBuilder<ModelType> setIsCacheable(boolean isCacheable) {
        super.setIsCacheable(isCacheable);
        return this;
    }

    @Override
    public ImageRequestBuilder<ModelType> setTransformations(Transformation<DecodedImage>... transformations) {
        super.setTransformations(transformations);
        return this;
    }

    @Override
    public GenericRequestBuilder copyBuilder() {
        // Delegates to cloneSelf, which calls the superclass copyBuilder, so this override does
        // not recurse into itself.
        return cloneSelf();
    }

    @Override
    public Target<DrawableResult> into(ImageView view) {
        return super.into(view);
    }

    @Override
    void setFitCenter() {
        fitCenter();
    }

    public ImageRequestBuilder<ModelType> fitCenter() {
        return setTransformations(transformationSource.getFitCenter());
    }

    @Override
    void setCenterCrop() {
        centerCrop();
    }

    /**
     * 渐变
     */
    public final ImageRequestBuilder<ModelType> setCrossFade() {
        // Declared final, so the call made from the constructor cannot be redirected by a subclass
        // override.
        super.setTransition(new CrossFadeFactory());
        return this;
    }

    @Override
    public Object clone() {
        // clone and copyBuilder both end in cloneSelf, giving one copy path.
        return cloneSelf();
    }

    public ImageRequestBuilder<ModelType>  cloneSelf() {
        // Unchecked cast of the superclass copy back to this builder's type.
        return (ImageRequestBuilder<ModelType>) super.copyBuilder();
    }

}
