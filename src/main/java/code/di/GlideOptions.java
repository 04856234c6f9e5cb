/*
 * Extends Glide's RequestOptions so that chained option calls keep the GlideOptions type. Each
 * method forwards to a superclass method and casts the returned RequestOptions back to
 * GlideOptions. The cast depends on the superclass returning an object of this runtime class.
 * Three methods forward to superclass methods with different names: errorDrawable to error,
 * setOption to set and resourceClass to decode. Every method is final, so subclasses cannot change
 * how the options are forwarded.
 */
package code.di;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * {@link RequestOptions} whose chained calls return {@code GlideOptions}.
 */
public final class GlideOptions extends RequestOptions implements Cloneable{

  /**
   * The factor is forwarded unchanged, so any check on its range is left to the superclass.
   */
  public final GlideOptions sizeMultiplier(float sizeMultiplier) {
    return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
  }

  public final GlideOptions skipMemoryCache(boolean skipMemoryCache) {
    return (GlideOptions) super.skipMemoryCache(skipMemoryCache);
  }


  public final GlideOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
    return (GlideOptions) super.diskCacheStrategy(diskCacheStrategy);
  }

  public final GlideOptions priority(Priority priority) {
    return (GlideOptions) super.priority(priority);
  }

  public final GlideOptions placeholder(Drawable drawable) {
    return (GlideOptions) super.placeholder(drawable);
  }

  /**
   * The single-argument form sets a square target, with the same value used for both width and
   * height.
   */
  public final GlideOptions override(int override) {
    return (GlideOptions) super.override(override);
  }

  /**
   * Forwards to error, so this setter is known as errorDrawable only on this class.
   */
  public final GlideOptions errorDrawable(Drawable drawable) {
    return (GlideOptions) super.error(drawable);
  }

  public final GlideOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
    return (GlideOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
  }

  public final GlideOptions override(int width, int height) {
    return (GlideOptions) super.override(width, height);
  }

  public final GlideOptions signature(Key key) {
    return (GlideOptions) super.signature(key);
  }

  /**
   * The return type is narrowed to GlideOptions, so a copy can be chained further without a cast
   * at the call site.
   */
  @Override
  public final GlideOptions clone() {
    return (GlideOptions)super.clone();
  }

  /**
   * Forwards to set; the shared type parameter Y makes the compiler check that the value matches
   * the option's type.
   */
  public final <Y> GlideOptions setOption(Option<Y> option, Y value) {
    return (GlideOptions) super.set(option, value);
  }

  /**
   * Forwards to decode, which sets the resource class that the request decodes into.
   */
  public final GlideOptions resourceClass(Class<?> resourceClass) {
    return (GlideOptions) super.decode(resourceClass);
  }

  public final GlideOptions format(DecodeFormat format) {
    return (GlideOptions) super.format(format);
  }

  public final GlideOptions downsample(DownsampleStrategy downsampleStrategy) {
    return (GlideOptions) super.downsample(downsampleStrategy);
  }

  public final GlideOptions dontAnimate() {
    return (GlideOptions) super.dontAnimate();
  }

  public final GlideOptions dontTransform() {
    return (GlideOptions) super.dontTransform();
  }

  public final GlideOptions centerCrop() {
    return (GlideOptions) super.centerCrop();
  }

  public final GlideOptions fitCenter() {
    return (GlideOptions) super.fitCenter();
  }

  public final GlideOptions transform(Transformation<Bitmap> transformation) {
    return (GlideOptions) super.transform(transformation);
  }

  public final GlideOptions centerInside() {
    return (GlideOptions) super.centerInside();
  }

  public final GlideOptions circleCrop() {
    return (GlideOptions) super.circleCrop();
  }

  /**
   * Merges another options object into this one and keeps the GlideOptions type for the calls that
   * follow.
   */
  public final GlideOptions apply(RequestOptions requestOptions) {
    return (GlideOptions) super.apply(requestOptions);
  }

  public final GlideOptions optionalCenterCrop() {
    return (GlideOptions) super.optionalCenterCrop();
  }

  public final GlideOptions optionalCenterInside() {
    return (GlideOptions) super.optionalCenterInside();
  }

}
