package app.geo;

import C1.A_2;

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

/**
 * Offline parsing of map links and coordinate text: coordinates, place names and route stops.
 */
public abstract class MapUrlParser {

    // ---- offline parsing -----------------------------------------------------------------

    public static final P1.l_2 URL_PATTERN = new P1.l_2("(?:https?|om|ge0)://[^\\s<>\"']+", 0);
    /**
     * Groups 1 and 2 are latitude and longitude. An optional altitude and ";..." parameters are
     * skipped. Any "?..." query lands in group 3.
     */
    public static final P1.l_2 GEO_PATTERN = new P1.l_2("geo:(-?\\d+(?:\\.\\d+)?),(-?\\d+(?:\\.\\d+)?)(?:,[\\d.]+)?(?:;[^\\s?]*)?(?:\\?(\\S*))?");
    /**
     * Anchored at the start only, so trailing text is allowed. Both ',' and '~' separate the pair,
     * e.g. "loc: 48.85~2.29". Range is checked later by toLatLng.
     */
    public static final P1.l_2 LOC_PATTERN = new P1.l_2("^\\s*(?:loc:)?\\s*(-?\\d{1,3}(?:\\.\\d+)?)\\s*[,~]\\s*(-?\\d{1,3}(?:\\.\\d+)?)");
    // two bare decimals
    public static final P1.l_2 COORD_PATTERN = new P1.l_2("(?<![\\d.])(-?\\d{1,2}\\.\\d{3,})\\s*(?:,\\s*|\\s+)(-?\\d{1,3}\\.\\d{3,})(?![\\d.])");
    /**
     * Seconds are optional, and both ASCII quotes and prime marks are accepted. Groups 1 to 4 are
     * the latitude part and groups 5 to 8 the longitude part.
     */
    public static final P1.l_2 DMS_PATTERN = new P1.l_2("(\\d{1,2})°\\s*(\\d{1,2})['′]\\s*(?:(\\d{1,2}(?:\\.\\d+)?)[\"″])?\\s*([NS])[\\s,]*(\\d{1,3})°\\s*(\\d{1,2})['′]\\s*(?:(\\d{1,2}(?:\\.\\d+)?)[\"″])?\\s*([EW])");
    public static final P1.l_2 DATA_3D4D_PATTERN = new P1.l_2("!3d(-?\\d+\\.\\d+)!4d(-?\\d+\\.\\d+)");
    /**
     * In this block the first number is read as longitude and the second as latitude, so callers
     * swap the groups.
     */
    public static final P1.l_2 DATA_1D2D_PATTERN = new P1.l_2("!1d(-?\\d+\\.\\d+)!2d(-?\\d+\\.\\d+)");
    public static final P1.l_2 AT_PATTERN = new P1.l_2("/@(-?\\d+\\.\\d+),(-?\\d+\\.\\d+)");
    // "zoom/lat/lon" fragment, optionally prefixed with "map="
    public static final P1.l_2 ZOOM_PATTERN = new P1.l_2("(?:map=)?\\d+(?:\\.\\d+)?/(-?\\d+\\.\\d+)/(-?\\d+\\.\\d+)");
    // query params that may carry a geo query or coordinates
    public static final List QUERY_KEYS = C1.n_2.s(new String[]{"q", "query", "destination", "daddr", "ll", "sll", "center", "pin", "coordinate", "cp", "loc"});
    // split lat/lon param names
    public static final List LAT_LON_KEYS = C1.n_2.s(new B1.g[]{new B1.g("mlat", "mlon"), new B1.g("lat", "lon"), new B1.g("lat", "lng"), new B1.g("latitude", "longitude")});
    // hosts whose last path segment is a share code
    public static final Set SHORT_HOSTS = z2.c.C(new String[]{"omaps.app", "ge0.me", "comaps.at"});
    // either coordinate pair of a route's data block
    public static final P1.l_2 COORD_PAIR_PATTERN = new P1.l_2("!1d(-?\\d+\\.\\d+)!2d(-?\\d+\\.\\d+)|!3d(-?\\d+\\.\\d+)!4d(-?\\d+\\.\\d+)");

    /** Latitude and longitude text -> valid LatLng, else null. */
    public static LatLng toLatLng(String lat, String lon) {
        Double latValue = W1.p_2.t(lat);
        if (latValue != null) {
            double latitude = latValue;
            Double lonValue = W1.p_2.t(lon);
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
        P1.h_2.e(url, "url");
        UrlParts parts = UrlPartsParser.from(url);
        if (parts == null) {
            return null;
        }
        String host = W1.j_2.P(parts.host.toLowerCase(Locale.ROOT), "www.");
        // Consent pages carry the real link in "continue". The method recurses on it, and without
        // that parameter there is nothing to read.
        if (W1.r_2.C(host, "consent.", false)) {
            String continueUrl = (String) parts.query.get("continue");
            if (continueUrl != null) {
                return fromUrl(continueUrl);
            }
            return null;
        }
        String scheme = parts.scheme;
        boolean isOmScheme = P1.h_2.a(scheme, "om");
        ArrayList segments = parts.segments;
        if (isOmScheme || P1.h_2.a(scheme, "ge0")) {
            return ShareLinkParser.parse(parts.host);
        }
        // A short host with no path segment returns null without trying any other strategy.
        if (SHORT_HOSTS.contains(host)) {
            String shareCode = (String) C1.m_2.D(segments);
            if (shareCode != null) {
                return ShareLinkParser.parse(shareCode);
            }
            return null;
        }
        // Decoded once so the data-block and "/@" searches also see percent-encoded '!' and '@'.
        String decodedUrl = decodeUrl(url);
        Object segment;
        // Directions links are tried in a fixed order: the first !1d!2d pair, then the last real
        // stop, then a !3d!4d place pair.
        if (W1.j_2.E(parts.path, "/dir/")) {
            W1.e_2 startMatch = (W1.e_2) V1.k_2.D(P1.l_2.b(DATA_1D2D_PATTERN, decodedUrl));
            if (startMatch != null) {
                // The groups are swapped because !1d holds longitude and !2d latitude.
                LatLng latLng = toLatLng((String) ((W1.d_2) startMatch.a()).get(2), (String) ((W1.d_2) startMatch.a()).get(1));
                if (latLng != null) {
                    return latLng;
                }
            }
            // Walks back past the camera "@..." segment, the "dir" and "data" keywords and the
            // "data=" block to reach the last stop.
            ListIterator listIterator = segments.listIterator(segments.size());
            while (true) {
                if (!listIterator.hasPrevious()) {
                    segment = null;
                    break;
                }
                segment = listIterator.previous();
                String candidate = (String) segment;
                if (!W1.r_2.C(candidate, "@", false) && !candidate.equals("dir") && !candidate.equals("data") && !W1.r_2.C(candidate, "data=", false)) {
                    break;
                }
            }
            String lastStop = (String) segment;
            if (lastStop != null) {
                // parseCoordText, not parseLatLngText, so a "loc:" prefix and '~' are accepted
                // here.
                LatLng stopCoords = parseCoordText(lastStop);
                if (stopCoords != null) {
                    return stopCoords;
                }
            }
            W1.e_2 placeMatch = (W1.e_2) V1.k_2.D(P1.l_2.b(DATA_3D4D_PATTERN, decodedUrl));
            if (placeMatch != null) {
                return toLatLng((String) ((W1.d_2) placeMatch.a()).get(1), (String) ((W1.d_2) placeMatch.a()).get(2));
            }
            return null;
        }
        // On non-directions links the place pair beats path, query and fragment coordinates. The
        // camera "/@" centre is tried last.
        W1.e_2 placeMatch = (W1.e_2) V1.k_2.D(P1.l_2.b(DATA_3D4D_PATTERN, decodedUrl));
        if (placeMatch != null) {
            LatLng placeCoords = toLatLng((String) ((W1.d_2) placeMatch.a()).get(1), (String) ((W1.d_2) placeMatch.a()).get(2));
            if (placeCoords != null) {
                return placeCoords;
            }
        }
        // The newest path segment that parses as strict coordinate or degrees/minutes/seconds text
        // wins. "@" segments are skipped.
        ListIterator listIterator2 = segments.listIterator(segments.size());
        while (true) {
            if (!listIterator2.hasPrevious()) {
                segment = null;
                break;
            }
            segment = listIterator2.previous();
            String candidate = (String) segment;
            if (!W1.r_2.C(candidate, "@", false) && parseLatLngText(candidate) != null) {
                break;
            }
        }
        String coordSegment = (String) segment;
        if (coordSegment != null) {
            // Never null here, because the loop above stops only on a parseable segment.
            return parseLatLngText(coordSegment);
        }
        // Keys are tried in QUERY_KEYS order, and the first value that parses wins.
        for (String key : (List<String>) QUERY_KEYS) {
            String value = (String) parts.query.get(key);
            if (value != null) {
                LatLng queryCoords = parseCoordText(value);
                if (queryCoords != null) {
                    return queryCoords;
                }
            }
        }
        // Both names of a pair must be present. An invalid pair falls through to the next pair.
        for (B1.g keyPair : (List<B1.g>) LAT_LON_KEYS) {
            String latKey = (String) keyPair.b;
            String lonKey = (String) keyPair.c;
            String latValue = (String) parts.query.get(latKey);
            String lonValue;
            if (latValue != null && (lonValue = (String) parts.query.get(lonKey)) != null) {
                LatLng paramCoords = toLatLng(latValue, lonValue);
                if (paramCoords != null) {
                    return paramCoords;
                }
            }
        }
        String fragment = parts.fragment;
        LatLng latLng4 = null;
        if (fragment != null) {
            // Example: "map=15/48.85/2.29" gives (48.85, 2.29). The zoom is ignored.
            W1.e_2 zoomMatch = P1.l_2.a(ZOOM_PATTERN, fragment);
            if (zoomMatch != null) {
                latLng4 = toLatLng((String) ((W1.d_2) zoomMatch.a()).get(1), (String) ((W1.d_2) zoomMatch.a()).get(2));
            }
            if (latLng4 != null) {
                return latLng4;
            }
        }
        W1.e_2 atMatch = P1.l_2.a(AT_PATTERN, decodedUrl);
        if (atMatch != null && (latLng4 = toLatLng((String) ((W1.d_2) atMatch.a()).get(1), (String) ((W1.d_2) atMatch.a()).get(2))) != null) {
            return latLng4;
        }
        return null;
    }

    /** URL-decode with '+' kept literal; the input itself if decoding fails. */
    public static String decodeUrl(String s) {
        Object decoded;
        P1.h_2.e(s, "s");
        try {
            // '+' is escaped first so it stays '+' instead of becoming a space, e.g. "a+b%20c"
            // becomes "a+b c".
            decoded = URLDecoder.decode(W1.r_2.A(s, "+", "%2B"), "UTF-8");
        } catch (Throwable th) {
            decoded = B1.a_2.b(th);
        }
        // A failed decode returns the input unchanged.
        return (String) (decoded instanceof B1.h_2 ? s : decoded);
    }

    /**
     * 'S' negates the latitude and 'W' the longitude. An out-of-range result gives null.
     */
    public static LatLng dmsMatchToLatLng(W1.e_2 match) {
        List<String> groupValues = match.a();
        LatLng latLng = new LatLng(dmsToDegrees((String) groupValues.get(1), (String) groupValues.get(2), (String) groupValues.get(3), (String) groupValues.get(4), "S"), dmsToDegrees((String) groupValues.get(5), (String) groupValues.get(6), (String) groupValues.get(7), (String) groupValues.get(8), "W"));
        if (latLng.isValid()) {
            return latLng;
        }
        return null;
    }

    /**
     * Example: 48°51'30"N gives 48 + 51/60 + 30/3600 = 48.858333. With "S" as the hemisphere it
     * gives -48.858333.
     */
    public static final double dmsToDegrees(String deg, String min, String sec, String hemisphere, String negativeHemisphere) {
        double degrees = Double.parseDouble(deg) + (Double.parseDouble(min) / 60.0d);
        Double seconds = W1.p_2.t(sec);
        // The seconds group is optional, and a missing or unparseable value counts as 0.
        double degrees2 = degrees + ((seconds != null ? seconds.doubleValue() : 0.0d) / 3600.0d);
        if (P1.h_2.a(hemisphere, negativeHemisphere)) {
            return -degrees2;
        }
        return degrees2;
    }

    /** Human place name behind a Google Maps URL (segment after /place/ or /search/, or q/query/address param). */
    public static String extractPlaceName(String url) {
        P1.h_2.e(url, "url");
        UrlParts parts = UrlPartsParser.from(url);
        if (parts == null) {
            return null;
        }
        String host = W1.j_2.P(parts.host.toLowerCase(Locale.ROOT), "www.");
        if (W1.r_2.C(host, "consent.", false)) {
            String continueUrl = (String) parts.query.get("continue");
            if (continueUrl != null) {
                return extractPlaceName(continueUrl);
            }
            return null;
        }
        ArrayList segments = parts.segments;
        // Only Google hosts are read by path. Every host falls back to the query parameters below.
        if (W1.j_2.E(host, "google.") || W1.r_2.C(host, "maps.google", false)) {
            Iterator it = segments.iterator();
            int i = 0;
            while (true) {
                if (it.hasNext()) {
                    Object next = it.next();
                    if (P1.h_2.a((String) next, "place") || P1.h_2.a((String) next, "search")) {
                        break;
                    }
                    i++;
                } else {
                    i = -1;
                    break;
                }
            }
            String name;
            // The name is the segment right after the first "place" or "search". That keyword as
            // the last segment yields no name.
            if (i >= 0 && (name = (String) C1.m_2.E(i + 1, segments)) != null) {
                // Camera segments and coordinate text are not names.
                if (!W1.r_2.C(name, "@", false) && parseCoordText(name) == null) {
                    return name;
                }
            }
        }
        Iterator it2 = C1.n_2.s(new String[]{"q", "query", "address", "daddr", "destination"}).iterator();
        while (it2.hasNext()) {
            String value = (String) parts.query.get((String) it2.next());
            // Blank values and values that are themselves coordinates are skipped.
            if (value != null && !W1.j_2.L(value) && parseCoordText(value) == null) {
                return value;
            }
        }
        return null;
    }

    /** Bare "lat,lon" / "loc:lat,lon" text -> LatLng, else null. */
    public static LatLng parseCoordText(String text) {
        // "48.8,2.3 Paris" parses, because the pattern is not anchored at the end.
        W1.e_2 find = P1.l_2.a(LOC_PATTERN, text);
        if (find != null) {
            return toLatLng((String) ((W1.d_2) find.a()).get(1), (String) ((W1.d_2) find.a()).get(2));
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
        P1.h_2.e(url, "url");
        UrlParts parts = UrlPartsParser.from(url);
        if (parts == null) {
            return null;
        }
        String host = W1.j_2.P(parts.host.toLowerCase(Locale.ROOT), "www.");
        if (W1.r_2.C(host, "consent.", false)) {
            String continueUrl = (String) parts.query.get("continue");
            if (continueUrl != null) {
                return extractRouteStops(continueUrl);
            }
            return null;
        }
        // Only Google hosts have a route format here. Every other host gives null.
        if (!W1.j_2.E(host, "google.") && !W1.r_2.C(host, "maps.google", false)) {
            return null;
        }
        String path = parts.path;
        List split = W1.j_2.R(path, new char[]{'/'});
        int indexOf = split.indexOf("dir");
        if (indexOf < 0) {
            return null;
        }
        // Stops are the parts after the first "dir" part.
        Iterable drop = C1.m_2.A(indexOf + 1, split);
        ArrayList stopParts = new ArrayList();
        for (Object obj : drop) {
            String part = (String) obj;
            // the stops end where the camera position or the data block begins
            if (W1.r_2.C(part, "@", false) || W1.r_2.C(part, "data=", false)) {
                break;
            }
            stopParts.add(obj);
        }
        List mutableList = stopParts;
        // A trailing '/' leaves an empty last part, and only that case is handled here. Empty
        // parts elsewhere stay as empty stops.
        if (W1.r_2.w(path, "/")) {
            P1.h_2.e(mutableList, "<this>");
            boolean isEmpty = mutableList.isEmpty();
            Object last = null;
            if (!isEmpty) {
                last = mutableList.get(mutableList.size() - 1);
            }
            String lastPart = (String) last;
            if (P1.h_2.a(lastPart, "")) {
                mutableList = C1.m_2.B(mutableList);
            }
        }
        ArrayList texts = new ArrayList(C1.o_2.w(mutableList, 10));
        Iterator it = mutableList.iterator();
        while (it.hasNext()) {
            // decodeUrl keeps '+' literal, so it is mapped to a space for stop text.
            texts.add(W1.j_2.Y(W1.r_2.z(decodeUrl((String) it.next()), '+', ' ')).toString());
        }
        // Fewer than two stops is not a route.
        if (texts.size() < 2) {
            return null;
        }
        // Pairs come from the whole decoded link, in order of appearance.
        List coords = V1.k_2.E(new V1.g(new V1.q_2(P1.l_2.b(COORD_PAIR_PATTERN, decodeUrl(url)), new i2.h_2(8)), false, V1.m_2.g));
        T1.a_2 indices = new T1.c(0, texts.size() - 1, 1);
        ArrayList namedIndices = new ArrayList();
        T1.b_2 indexIterator = (T1.b_2) indices.iterator();
        while (indexIterator.d) {
            Object next = indexIterator.next();
            int index = ((Number) next).intValue();
            // A named stop is non-empty text that is not coordinate text.
            if (((CharSequence) texts.get(index)).length() > 0 && parseLatLngText((String) texts.get(index)) == null) {
                namedIndices.add(next);
            }
        }
        Map map;
        // One pair per stop: each named stop takes the pair at its own position. Pairs at
        // coordinate-written stops are unused.
        if (coords.size() == texts.size()) {
            int capacity;
            map = new LinkedHashMap((capacity = A_2.Y(C1.o_2.w(namedIndices, 10))) < 16 ? 16 : capacity);
            for (Object index : namedIndices) {
                map.put(index, (LatLng) coords.get(((Number) index).intValue()));
            }
        } else if (coords.size() == namedIndices.size()) {
            map = A_2.b0(C1.m_2.R(namedIndices, coords));
        } else {
            map = C1.v_2.b;
        }
        ArrayList stops = new ArrayList(C1.o_2.w(texts, 10));
        Iterator it2 = texts.iterator();
        int i = 0;
        while (it2.hasNext()) {
            Object next = it2.next();
            int nextIndex = i + 1;
            if (i < 0) {
                C1.n_2.v();
                throw null;
            }
            String text = (String) next;
            // An empty stop has neither text nor coordinates. A coordinate stop keeps only its
            // coordinates. A named stop may have null coordinates.
            stops.add(text.length() == 0 ? new RouteStop(null, null) : parseLatLngText(text) != null ? new RouteStop(null, parseLatLngText(text)) : new RouteStop(text, (LatLng) map.get(Integer.valueOf(i))));
            i = nextIndex;
        }
        return stops;
    }

    /** Strict bare-decimal "lat, lon" text (no loc: prefix) or degrees/minutes/seconds text -> LatLng, else null. */
    public static LatLng parseLatLngText(String text) {
        W1.e_2 decimalMatch;
        // The whole text must match, with a comma only and decimals on both numbers. "48.85, 2.35"
        // matches; "48,2" and "loc:48.85,2.35" do not.
        Pattern compile = Pattern.compile("^\\s*(-?\\d{1,3}\\.\\d+)\\s*,\\s*(-?\\d{1,3}\\.\\d+)\\s*$");
        P1.h_2.d(compile, "compile(...)");
        P1.h_2.e(text, "input");
        Matcher matcher = compile.matcher(text);
        P1.h_2.d(matcher, "matcher(...)");
        if (!matcher.find(0)) {
            decimalMatch = null;
        } else {
            decimalMatch = new W1.e_2(matcher, text);
        }
        if (decimalMatch != null) {
            return toLatLng((String) ((W1.d_2) decimalMatch.a()).get(1), (String) ((W1.d_2) decimalMatch.a()).get(2));
        }
        // Degrees/minutes/seconds text is searched anywhere in the text, not anchored.
        W1.e_2 find = P1.l_2.a(DMS_PATTERN, text);
        if (find != null) {
            return dmsMatchToLatLng(find);
        }
        return null;
    }

    /** x-www-form-urlencoded query string -> lower-case key -> decoded value (split at the first '=': value may hold '='). */
    public static Map parseQuery(String q) {
        P1.h_2.e(q, "q");
        Iterable split = W1.j_2.R(q, new char[]{'&'});
        ArrayList pairs = new ArrayList();
        Iterator it = split.iterator();
        while (it.hasNext()) {
            String param = (String) it.next();
            // Splits at the first '=', so a value may itself hold '='.
            int indexOf = W1.j_2.I(param, '=', 0, false, 6);
            B1.g pair = null;
            // Parameters without '=' or with an empty key are dropped.
            if (indexOf > 0) {
                String rawValue = param.substring(indexOf + 1);
                P1.h_2.d(rawValue, "substring(...)");
                String rawKey = param.substring(0, indexOf);
                P1.h_2.d(rawKey, "substring(...)");
                String lowerCase = rawKey.toLowerCase(Locale.ROOT);
                P1.h_2.d(lowerCase, "toLowerCase(...)");
                Object value;
                try {
                    // Unlike decodeUrl, '+' decodes to a space here.
                    value = URLDecoder.decode(rawValue, "UTF-8");
                } catch (Throwable th) {
                    value = B1.a_2.b(th);
                }
                // A value that fails to decode is kept raw.
                if (value instanceof B1.h_2) {
                    value = rawValue;
                }
                pair = new B1.g(lowerCase, value);
            }
            if (pair != null) {
                pairs.add(pair);
            }
        }
        return A_2.b0(pairs);
    }
}
