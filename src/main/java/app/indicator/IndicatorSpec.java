package app.indicator;

/** The colours the segments take in turn, one per cycle. */
public final class IndicatorSpec {
    public final int[] cycleValues;

    public IndicatorSpec(int... cycleValues) {
        this.cycleValues = cycleValues;
    }
}
