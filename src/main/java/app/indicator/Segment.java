package app.indicator;

/** One moving segment of the indicator: where it starts and ends along the track, and its colour. */
public final class Segment {
    public float startFraction;
    public float endFraction;
    public int cycleValue;
}
