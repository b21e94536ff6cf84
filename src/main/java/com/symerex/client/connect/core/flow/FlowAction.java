/*
 * Splits a deep-link Uri once, in the constructor, into path (the command segment with a leading
 * slash) and targets (every later segment). The getters only read those fields and the Uri's
 * query. For content-scheme Uris the first segment is the command; for every other scheme it is
 * the second.
 */
package com.symerex.client.connect.core.flow;

import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A deep-link command for the TV UI: {@code <scheme>://<host><path_action>/<command>/<target>...?<args>},
 * for example {@code amarillotv://app/action/navigate/movies/all}. The command ("/navigate") is
 * {@link #path}, the segments after it are {@link #targets}, and the query parameters are the
 * arguments. The name is the first target ("home", "menu", "recents" ...).
 */
public class FlowAction {
    public final Uri uri;
    /** The link as text (for logs). */
    public final String deeplink;
    public String path;
    public final List<String> targets = new ArrayList<>();

    public FlowAction(Uri uri) {
        this.uri = uri;
        this.deeplink = uri.toString();
        List<String> segments = uri.getPathSegments();
        // A TV provider uri (content://android.media.tv/...) has no action prefix; an action link
        // starts with the action prefix segment.
        int start = "content".equals(uri.getScheme()) ? 0 : 1;
        // Example: segments action, navigate, movies, all on a non-content scheme give path
        // "/navigate" and targets movies, all. With too few segments, path stays null and targets
        // stays empty.
        if (segments.size() > start) {
            path = "/" + segments.get(start);
            targets.addAll(segments.subList(start + 1, segments.size()));
        }
    }

    public String getName() {
        return getFirstTarget() != null ? getFirstTarget() : "";
    }

    public String getFirstTarget() {
        return targets.isEmpty() ? null : targets.get(0);
    }

    /** The series id a series link names (its last target), or null. */
    public String getSeriesId() {
        return getLastTarget();
    }

    /** The words a search link hands in ({@code /search/<words>}), or null. */
    public String getQuery() {
        // path is matched ignoring case, and the query is the last segment: /search/news/today
        // gives today.
        return "/search".equalsIgnoreCase(path) ? getLastTarget() : null;
    }

    public String getLastTarget() {
        return targets.isEmpty() ? null : targets.get(targets.size() - 1);
    }

    public Bundle getArguments() {
        Bundle args = new Bundle();
        for (String name : uri.getQueryParameterNames()) {
            // getQueryParameter gives the first value of a repeated name, so later values of that
            // name are dropped.
            args.putString(name, uri.getQueryParameter(name));
        }
        return args;
    }

    @Override
    public String toString() {
        return "FlowAction" + path + targets;
    }
}
