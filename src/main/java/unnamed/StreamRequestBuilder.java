/*
 * An ImageRequestBuilder whose load provider is assembled from a stream model loader and a
 * file-descriptor model loader. The static buildModelLoader runs inside the superclass constructor
 * call, wrapping both loaders in a StreamFileDataLoader and pairing it with a transcoder and a
 * source encoder obtained from the ImageLoader. The loaders and the loader factory are then kept
 * in final fields.
 */
package unnamed;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.InputStream;

/**
 * Request builder whose load provider reads the model through a stream loader
 * and a file descriptor loader.
 *
 * @param <ModelType> The type of model representing the image to load.
 */
public class StreamRequestBuilder<ModelType> extends ImageRequestBuilder<ModelType> {
    private final RequestManager.LoaderFactory loaderFactory;
    private final ModelLoader<ModelType, InputStream> streamLoader;
    private final ModelLoader<ModelType, ParcelFileDescriptor> fileDescriptorLoader;

    private static <A, Z, R> FixedLoadProvider<A, ImageWrapper, Z, R> buildModelLoader(
            ImageLoader loader,
            ModelLoader<A, InputStream> streamLoader,
            ModelLoader<A, ParcelFileDescriptor> fileDescriptorLoader,
            Class<Z> dataClass,
            Class<R> resourceClass,
            ResourceTranscoder<Z, R> transcoder) {
        final FixedLoadProvider<A, ImageWrapper, Z, R> loadProvider;
        // If both loaders are null the provider is null and the superclass receives null; one
        // loader alone is enough to build a provider.
        if (streamLoader != null || fileDescriptorLoader != null) {
            final ResourceTranscoder<Z, R> actualTranscoder;
            // With no transcoder given, one is built by the ImageLoader for dataClass to
            // resourceClass; the constructor always passes null, so it takes this path.
            if (transcoder == null) {
                //noinspection unchecked
                actualTranscoder = (ResourceTranscoder<Z, R>) loader.buildTranscoder(dataClass, resourceClass);
            } else {
                actualTranscoder = transcoder;
            }
            // The source encoder is looked up for ImageWrapper data paired with the decoded
            // dataClass.
            Encoder<ImageWrapper> sourceEncoder =
                    loader.getEncoder(ImageWrapper.class, dataClass);
            StreamFileDataLoader<A> dataLoader =
                    new StreamFileDataLoader<>(streamLoader, fileDescriptorLoader);
            loadProvider = new FixedLoadProvider<A, ImageWrapper, Z, R>(dataLoader, actualTranscoder,
                    sourceEncoder);
        } else {
            loadProvider = null;
        }
        return loadProvider;
    }

    StreamRequestBuilder(Class<ModelType> modelClass, ModelLoader<ModelType, InputStream> streamLoader,
                         ModelLoader<ModelType, ParcelFileDescriptor> fileDescriptorLoader, Context context,
                         ImageLoader glide, RequestTracker requestTracker, Lifecycle lifecycle, RequestManager.LoaderFactory loaderFactory) {
        // The provider is built by a static method because it must exist before the superclass
        // constructor runs, when no instance fields can be used yet.
        super(context, modelClass,
                buildModelLoader(glide, streamLoader, fileDescriptorLoader, DecodedImage.class, DrawableResult.class, null),
                glide, requestTracker, lifecycle);
        this.streamLoader = streamLoader;
        this.fileDescriptorLoader = fileDescriptorLoader;
        this.loaderFactory = loaderFactory;
    }

}
