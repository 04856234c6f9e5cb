package code.di;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * The app specific extension of {@link RequestManager} that hands out {@link GlideRequest}
 * builders and wraps request options in {@link GlideOptions}.
 */

public class GlideRequests extends RequestManager {
  /**
   * The raw Class parameter goes to ofType, so the result is always a new GlideRequest.
   */
  @Override
  public RequestBuilder as(Class resourceClass) {
    return ofType(resourceClass);
  }

  @Override
  public RequestBuilder load(String path) {
    return loadString(path);
  }

  @Override
  public RequestBuilder load(Integer resourceId) {
    return loadInteger(resourceId);
  }

  @Override
  public RequestBuilder load(Object model) {
    return loadObject(model);
  }

  public GlideRequests(Glide glide, Lifecycle lifecycle,
                       RequestManagerTreeNode treeNode,
                       Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  /**
   * Each call builds a fresh builder bound to this manager.
   */
  public <ResourceType> GlideRequest<ResourceType> ofType(Class<ResourceType> resourceClass) {
    return new GlideRequest<>(glide, this, resourceClass, context);
  }

  /**
   * @return A new request builder for loading a {@link android.graphics.Bitmap}.
   */
  public GlideRequest<Bitmap> asBitmap() {
    // The cast holds only if the base builder is a GlideRequest; otherwise ClassCastException is
    // thrown here.
    return (GlideRequest<Bitmap>) super.asBitmap();
  }

  /**
   * @return A new request builder for loading a {@link Drawable}.
   */
  public GlideRequest<Drawable> asDrawable() {
    return (GlideRequest<Drawable>) super.asDrawable();
  }

  /**
   * @return A new request builder for loading a {@link Drawable} using the given model.
   */
  public GlideRequest<Drawable> loadString(String model) {
    return (GlideRequest<Drawable>) super.load(model);
  }

  public GlideRequest<Drawable> loadInteger(Integer model) {
    return (GlideRequest<Drawable>) super.load(model);
  }

  /**
   * @return A new request builder for loading a {@link Drawable} using the given model.
   */
  public GlideRequest<Drawable> loadObject(Object model) {
    return (GlideRequest<Drawable>) super.load(model);
  }

  // Plain RequestOptions are wrapped in GlideOptions before being set.
  @Override
  protected void setRequestOptions(RequestOptions toSet) {
    // GlideOptions pass through unchanged; other options are applied onto a new GlideOptions, so
    // super.setRequestOptions always receives GlideOptions.
    if (toSet instanceof GlideOptions) {
      super.setRequestOptions(toSet);
    } else {
      super.setRequestOptions(new GlideOptions().apply(toSet));
    }
  }
}
