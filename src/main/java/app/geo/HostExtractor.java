/*
 * Pulls the host name out of the first URL-like substring of free text, for the schemes http,
 * https, om and ge0, and returns a dash when there is none.
 */
package app.geo;

import java.util.Locale;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class HostExtractor {

    public static final Regex URL_PATTERN = new Regex("(?:https?|om|ge0)://([^/\\s?#:]+)");

    /** "https://www.example.com/path" → "www.example.com", lowercased;
     * "-" when no URL-like value is present. */
    @NotNull
    public static String extractHost(@Nullable String s) {
        String value;
        if (s != null) {
            // find scans from index 0 and returns only the first match, so later URLs in the same
            // text are ignored.
            MatchResult match = URL_PATTERN.find(s, 0);
            if (match == null || (value = match.getGroupValues().get(1)) == null) {
                value = null;
            } else {
                value = value.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(value, "toLowerCase(...)");
            }
            if (value != null) {
                return value;
            }
        }
        return "-";
    }
}
