/*
 * Splits a template on the bullet separator, fills the tokens of each part from a content item,
 * drops the parts that end up empty and joins the rest with the same separator. The static helpers
 * genre, rating, seasonAndEpisode and year read the item's vod, series or program fields, and they
 * can also be called on their own. A part that holds only literal text is kept as it is.
 */
package app.display.metadata;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a metadata template such as "{genre} • {parental_guidance_rating}" from a content item:
 * {genre} is its first genre, {parental_guidance_rating} its rating, {title} its title. Parts
 * whose token is empty are left out with their separator.
 */
public final class MetadataFormatter {
    private static final String SEPARATOR = " • ";

    private MetadataFormatter() {
    }

    public static String format(ContentData content, String template) {
        List<String> parts = new ArrayList<>();
        // split takes a regex, but the separator contains no regex metacharacters, so it matches
        // literally. A template without the separator yields a single part.
        for (String part : template.split(SEPARATOR)) {
            String value = part.trim();
            // Each token becomes its value or the empty string, never "null". Example: with genre
            // Drama and no rating, "{genre} • {parental_guidance_rating}" gives the parts "Drama"
            // and "", so the result is "Drama". With no season, "{season_and_episode} - {title}"
            // gives "- Title", which the dash step trims to "Title".
            value = value.replace("{genre}", nonNull(genre(content)))
                    .replace("{parental_guidance_rating}", nonNull(rating(content)))
                    .replace("{title}", nonNull(content.title))
                    .replace("{season_and_episode_accessibility}", seasonAndEpisode(content, "Season %d Episode %d"))
                    .replace("{season_and_episode}", seasonAndEpisode(content, "S%d E%d"))
                    .replace("{year}", nonNull(year(content)));
            // A dash left without a value on one side (no season and episode) goes with it.
            value = value.replaceAll("^-\\s*|\\s*-$", "").trim();
            // A part whose tokens all came out empty is dropped together with its separator. An
            // empty template therefore gives an empty result.
            if (!value.isEmpty()) {
                parts.add(value);
            }
        }
        return String.join(SEPARATOR, parts);
    }

    /** The first genre of the item's movie or series, or null. */
    public static String genre(ContentData content) {
        // A movie's genres win over a series' genres. When vod is set, its list is used even if
        // that list is null or empty, with no fallback to the series.
        List<String> genres = content.vod != null ? content.vod.genre_list
                : content.series != null ? content.series.genre_list : null;
        return genres == null || genres.isEmpty() ? null : genres.get(0);
    }

    /** The parental rating of the item's movie or series, or null. */
    public static String rating(ContentData content) {
        // Movies carry the rating in child_protection_rating and series in rating. As with genre,
        // a set vod decides even when its rating is null.
        return content.vod != null ? content.vod.child_protection_rating : content.series != null ? content.series.rating : null;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /** The season and episode of a program in the given pattern (two numbers), or "" when unknown. */
    public static String seasonAndEpisode(ContentData content, String pattern) {
        // Only a program carries season and episode, so movie and series items give the empty
        // string.
        com.symerex.client.rest.data.ProgramData program = content.program;
        if (program == null || program.season_number == null || program.episode_number == null) {
            return "";
        }
        // Locale.US keeps the digits ASCII whatever the device locale is. For example, season 2,
        // episode 5 gives "S2 E5" or "Season 2 Episode 5".
        return String.format(java.util.Locale.US, pattern, program.season_number, program.episode_number);
    }

    /** The year a movie came out, or null. */
    public static String year(ContentData content) {
        // A movie's year wins, then the program's year; series-only items give null.
        return content.vod != null ? content.vod.year : content.program != null ? content.program.year : null;
    }
}
