/*
 * Maps a metadata token and an item to display text with one switch. Plain fields are read
 * directly; genre, rating and season-and-episode go through MetadataFormatter; times are formatted
 * from the item's program or recording. Every miss collapses to an empty string.
 */
package com.symerex.client.connect.core.util.metadata;

import com.symerex.client.connect.core.datasources.ContentData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.display.metadata.MetadataFormatter;

/**
 * The metadata tokens of content as display text: "title", "genre", "parental_guidance_rating",
 * "upcoming_time" (the start time of the item's program, such as "8:00 PM") and
 * "recording_expiration_time" ("Expires" and the date its recording is deleted); an unknown token
 * or a missing value gives an empty text.
 */
public final class TokenTranslationMaps {
    private TokenTranslationMaps() {
    }

    public static String resolve(String token, Object data) {
        // Data that is not ContentData, null included, or a null token gives an empty text before
        // any lookup.
        if (!(data instanceof ContentData) || token == null) {
            return "";
        }
        ContentData content = (ContentData) data;
        String value;
        switch (token) {
            case "title":
                value = content.title;
                break;
            case "genre":
                value = MetadataFormatter.genre(content);
                break;
            case "parental_guidance_rating":
                value = MetadataFormatter.rating(content);
                break;
            case "upcoming_time":
                // The start time is in seconds, so it is scaled by 1000 for Date, and zero or less
                // counts as missing. The pattern h:mm a with Locale.US, in the default time zone,
                // prints 20:05 as 8:05 PM whatever the device language.
                value = content.program == null || content.program.start_time <= 0 ? null
                        : new SimpleDateFormat("h:mm a", Locale.US).format(new Date(content.program.start_time * 1000));
                break;
            case "season_num":
                value = content.program == null || content.program.season_number == null ? null : String.valueOf(content.program.season_number);
                break;
            case "episode_num":
                value = content.program == null || content.program.episode_number == null ? null : String.valueOf(content.program.episode_number);
                break;
            case "season_and_episode":
                value = MetadataFormatter.seasonAndEpisode(content, "S%d E%d");
                break;
            case "recording_expiration_time":
                // The expiry is also in seconds and is missing when zero or less. It is formatted
                // by DateFormats and passed under the key {EXPIRATION_DATE} to the dictionary's
                // expiration text.
                value = content.recording == null || content.recording.expiry_time <= 0 ? null
                        : app.util.dictionary.ClientDictionary.getInstance().getFormatted(com.amarillo.tv.platform.R.string.expiration_date_text,
                        com.symerex.client.connect.core.util.ImmutableMap.of("{EXPIRATION_DATE}", app.util.DateFormats.formatDate(new Date(content.recording.expiry_time * 1000))));
                break;
            default:
                value = null;
        }
        return value == null ? "" : value;
    }
}
