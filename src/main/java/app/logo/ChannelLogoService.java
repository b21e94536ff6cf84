/*
 * Builds the URLs lazily: nothing runs until the Single is subscribed. Then each name becomes the
 * REST base URL + "logos/" + name + ".png", in input order.
 */
package app.logo;

import java.util.ArrayList;
import java.util.List;

import rx.Single;
import tv.client.app.core.connect.common.Host;

/**
 * Resolves channel logo names to the URLs of their images on the backend.
 */
public class ChannelLogoService {
    public Single<List<String>> fetchLogos(List<String> logoNames) {
        return Single.fromCallable(() -> {
            List<String> urls = new ArrayList<>();
            for (String name : logoNames) {
                urls.add(Host.getRestBaseUrl() + "logos/" + name + ".png");
            }
            return urls;
        });
    }
}
