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
        LOGO
    }

    /** One image load: the view, its size (integer resources) and the source. */
    public static class Builder {
        public final ImageView view;
        public int widthRes;
        public int heightRes;
        public ContentData content;
        public String kind;
        public ImageAspect aspect;
        private Uri uri;

        public Builder(ImageView view) {
            this.view = view;
        }

        public Builder setSize(int widthRes, int heightRes) {
            this.widthRes = widthRes;
            this.heightRes = heightRes;
            return this;
        }

        /** The image of the given kind (e.g. "thumbnail") of the content; a channel's is its logo. */
        public Builder setSource(ContentData content, String kind, boolean fallbackToLogo) {
            this.content = content;
            this.kind = kind;
            String url = content != null && content.channel != null ? content.channel.logo : null;
            uri = url != null && !url.isEmpty() ? Uri.parse(url) : null;
            return this;
        }

        /** Sizes the view from the size resources and loads the image into it (Fresco views only). */
        public void load() {
            if (widthRes != 0 && heightRes != 0 && view.getLayoutParams() != null) {
                view.getLayoutParams().width = view.getResources().getInteger(widthRes);
                view.getLayoutParams().height = view.getResources().getInteger(heightRes);
            }
            if (view instanceof SimpleDraweeView) {
                SimpleDraweeView drawee = (SimpleDraweeView) view;
                if (aspect == ImageAspect.LOGO) {
                    drawee.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                }
                drawee.setImageURI(uri);
            }
        }
    }
}
