/*
 * Loads avatar images into drawee views and keeps a lazily created shared loader that fetches the
 * list of selectable avatars. Image loading reads a profile's avatar_url as either a type and id
 * pair or a plain URL, and falls back to a default drawable when the value is missing. The shared
 * loader's load fetches avatar tiles off the main thread and delivers them on it.
 * filterUnmatchedContent then compares the fetched content with the loaded profiles' avatar_url
 * values to find avatars that no profile uses.
 */
package e.a.a.a.b.avatars;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;

import com.amarillo.tv.platform.R;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.aggregator.rest.AggregatorAPI;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.rest.data.Profile;

import app.playback.resume.StringUtils;
import app.content.util.ContentUtils;
import app.content.util.ConfigManager;
import app.tile.aggregator.FallbackTileProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public final class AvatarLoader {
    public FallbackTileProvider imageDataSource;
    public AggregatorAPI aggregatorApi;
    public List<ContentData> contentItems;
    public List<Profile> profiles;

    public final PublishSubject<Boolean> changeSubject = PublishSubject.create();

    public ConfigManager appManager;

    public static AvatarLoader instance;
    public static AvatarLoader getInstance() {
        if (instance == null) {
            instance = new AvatarLoader();
        }
        return instance;
    }

    public static void loadAvatar(Profile profile, SimpleDraweeView simpleDraweeView) {
        loadAvatarImage(profile, simpleDraweeView, false, null);
    }

    public static void loadCircularAvatar(Profile profile, SimpleDraweeView simpleDraweeView) {
        loadAvatarImage(profile, simpleDraweeView, true, null);
    }

    public static void loadAvatarImage(Profile profile, SimpleDraweeView simpleDraweeView,
                                       boolean circular, RoundingParams roundingParams) {
        int width = simpleDraweeView.getWidth();
        int height = simpleDraweeView.getHeight();

        // A view that is not yet laid out reports 0, so the profile_image_size dimension is used
        // for both sides.
        if (width <= 0 || height <= 0) {
            width = height = simpleDraweeView.getResources().getDimensionPixelSize(R.dimen.profile_image_size);
        }

        FrescoImage.Builder b = new FrescoImage.Builder(simpleDraweeView);
        b.width = width;
        b.height = height;
        // A null profile or blank url loads the default_avatar drawable through a res: URI built
        // from its resource id.
        if (profile == null || !StringUtils.isNotBlank(profile.avatar_url)) {
            b.imageUrl = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.default_avatar))
                    .build().toString();
        } else {
            // An avatar_url of exactly two dot-separated parts, such as avatar.42, becomes type
            // avatar and id 42; one with no dot or several dots, like img/a.b.png, is loaded as a
            // URL.
            String[] sa = profile.avatar_url.split("\\.");
            if (sa.length == 2) {
                String type = sa[0];
                String id = sa[1];
                b.imageType = type;
                b.imageId = id;
            } else { // fall back: assume it's a URL of some sort
                b.imageUrl = profile.avatar_url;
            }
        }

        if (roundingParams == null) {
            roundingParams = new RoundingParams();
        }

        roundingParams.setRoundAsCircle(circular);
        // An overlay color taken from a solid background paints the area outside the rounded shape
        // so it matches the view.
        if (simpleDraweeView.getBackground() != null && simpleDraweeView.getBackground() instanceof ColorDrawable) {
            ColorDrawable d = (ColorDrawable) simpleDraweeView.getBackground();
            roundingParams.setOverlayColor(d.getColor());
        }

        GenericDraweeHierarchyBuilder b2 = GenericDraweeHierarchyBuilder.newInstance(simpleDraweeView.getResources())
                .setRoundingParams(roundingParams)
                .setFailureImage(R.drawable.default_avatar);

        simpleDraweeView.setHierarchy(b2.build());
        b.aspect = FrescoImage.ImageAspect.LOGO;
        b.load();
    }

    public boolean initialized = false;
    public void load(Context context) {
        if (!initialized) {
            initialized = true;
            appManager = AppManager.configManager;
            // Both lookups go through the static instance, so load is meant to be called on the
            // object returned by getInstance.
            aggregatorApi = instance.appManager.getServiceFactory().getNewService(AggregatorAPI.class);
            imageDataSource = new FallbackTileProvider(instance.aggregatorApi);
        }

        // Resetting both lists makes filterUnmatchedContent return an empty list until new content
        // is set, and profiles are read again afterwards.
        contentItems = null;
        profiles = null;

        // Tiles are fetched and mapped on an io thread, collected into one list and handed to
        // AvatarListAction on the main thread, while completion and failure go to the two actions.
        imageDataSource.fetchTiles("avatar-images")
                .flatMapIterable(AvatarTileMapper.INSTANCE)
                .map(ContentUtils::fromTile)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(new AvatarListAction(this))
                .toCompletable()
                .subscribe(new AvatarLoadedAction(this), new AvatarLoadFailedAction(this));
    }

    /**
     * Builds the type.id form that loadAvatarImage splits, so it can be compared with avatar_url;
     * null content gives an empty key.
     */
    public static String avatarKey(ContentData contentData) {
        String key = "";
        if (contentData != null) {
            key = contentData.type + "." + contentData.id;
        }

        return key;
    }

    public List<ContentData> filterUnmatchedContent() {
        if (contentItems == null) {
            return Collections.emptyList();
        }

        List<ContentData> result = new ArrayList<>();
        for (ContentData contentData : contentItems) {
            // Profiles are read once, on the first item, and cached until the next load, so with
            // no items they are never read.
            if (profiles == null) {
                profiles = ProfileManager.getInstance().getLoadedProfiles();
            }

            String avatarKey = avatarKey(contentData);

            boolean matched = false;
            for (Profile profile : profiles) {
                // Case is ignored: with one profile using avatar.1, the items avatar.1 and
                // AVATAR.2 leave only AVATAR.2 in the result.
                if (avatarKey.equalsIgnoreCase(profile.avatar_url)) {
                    matched = true;
                    break;
                }
            }

            if (matched == false) {
                result.add(contentData);
            }
        }

        return result;
    }
}
