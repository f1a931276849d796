/*
 * Regexes that pull track points and summary figures out of GPX-style text; the two track-point
 * patterns cover both attribute orders.
 */
package app.geo;

import kotlin.text.Regex;

public abstract class GpxPatterns {
    public static final Regex TRKPT_LON_LAT = new Regex("<trkpt\\s+lon=\"(-?[\\d.]+)\"\\s+lat=\"(-?[\\d.]+)\"");
    public static final Regex TRKPT_LAT_LON = new Regex("<trkpt\\s+lat=\"(-?[\\d.]+)\"\\s+lon=\"(-?[\\d.]+)\"");
    public static final Regex TRACK_LENGTH = new Regex("track-length\\s*=\\s*(\\d+)");
    public static final Regex FILTERED_ASCEND = new Regex("filtered ascend\\s*=\\s*(-?\\d+)");
    /**
     * Hours and minutes are optional, so "time=45s" captures only the seconds group.
     */
    public static final Regex TIME = new Regex("time=(?:(\\d+)h\\s*)?(?:(\\d+)m\\s*)?(\\d+)s");
}
