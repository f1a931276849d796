package web;

import app.geo.MapUrlParser;
import app.geo.ParsedUrl;

import java.util.List;
import java.util.Locale;

import kotlin.text.MatchResult;

/** Splits a URL into the parts that {@link ParsedUrl} holds. */
public final class UrlPartsParser {
    private UrlPartsParser() {
    }

    /**
     * Scheme (lowercased), host (its case kept: an om:// host is a case-sensitive share code),
     * path, query parameters (never null) and fragment; null for text that is no URL, such as a
     * geo: URI.
     */
    public static ParsedUrl from(String url) {
        MatchResult match = ParsedUrl.URL_PATTERN.find(url.trim(), 0);
        if (match == null) {
            return null;
        }
        List<String> groups = match.getGroupValues();
        String fragment = groups.get(5);
        return new ParsedUrl(groups.get(1).toLowerCase(Locale.ROOT), groups.get(2), groups.get(3),
                MapUrlParser.parseQuery(groups.get(4)), fragment.isEmpty() ? null : fragment);
    }
}
