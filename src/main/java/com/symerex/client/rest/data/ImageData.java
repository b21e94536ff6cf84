/*
 * All three fields are final and set only by the constructor, so an image never changes after it
 * is built.
 */
package com.symerex.client.rest.data;

/** An image the backend names: the item it belongs to, its URL and its kind (e.g. "thumbnail"). */
public class ImageData {
    public final String id;
    public final String url;
    public final String type;

    public ImageData(String id, String url, String type) {
        this.id = id;
        this.url = url;
        this.type = type;
    }
}
