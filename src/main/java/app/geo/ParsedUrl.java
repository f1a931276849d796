/*
 * Holds the parts of a URL as split by URL_PATTERN and, on construction, derives a list of
 * decoded, non-empty path segments. Host and path must be non-null; scheme, query and fragment are
 * stored as given.
 */
package app.geo;

import java.util.ArrayList;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ParsedUrl {
    /**
     * Groups: 1 is the scheme, 2 the host up to the first '/', '?' or '#', 3 the path, 4 the query
     * after '?', 5 the fragment after '#'.
     */
    public static final Regex URL_PATTERN = new Regex("^([a-zA-Z][a-zA-Z0-9+.-]*)://([^/?#]*)([^?#]*)(?:\\?([^#]*))?(?:#(.*))?$");
    public final String scheme;
    public final String host;
    public final String path;
    public final Map query;
    public final String fragment;
    public final ArrayList segments;

    public ParsedUrl(String scheme, String host, String path, Map query, String fragment) {
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(path, "path");
        this.scheme = scheme;
        this.host = host;
        this.path = path;
        this.query = query;
        this.fragment = fragment;

        // Split the path on '/', drop empty parts, then decode each part with '+' as a space.
        Iterable parts = StringsKt.split(path, new char[]{'/'}, false, 0);
        ArrayList nonEmptyParts = new ArrayList<>();
        for (Object part : parts) {
            if (((String) part).length() > 0) {
                nonEmptyParts.add(part);
            }
        }

        ArrayList decodedParts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(nonEmptyParts, 10));
        for (String part : (ArrayList<String>) nonEmptyParts) {
            // The path "/a+b//c" splits into "", "a+b", "", "c"; the empty parts are dropped, and
            // "a+b" reaches decodeUrl as "a b".
            decodedParts.add(MapUrlParser.decodeUrl(part.replace('+', ' ')));
        }
        this.segments = decodedParts;
    }
}
