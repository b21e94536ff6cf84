package com.symerex.client.connect.core.util;

import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.datasources.ContentData;

/** Loads the image of a content item into an image view through Fresco. */
public final class FrescoImage {
    private FrescoImage() {
    }

    /** How the image is fitted into its view. */
    public enum ImageAspect {
        LOGO,
        POSTER,
        WALLPAPER
    }

    /** One image load: the view, its size (integer resources) and the source. */
    public static class Builder {
        public final ImageView view;
        public int widthRes;
        public int heightRes;
        public ContentData content;
        public String kind;
        public ImageAspect aspect;
        /** Told when the load is submitted and when its image is set or fails; may be null. */
        public app.content.util.support.ImageLoadListener listener;
        private Uri uri;
        /** Pixel size to load at (avatars); 0: the view's size. */
        public int width;
        public int height;
        /** A plain image URL; used when no content source is set. */
        public String imageUrl;
        /**
         * An image of the app's image set by type and id (e.g. "avatar" and "2"): the drawable
         * named type_id (avatar_2), else nothing (the view's failure image).
         */
        public String imageType;
        public String imageId;
        /** Changes the decoded image before it is shown (e.g. a wallpaper offset); may be null. */
        public com.facebook.imagepipeline.request.Postprocessor postprocessor;

        /** Shown while the image loads (a drawable resource); 0: none. */
        public int placeholder;
        /** 1: the image fills its view, cropped (wallpapers); 0: the view's own scaling. */
        public int resizeMode;

        public Builder setResizeMode(int resizeMode) {
            this.resizeMode = resizeMode;
            return this;
        }

        public Builder(ImageView view) {
            this.view = view;
        }

        public Builder setSize(int widthRes, int heightRes) {
            this.widthRes = widthRes;
            this.heightRes = heightRes;
            return this;
        }

        /** The image of the given kind (e.g. "thumbnail") of the content, else (when allowed) its channel's logo. */
        public Builder setSource(ContentData content, String kind, boolean fallbackToLogo) {
            this.content = content;
            this.kind = kind;
            com.symerex.client.rest.data.ImageData image = content != null ? app.content.util.ContentUtils.getImage(kind, content) : null;
            String url = image != null ? image.url : null;
            if ((url == null || url.isEmpty()) && fallbackToLogo && content != null && content.channel != null) {
                url = content.channel.logo;
            }
            uri = url != null && !url.isEmpty() ? Uri.parse(url) : null;
            return this;
        }

        /** The content's own image (its url), else its channel's logo. */
        public Builder setContent(ContentData content) {
            setSource(content, "thumbnail", true);
            if (content != null && content.url != null && !content.url.isEmpty()) {
                uri = Uri.parse(content.url);
            }
            return this;
        }

        /** The image the backend names (its url). */
        public Builder setImageData(com.symerex.client.rest.data.ImageData imageData) {
            kind = imageData.type;
            uri = imageData.url != null && !imageData.url.isEmpty() ? Uri.parse(imageData.url) : null;
            return this;
        }

        /** Sizes the view from the size resources and loads the image into it (Fresco views only). */
        public void load() {
            if (widthRes != 0 && heightRes != 0 && view.getLayoutParams() != null) {
                view.getLayoutParams().width = view.getResources().getInteger(widthRes);
                view.getLayoutParams().height = view.getResources().getInteger(heightRes);
            }
            if (uri == null && imageType != null && imageId != null) {
                android.content.res.Resources res = view.getResources();
                int resId = res.getIdentifier((imageType + "_" + imageId).toLowerCase(java.util.Locale.ROOT),
                        "drawable", view.getContext().getPackageName());
                uri = resId != 0 ? new Uri.Builder().scheme("res").path(String.valueOf(resId)).build() : null;
            } else if (uri == null && imageUrl != null && !imageUrl.isEmpty()) {
                uri = Uri.parse(imageUrl);
            }
            if (view instanceof SimpleDraweeView) {
                SimpleDraweeView drawee = (SimpleDraweeView) view;
                if (aspect == ImageAspect.LOGO) {
                    drawee.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                } else if (resizeMode == 1) {
                    drawee.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                }
                if (placeholder != 0) {
                    drawee.getHierarchy().setPlaceholderImage(placeholder);
                }
                if (postprocessor != null && uri != null) {
                    drawee.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                            .setImageRequest(com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(uri)
                                    .setPostprocessor(postprocessor).build())
                            .setControllerListener(listener).setOldController(drawee.getController()).build());
                } else if (listener != null) {
                    drawee.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                            .setUri(uri).setControllerListener(listener).setOldController(drawee.getController()).build());
                } else {
                    drawee.setImageURI(uri);
                }
            } else if (listener != null) {
                // A plain image view keeps its placeholder: the load is submitted and fails at once.
                String id = content != null ? content.id : null;
                listener.onSubmit(id, null);
                listener.onFailure(id, new IllegalStateException("No image loader for " + view.getClass().getSimpleName()));
            }
        }
    }
}
