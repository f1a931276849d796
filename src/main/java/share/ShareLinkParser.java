package share;

import app.geo.LatLng;

/**
 * Reads the place out of a map share code ("ge0" format, as in om://CODE/Name or
 * https://ge0.me/CODE/Name): the first character is the zoom, each further one carries three
 * bits of latitude and three of longitude, interleaved, most significant first.
 */
public final class ShareLinkParser {
    private static final String ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    private static final int BITS = 30;
    private static final int MAX_CHARS = BITS / 3;

    private ShareLinkParser() {
    }

    /** The point the code stands for, or null for a code that is too short or holds a bad character. */
    public static LatLng parse(String code) {
        if (code == null || code.length() < 2) {
            return null;
        }
        int chars = Math.min(code.length() - 1, MAX_CHARS);
        long lat = 0;
        long lon = 0;
        for (int i = 0; i < chars; i++) {
            int value = ALPHABET.indexOf(code.charAt(i + 1));
            if (value < 0) {
                return null;
            }
            int shift = BITS - 3 * (i + 1);
            lat |= (long) (((value >> 5) & 1) << 2 | ((value >> 3) & 1) << 1 | ((value >> 1) & 1)) << shift;
            lon |= (long) (((value >> 4) & 1) << 2 | ((value >> 2) & 1) << 1 | (value & 1)) << shift;
        }
        // The bits the code leaves out put the point in the middle of its cell.
        long half = (1L << (BITS - 3 * chars)) / 2;
        lat += half;
        lon += half;
        double latitude = lat / (double) ((1L << BITS) - 1) * 180.0 - 90.0;
        double longitude = lon / (double) (1L << BITS) * 360.0 - 180.0;
        LatLng latLng = new LatLng(Math.min(latitude, 90.0), longitude);
        return latLng.isValid() ? latLng : null;
    }
}
