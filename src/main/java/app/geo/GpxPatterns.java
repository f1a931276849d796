package app.geo;

import common.TextPattern;

public abstract class GpxPatterns {
    /**
     * Two patterns cover both attribute orders; group 1 is whichever attribute comes first.
     */
    public static final TextPattern TRKPT_LON_LAT = new TextPattern("<trkpt\\s+lon=\"(-?[\\d.]+)\"\\s+lat=\"(-?[\\d.]+)\"");
    public static final TextPattern TRKPT_LAT_LON = new TextPattern("<trkpt\\s+lat=\"(-?[\\d.]+)\"\\s+lon=\"(-?[\\d.]+)\"");
    public static final TextPattern TRACK_LENGTH = new TextPattern("track-length\\s*=\\s*(\\d+)");
    public static final TextPattern FILTERED_ASCEND = new TextPattern("filtered ascend\\s*=\\s*(-?\\d+)");
    /**
     * Hours and minutes are optional and seconds required, so "time=1h 5m 3s" and "time=42s" both
     * match.
     */
    public static final TextPattern TIME = new TextPattern("time=(?:(\\d+)h\\s*)?(?:(\\d+)m\\s*)?(\\d+)s");
}
