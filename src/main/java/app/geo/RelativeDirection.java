package app.geo;

/** Where a stop sits relative to the travel direction. */
public enum RelativeDirection {
    /**
     * StopAnnotator gives AHEAD up to 60°, BEHIND from 120° and SIDE in between.
     */
    AHEAD("↑ ahead"),
    SIDE("→ to the side"),
    BEHIND("↓ behind");

    public final String label;

    RelativeDirection(String label) {
        this.label = label;
    }
}
