/*
 * Turns map links and free coordinate text into positions, place names or ordered route stops.
 * fromUrl, extractPlaceName and extractRouteStops each split the link with UrlPartsParser, then
 * recurse into the "continue" parameter of a consent host. Each then tries the shared regexes in a
 * fixed order of precedence. parseCoordText, parseLatLngText, dmsMatchToLatLng and
 * routePairToLatLng turn matches into coordinates, which are checked with LatLng.isValid before
 * being returned; share codes go to ShareLinkParser instead. All members are static, and the
 * regexes and key lists are shared constants.
 */
package app.geo;


import share.ShareLinkParser;
import web.UrlPartsParser;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

/**
 * Offline parsing of map links and coordinate text: coordinates, place names and route stops.
 */
public abstract class MapUrlParser {

    // ---- offline parsing -----------------------------------------------------------------

    public static final Regex URL_PATTERN = new Regex("(?:https?|om|ge0)://[^\\s<>\"']+");
    /**
     * Matches a geo: URI: group 1 is the latitude, group 2 the longitude, an optional third number
     * and ";" parameters are skipped, and group 3 is the text after "?" up to whitespace.
     */
    public static final Regex GEO_PATTERN = new Regex("geo:(-?\\d+(?:\\.\\d+)?),(-?\\d+(?:\\.\\d+)?)(?:,[\\d.]+)?(?:;[^\\s?]*)?(?:\\?(\\S*))?");
    /**
     * Anchored at the start only, so text after the pair is ignored. Integers are accepted, the
     * separator may be a comma or a tilde, and an optional "loc:" prefix is skipped; for example
     * "loc: 48.8 ~ 2.3" gives groups "48.8" and "2.3".
     */
    public static final Regex LOC_PATTERN = new Regex("^\\s*(?:loc:)?\\s*(-?\\d{1,3}(?:\\.\\d+)?)\\s*[,~]\\s*(-?\\d{1,3}(?:\\.\\d+)?)");
    // two bare decimals
    public static final Regex COORD_PATTERN = new Regex("(?<![\\d.])(-?\\d{1,2}\\.\\d{3,})\\s*(?:,\\s*|\\s+)(-?\\d{1,3}\\.\\d{3,})(?![\\d.])");
    /**
     * Groups 1–4 are latitude degrees, minutes, optional seconds and N/S; groups 5–8 are the same
     * for longitude with E/W. Both straight and typographic minute and second marks are accepted.
     */
    public static final Regex DMS_PATTERN = new Regex("(\\d{1,2})°\\s*(\\d{1,2})['′]\\s*(?:(\\d{1,2}(?:\\.\\d+)?)[\"″])?\\s*([NS])[\\s,]*(\\d{1,3})°\\s*(\\d{1,2})['′]\\s*(?:(\\d{1,2}(?:\\.\\d+)?)[\"″])?\\s*([EW])");
    /**
     * Latitude follows !3d and longitude follows !4d, which is why callers read groups 1 and 2 in
     * that order.
     */
    public static final Regex DATA_3D4D_PATTERN = new Regex("!3d(-?\\d+\\.\\d+)!4d(-?\\d+\\.\\d+)");
    /**
     * Here longitude comes first (!1d) and latitude second (!2d), so callers pass group 2 as the
     * latitude.
     */
    public static final Regex DATA_1D2D_PATTERN = new Regex("!1d(-?\\d+\\.\\d+)!2d(-?\\d+\\.\\d+)");
    /**
     * Only numbers with a fractional part match, and anything after the second number, such as a
     * zoom, is ignored.
     */
    public static final Regex AT_PATTERN = new Regex("/@(-?\\d+\\.\\d+),(-?\\d+\\.\\d+)");
    // "zoom/lat/lon" fragment, optionally prefixed with "map="
    public static final Regex ZOOM_PATTERN = new Regex("(?:map=)?\\d+(?:\\.\\d+)?/(-?\\d+\\.\\d+)/(-?\\d+\\.\\d+)");
    // query params that may carry a geo query or coordinates
    public static final List QUERY_KEYS = CollectionsKt.listOf(new String[]{"q", "query", "destination", "daddr", "ll", "sll", "center", "pin", "coordinate", "cp", "loc"});
    // split lat/lon param names
    public static final List LAT_LON_KEYS = CollectionsKt.listOf(new Pair[]{new Pair("mlat", "mlon"), new Pair("lat", "lon"), new Pair("lat", "lng"), new Pair("latitude", "longitude")});
    // hosts whose last path segment is a share code
    public static final Set SHORT_HOSTS = SetsKt.setOf(new String[]{"omaps.app", "ge0.me", "comaps.at"});
    // either coordinate pair of a route's data block
    public static final Regex COORD_PAIR_PATTERN = new Regex("!1d(-?\\d+\\.\\d+)!2d(-?\\d+\\.\\d+)|!3d(-?\\d+\\.\\d+)!4d(-?\\d+\\.\\d+)");

    /** Latitude and longitude text -> valid LatLng, else null. */
    public static LatLng toLatLng(String lat, String lon) {
        // Both strings must parse as doubles. If either fails, or the pair fails isValid, the
        // result is null, so callers can chain attempts with a null check; for example ("48.85",
        // "abc") gives null.
        Double latValue = StringsKt.toDoubleOrNull(lat);
        if (latValue != null) {
            double latitude = latValue;
            Double lonValue = StringsKt.toDoubleOrNull(lon);
            if (lonValue != null) {
                double longitude = lonValue;
                LatLng latLng = new LatLng(latitude, longitude);
                return !latLng.isValid() ? null : latLng;
            }
        }
        return null;
    }

    /** Coordinates encoded in a map link, or null. */
    public static LatLng fromUrl(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        ParsedUrl parts = UrlPartsParser.from(url);
        if (parts == null) {
            return null;
        }
        String host = StringsKt.removePrefix(parts.host.toLowerCase(Locale.ROOT), "www.");
        // A consent page wraps the real link in its "continue" parameter, so the method recurses
        // on that link. Without that parameter there is nothing to read and null is returned.
        if (StringsKt.startsWith(host, "consent.", false)) {
            String continueUrl = (String) parts.query.get("continue");
            if (continueUrl != null) {
                return fromUrl(continueUrl);
            }
            return null;
        }
        String scheme = parts.scheme;
        boolean isOmScheme = Intrinsics.areEqual(scheme, "om");
        ArrayList segments = parts.segments;
        if (isOmScheme || Intrinsics.areEqual(scheme, "ge0")) {
            return ShareLinkParser.parse(parts.host);
        }
        // Short-link hosts carry the code as the first path segment; an empty path gives null.
        if (SHORT_HOSTS.contains(host)) {
            String shareCode = (String) CollectionsKt.firstOrNull(segments);
            if (shareCode != null) {
                return ShareLinkParser.parse(shareCode);
            }
            return null;
        }
        // The link is decoded once, with '+' kept literal, so that percent-escaped data blocks and
        // "/@" positions can be matched.
        String decodedUrl = decodeUrl(url);
        Object segment;
        // For directions links, the first !1d!2d pair (the start point) wins. Next comes the last
        // route segment read as coordinate text, then the first !3d!4d pair; no other source is
        // tried for these links.
        if (StringsKt.contains(parts.path, "/dir/", false)) {
            MatchResult startMatch = SequencesKt.firstOrNull(DATA_1D2D_PATTERN.findAll(decodedUrl, 0));
            if (startMatch != null) {
                LatLng latLng = toLatLng((String) startMatch.getGroupValues().get(2), (String) startMatch.getGroupValues().get(1));
                if (latLng != null) {
                    return latLng;
                }
            }
            // Walks segments from the end, skipping "@..." camera parts, the "dir" and "data"
            // markers and "data=..." blocks. For example, /maps/dir/Paris/48.1,2.2/@48,2,10z
            // yields the segment "48.1,2.2", which parses to (48.1, 2.2).
            ListIterator listIterator = segments.listIterator(segments.size());
            while (true) {
                if (!listIterator.hasPrevious()) {
                    segment = null;
                    break;
                }
                segment = listIterator.previous();
                String candidate = (String) segment;
                if (!StringsKt.startsWith(candidate, "@", false) && !candidate.equals("dir") && !candidate.equals("data") && !StringsKt.startsWith(candidate, "data=", false)) {
                    break;
                }
            }
            String lastStop = (String) segment;
            if (lastStop != null) {
                LatLng stopCoords = parseCoordText(lastStop);
                if (stopCoords != null) {
                    return stopCoords;
                }
            }
            MatchResult placeMatch = SequencesKt.firstOrNull(DATA_3D4D_PATTERN.findAll(decodedUrl, 0));
            if (placeMatch != null) {
                return toLatLng((String) placeMatch.getGroupValues().get(1), (String) placeMatch.getGroupValues().get(2));
            }
            return null;
        }
        // For other links the order is: first !3d!4d pair, last path segment that reads as strict
        // decimals or DMS, QUERY_KEYS values in list order, split lat/lon parameters, a
        // zoom/lat/lon fragment, then "/@lat,lon".
        MatchResult placeMatch = SequencesKt.firstOrNull(DATA_3D4D_PATTERN.findAll(decodedUrl, 0));
        if (placeMatch != null) {
            LatLng placeCoords = toLatLng((String) placeMatch.getGroupValues().get(1), (String) placeMatch.getGroupValues().get(2));
            if (placeCoords != null) {
                return placeCoords;
            }
        }
        // Searches from the end for a segment that parseLatLngText accepts; that segment is parsed
        // again below to produce the result.
        ListIterator listIterator2 = segments.listIterator(segments.size());
        while (true) {
            if (!listIterator2.hasPrevious()) {
                segment = null;
                break;
            }
            segment = listIterator2.previous();
            String candidate = (String) segment;
            if (!StringsKt.startsWith(candidate, "@", false) && parseLatLngText(candidate) != null) {
                break;
            }
        }
        String coordSegment = (String) segment;
        if (coordSegment != null) {
            return parseLatLngText(coordSegment);
        }
        // Each value goes through parseCoordText, which only reads a leading "lat,lon" or
        // "loc:lat,lon". A value such as "Eiffel Tower" is skipped and the next key is tried.
        for (String key : (List<String>) QUERY_KEYS) {
            String value = (String) parts.query.get(key);
            if (value != null) {
                LatLng queryCoords = parseCoordText(value);
                if (queryCoords != null) {
                    return queryCoords;
                }
            }
        }
        // A pair counts only when both parameters are present and valid. For example,
        // mlat=48.8&mlon=2.3 gives (48.8, 2.3) before lat/lon is consulted.
        for (Pair keyPair : (List<Pair>) LAT_LON_KEYS) {
            String latKey = (String) keyPair.getFirst();
            String lonKey = (String) keyPair.getSecond();
            String latValue = (String) parts.query.get(latKey);
            String lonValue;
            if (latValue != null && (lonValue = (String) parts.query.get(lonKey)) != null) {
                LatLng paramCoords = toLatLng(latValue, lonValue);
                if (paramCoords != null) {
                    return paramCoords;
                }
            }
        }
        // For a fragment such as "map=15/48.85/2.35", the leading zoom is dropped and groups 1 and
        // 2 give the latitude and longitude.
        String fragment = parts.fragment;
        LatLng latLng4 = null;
        if (fragment != null) {
            MatchResult zoomMatch = ZOOM_PATTERN.find(fragment, 0);
            if (zoomMatch != null) {
                latLng4 = toLatLng((String) zoomMatch.getGroupValues().get(1), (String) zoomMatch.getGroupValues().get(2));
            }
            if (latLng4 != null) {
                return latLng4;
            }
        }
        MatchResult atMatch = AT_PATTERN.find(decodedUrl, 0);
        if (atMatch != null && (latLng4 = toLatLng((String) atMatch.getGroupValues().get(1), (String) atMatch.getGroupValues().get(2))) != null) {
            return latLng4;
        }
        return null;
    }

    /** URL-decode with '+' kept literal; the input itself if decoding fails. */
    public static String decodeUrl(String s) {
        Object decoded;
        Intrinsics.checkNotNullParameter(s, "s");
        try {
            // '+' is escaped to "%2B" first, because URLDecoder would otherwise turn it into a
            // space. A malformed escape such as "%zz" makes decode throw, and the method then
            // returns the input unchanged; "a+b%20c" gives "a+b c".
            decoded = URLDecoder.decode(StringsKt.replace(s, "+", "%2B", false), "UTF-8");
        } catch (Throwable th) {
            decoded = ResultKt.createFailure(th);
        }
        return (String) (decoded instanceof Result.Failure ? s : decoded);
    }

    /**
     * Converts both halves of a DMS_PATTERN match with S and W as the negative hemispheres, and
     * returns null when isValid rejects the pair.
     */
    public static LatLng dmsMatchToLatLng(MatchResult match) {
        List<String> groupValues = match.getGroupValues();
        LatLng latLng = new LatLng(dmsToDegrees((String) groupValues.get(1), (String) groupValues.get(2), (String) groupValues.get(3), (String) groupValues.get(4), "S"), dmsToDegrees((String) groupValues.get(5), (String) groupValues.get(6), (String) groupValues.get(7), (String) groupValues.get(8), "W"));
        if (latLng.isValid()) {
            return latLng;
        }
        return null;
    }

    /**
     * Adds degrees, minutes/60 and seconds/3600; absent seconds arrive as an empty group and count
     * as 0. For example, "48","51","30","N" gives 48 + 0.85 + 0.008333 = 48.858333, and "S" gives
     * −48.858333.
     */
    public static final double dmsToDegrees(String deg, String min, String sec, String hemisphere, String negativeHemisphere) {
        double degrees = Double.parseDouble(deg) + (Double.parseDouble(min) / 60.0d);
        Double seconds = StringsKt.toDoubleOrNull(sec);
        double degrees2 = degrees + ((seconds != null ? seconds.doubleValue() : 0.0d) / 3600.0d);
        if (Intrinsics.areEqual(hemisphere, negativeHemisphere)) {
            return -degrees2;
        }
        return degrees2;
    }

    /** Human place name behind a Google Maps URL (segment after /place/ or /search/, or q/query/address param). */
    public static String extractPlaceName(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        ParsedUrl parts = UrlPartsParser.from(url);
        if (parts == null) {
            return null;
        }
        String host = StringsKt.removePrefix(parts.host.toLowerCase(Locale.ROOT), "www.");
        if (StringsKt.startsWith(host, "consent.", false)) {
            String continueUrl = (String) parts.query.get("continue");
            if (continueUrl != null) {
                return extractPlaceName(continueUrl);
            }
            return null;
        }
        ArrayList segments = parts.segments;
        // Only Google hosts yield a name from the path: the segment after the first "place" or
        // "search", unless it is an "@" part or begins with coordinates. So
        // /maps/place/Louvre/@48.86,2.33 gives "Louvre".
        if (StringsKt.contains(host, "google.", false) || StringsKt.startsWith(host, "maps.google", false)) {
            Iterator it = segments.iterator();
            int i = 0;
            while (true) {
                if (it.hasNext()) {
                    Object next = it.next();
                    if (Intrinsics.areEqual((String) next, "place") || Intrinsics.areEqual((String) next, "search")) {
                        break;
                    }
                    i++;
                } else {
                    i = -1;
                    break;
                }
            }
            String name;
            if (i >= 0 && (name = (String) CollectionsKt.getOrNull(segments, i + 1)) != null) {
                if (!StringsKt.startsWith(name, "@", false) && parseCoordText(name) == null) {
                    return name;
                }
            }
        }
        // Falls back to the query for any host, in the order q, query, address, daddr,
        // destination. The first value that is non-blank and does not begin with coordinates is
        // returned as stored in parts.query.
        Iterator it2 = CollectionsKt.listOf(new String[]{"q", "query", "address", "daddr", "destination"}).iterator();
        while (it2.hasNext()) {
            String value = (String) parts.query.get((String) it2.next());
            if (value != null && !StringsKt.isBlank(value) && parseCoordText(value) == null) {
                return value;
            }
        }
        return null;
    }

    /** Bare "lat,lon" / "loc:lat,lon" text -> LatLng, else null. */
    public static LatLng parseCoordText(String text) {
        // Only text that starts with the pair matches: "near 48.8,2.3" gives null, while "48.8,2.3
        // Paris" gives (48.8, 2.3).
        MatchResult find = LOC_PATTERN.find(text, 0);
        if (find != null) {
            return toLatLng((String) find.getGroupValues().get(1), (String) find.getGroupValues().get(2));
        }
        return null;
    }

    /**
     * Ordered stops of a Google Maps directions link (.../dir/a/b/...): each stop's text, or its
     * coordinates when the stop itself is written as coordinates.
     *
     * Named stops take coordinates from the link's !1d!2d / !3d!4d pairs: by position when there is
     * one pair per stop, in order when there is one pair per named stop, otherwise none.
     */
    public static List extractRouteStops(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        ParsedUrl parts = UrlPartsParser.from(url);
        if (parts == null) {
            return null;
        }
        String host = StringsKt.removePrefix(parts.host.toLowerCase(Locale.ROOT), "www.");
        if (StringsKt.startsWith(host, "consent.", false)) {
            String continueUrl = (String) parts.query.get("continue");
            if (continueUrl != null) {
                return extractRouteStops(continueUrl);
            }
            return null;
        }
        if (!StringsKt.contains(host, "google.", false) && !StringsKt.startsWith(host, "maps.google", false)) {
            return null;
        }
        String path = parts.path;
        // Splitting keeps empty pieces, so a doubled slash produces an empty stop. Only the first
        // "dir" element marks where the stops begin.
        List split = StringsKt.split(path, new char[]{'/'}, false, 0);
        int indexOf = split.indexOf("dir");
        if (indexOf < 0) {
            return null;
        }
        Iterable drop = CollectionsKt.drop(split, indexOf + 1);
        ArrayList stopParts = new ArrayList();
        for (Object obj : drop) {
            String part = (String) obj;
            // the stops end where the camera position or the data block begins
            if (StringsKt.startsWith(part, "@", false) || StringsKt.startsWith(part, "data=", false)) {
                break;
            }
            stopParts.add(obj);
        }
        List mutableList = stopParts;
        // A trailing slash leaves one empty last piece, which is dropped so it is not read as a
        // stop; empty pieces elsewhere stay.
        if (StringsKt.endsWith(path, "/", false)) {
            Intrinsics.checkNotNullParameter(mutableList, "<this>");
            boolean isEmpty = mutableList.isEmpty();
            Object last = null;
            if (!isEmpty) {
                last = mutableList.get(mutableList.size() - 1);
            }
            String lastPart = (String) last;
            if (Intrinsics.areEqual(lastPart, "")) {
                mutableList = CollectionsKt.dropLast(mutableList, 1);
            }
        }
        ArrayList texts = new ArrayList(CollectionsKt.collectionSizeOrDefault(mutableList, 10));
        Iterator it = mutableList.iterator();
        while (it.hasNext()) {
            // '+' becomes a space before decoding, because decodeUrl keeps '+' literal; a plus
            // written as %2B therefore survives as '+'. The result is then trimmed.
            texts.add(StringsKt.trim(decodeUrl(StringsKt.replace((String) it.next(), '+', ' ', false))).toString());
        }
        if (texts.size() < 2) {
            return null;
        }
        // Collects every valid coordinate pair in the whole decoded link, in order of appearance.
        List coords = SequencesKt.toList(SequencesKt.mapNotNull(COORD_PAIR_PATTERN.findAll(decodeUrl(url), 0), MapUrlParser::routePairToLatLng));
        IntRange indices = CollectionsKt.getIndices(texts);
        ArrayList namedIndices = new ArrayList();
        Iterator<Integer> indexIterator = indices.iterator();
        while (indexIterator.hasNext()) {
            Object next = indexIterator.next();
            int index = ((Number) next).intValue();
            // Named stops are the non-empty texts that are not coordinates themselves; only these
            // take coordinates from the pairs.
            if (((CharSequence) texts.get(index)).length() > 0 && parseLatLngText((String) texts.get(index)) == null) {
                namedIndices.add(next);
            }
        }
        Map map;
        // Example: for the stops Paris, "48.85,2.35", Lyon the named indices are 0 and 2. With
        // three pairs, Paris takes pair 0 and Lyon pair 2; with two pairs they take pairs 0 and 1;
        // with any other count neither gets coordinates.
        if (coords.size() == texts.size()) {
            int capacity;
            map = new LinkedHashMap((capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(namedIndices, 10))) < 16 ? 16 : capacity);
            for (Object index : namedIndices) {
                map.put(index, (LatLng) coords.get(((Number) index).intValue()));
            }
        } else if (coords.size() == namedIndices.size()) {
            map = MapsKt.toMap(CollectionsKt.zip(namedIndices, coords));
        } else {
            map = MapsKt.emptyMap();
        }
        ArrayList stops = new ArrayList(CollectionsKt.collectionSizeOrDefault(texts, 10));
        Iterator it2 = texts.iterator();
        int i = 0;
        while (it2.hasNext()) {
            Object next = it2.next();
            int nextIndex = i + 1;
            if (i < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            String text = (String) next;
            // An empty text gives a stop with both parts null, and coordinate text gives a stop
            // with only coordinates. A named stop keeps its text plus any assigned coordinates.
            stops.add(text.length() == 0 ? new RouteStop(null, null) : parseLatLngText(text) != null ? new RouteStop(null, parseLatLngText(text)) : new RouteStop(text, (LatLng) map.get(Integer.valueOf(i))));
            i = nextIndex;
        }
        return stops;
    }

    /** One coordinate pair of a route's data block: !1d!2d holds longitude first, !3d!4d latitude first. */
    static LatLng routePairToLatLng(MatchResult match) {
        List<String> groups = match.getGroupValues();
        // Kotlin reports an unmatched group as an empty string, so a non-empty group 1 means the
        // !1d!2d alternative matched.
        return groups.get(1).length() > 0 ? toLatLng(groups.get(2), groups.get(1)) : toLatLng(groups.get(3), groups.get(4));
    }

    /** Strict bare-decimal "lat, lon" text (no loc: prefix) or degrees/minutes/seconds text -> LatLng, else null. */
    public static LatLng parseLatLngText(String text) {
        MatchResult decimalMatch;
        // The decimal form is anchored at both ends and needs a fraction on each number, so "48.8,
        // 2.3" matches but "48,2" does not. DMS_PATTERN is then searched anywhere in the text.
        Pattern compile = Pattern.compile("^\\s*(-?\\d{1,3}\\.\\d+)\\s*,\\s*(-?\\d{1,3}\\.\\d+)\\s*$");
        Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
        Intrinsics.checkNotNullParameter(text, "input");
        Matcher matcher = compile.matcher(text);
        Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
        if (!matcher.find(0)) {
            decimalMatch = null;
        } else {
            decimalMatch = new Regex(compile).find(text, 0);
        }
        if (decimalMatch != null) {
            return toLatLng((String) decimalMatch.getGroupValues().get(1), (String) decimalMatch.getGroupValues().get(2));
        }
        MatchResult find = DMS_PATTERN.find(text, 0);
        if (find != null) {
            return dmsMatchToLatLng(find);
        }
        return null;
    }

    /** x-www-form-urlencoded query string -> lower-case key -> decoded value (split at the first '=': value may hold '='). */
    public static Map parseQuery(String q) {
        Intrinsics.checkNotNullParameter(q, "q");
        // Parts without '=' or with an empty name are dropped, and names are lower-cased. Values
        // are URL-decoded, so '+' becomes a space, unlike in decodeUrl; a malformed escape keeps
        // the raw value. For repeated names the later value wins, so "Q=a&q=b" gives {q=b}.
        Iterable split = StringsKt.split(q, new char[]{'&'}, false, 0);
        ArrayList pairs = new ArrayList();
        Iterator it = split.iterator();
        while (it.hasNext()) {
            String param = (String) it.next();
            int indexOf = param.indexOf('=');
            Pair pair = null;
            if (indexOf > 0) {
                String rawValue = param.substring(indexOf + 1);
                Intrinsics.checkNotNullExpressionValue(rawValue, "substring(...)");
                String rawKey = param.substring(0, indexOf);
                Intrinsics.checkNotNullExpressionValue(rawKey, "substring(...)");
                String lowerCase = rawKey.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                Object value;
                try {
                    value = URLDecoder.decode(rawValue, "UTF-8");
                } catch (Throwable th) {
                    value = ResultKt.createFailure(th);
                }
                if (value instanceof Result.Failure) {
                    value = rawValue;
                }
                pair = new Pair(lowerCase, value);
            }
            if (pair != null) {
                pairs.add(pair);
            }
        }
        return MapsKt.toMap(pairs);
    }
}
