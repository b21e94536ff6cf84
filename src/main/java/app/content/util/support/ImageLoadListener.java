package app.content.util.support;

import com.facebook.drawee.controller.BaseControllerListener;

/** Told of the steps of an image load (submitted, final image set, failed); override what matters. */
public abstract class ImageLoadListener extends BaseControllerListener<Object> {
}
