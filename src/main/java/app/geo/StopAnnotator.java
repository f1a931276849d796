/*
 * Turns nearby points into annotated, ranked stops. For each point, annotateStops works out
 * whether its season text marks it closed this month and where it lies relative to the travel
 * bearing. It also takes the road distance from the caller's map and checks whether the parsed
 * opening hours make it open at the given minute. It then sorts the rebuilt points by score, which
 * reuses the same bearing together with the distance and closure results.
 */
package app.geo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.sequences.SequencesKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Scores stops and annotates them with direction, season and opening state.
 * The clock reading (month, weekday, minute of day) is passed in by the caller.
 */
public final class StopAnnotator {

    /**
     * Months in which stops marked summer or yes count as closed; winter stops instead close for
     * months 4 to 10.
     */
    public static final Set<Integer> WINTER_MONTHS =
            SetsKt.setOf(11, 12, 1, 2, 3);

    /**
     * The index plus one gives the month number, so "may" becomes 5.
     */
    public static final List<String> MONTH_NAMES = CollectionsKt.listOf("jan", "feb", "mar", "apr",
            "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec");

    /** Annotates points with season, direction, road distance and opening
     * state, sorted by {@link #score}. month = 1..12; dayOfWeek 1..7 or null
     * to skip opening hours; minuteOfDay counts minutes since midnight. */
    @NotNull
    public static List<NearbyPoint> annotateStops(
            @NotNull List<NearbyPoint> points,
            @Nullable Double bearing,
            int month,
            @NotNull Map<Poi, Double> roadM,
            @Nullable Integer dayOfWeek,
            int minuteOfDay) {
        Intrinsics.checkNotNullParameter(roadM, "roadM");
        ArrayList<NearbyPoint> destination = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(points, 10));
        for (NearbyPoint r : points) {
            boolean seasonClosed;
            RelativeDirection relativeDirection;
            String seasonal = r.point.seasonal;
            if (seasonal != null) {
                String lowerCase = StringsKt.trim((CharSequence) seasonal).toString().toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                switch (lowerCase) {
                    case "summer":
                        seasonClosed = WINTER_MONTHS.contains(Integer.valueOf(month));
                        break;
                    case "winter":
                        seasonClosed = 4 <= month && month < 11;
                        break;
                    case "":
                        seasonClosed = false;
                        break;
                    case "no":
                        seasonClosed = false;
                        break;
                    case "yes":
                        // yes is handled like summer, closed only in the winter months.
                        seasonClosed = WINTER_MONTHS.contains(Integer.valueOf(month));
                        break;
                    default:
                        // A month range such as "may-oct": closed outside it.
                        Regex monthPattern = new Regex("\\b(jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec)");
                        // \b anchors only the start, so "september" still yields 9. Matches keep
                        // their text order, so the first two month names found set the range.
                        List<Integer> months = SequencesKt.toList(SequencesKt.map(monthPattern.findAll(lowerCase, 0),
                                match -> MONTH_NAMES.indexOf(match.getValue()) + 1));
                        // With fewer than two month names, such as "may" alone or unrecognised
                        // text, the stop is not marked closed.
                        if (months.size() < 2) {
                            seasonClosed = false;
                        } else {
                            int from = months.get(0).intValue();
                            int to = months.get(1).intValue();
                            // When from <= to the stop is open inside the range: may-oct (5..10)
                            // is closed in month 11. A wrapping range such as nov-mar (11..3) is
                            // open when month >= 11 or month <= 3, so it is closed in month 6.
                            seasonClosed = !(from <= to ? from <= month && month <= to : month >= from || month <= to);
                        }
                        break;
                }
            } else {
                seasonClosed = false;
            }
            if (bearing != null) {
                // The difference modulo 360 is folded into 0..180: a bearing of 350 and a point
                // bearing of 10 give 340, folded to 20, which is AHEAD.
                double abs = Math.abs(bearing.doubleValue() - r.bearingDeg) % 360;
                if (abs > 180.0d) {
                    abs = 360 - abs;
                }
                relativeDirection = abs <= 60.0d ? RelativeDirection.AHEAD : abs >= 120.0d ? RelativeDirection.BEHIND : RelativeDirection.SIDE;
            } else {
                relativeDirection = null;
            }
            Poi poi = r.point;
            // Null when the map has no entry for this Poi; score then falls back to the straight
            // distance.
            Double d3 = roadM.get(poi);
            OpenState openState = null;
            // Without a weekday no opening state is computed and openNow stays null, which score
            // does not penalise.
            if (dayOfWeek != null) {
                int day = dayOfWeek.intValue();
                // The week is indexed by day minus one, so weekday 1 is at index 0; a null result
                // leaves the state null.
                ArrayList<List<IntRange>> week = OpeningTimes.parse(poi.openingHours);
                if (week != null) {
                    // Open around the clock when every day has a range covering the whole day.
                    boolean alwaysOpen = true;
                    for (List<IntRange> ranges : week) {
                        boolean allDay = false;
                        for (IntRange range : ranges) {
                            // A range counts as all day when it starts at minute 0 and reaches at
                            // least 1439, the last minute of a day.
                            if (range.getFirst() == 0 && range.getLast() >= 1439) {
                                allDay = true;
                                break;
                            }
                        }
                        if (!allDay) {
                            alwaysOpen = false;
                            break;
                        }
                    }
                    if (alwaysOpen) {
                        openState = new OpenState(true, null);
                    } else {
                        List<IntRange> today = week.get(day - 1);
                        // (day + 5) % 7 is the previous day's index with wraparound: day 1 gives
                        // index 6 and day 3 gives index 1.
                        List<IntRange> yesterday = week.get((day + 5) % 7);
                        IntRange current = null;
                        for (IntRange range : today) {
                            if (range.getFirst() <= minuteOfDay && minuteOfDay <= range.getLast()) {
                                current = range;
                                break;
                            }
                        }
                        if (current != null) {
                            // Range ends are inclusive, so the reported closing time is the next
                            // minute: formatTime(1020) for 540..1019.
                            openState = new OpenState(true, OpeningTimes.formatTime(current.getLast() + 1));
                        } else {
                            // A range from the day before that runs past midnight.
                            int shifted = minuteOfDay + 1440;
                            IntRange overnight = null;
                            for (IntRange range : yesterday) {
                                // Only yesterday's ranges ending at 1440 or later spill into
                                // today. With yesterday 1320..1559 and minute 60, shifted is 1500
                                // and falls inside, so the place is open and closes at
                                // formatTime(1560).
                                if (range.getLast() >= 1440 && range.getFirst() <= shifted && shifted <= range.getLast()) {
                                    overnight = range;
                                    break;
                                }
                            }
                            if (overnight != null) {
                                openState = new OpenState(true, OpeningTimes.formatTime(overnight.getLast() + 1));
                            } else {
                                // When closed, the next opening comes from today's ranges only, so
                                // a place closed for the rest of the day reports no next time.
                                ArrayList<Integer> starts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(today, 10));
                                for (IntRange range : today) {
                                    starts.add(Integer.valueOf(range.getFirst()));
                                }
                                ArrayList<Integer> later = new ArrayList<>();
                                for (Integer start : starts) {
                                    if (start.intValue() > minuteOfDay) {
                                        later.add(start);
                                    }
                                }
                                // firstOrNull takes the first later start in list order, which is
                                // the earliest only when today's ranges are sorted by start.
                                Integer next = CollectionsKt.firstOrNull((List<Integer>) later);
                                openState = new OpenState(false, next != null ? OpeningTimes.formatTime(next.intValue()) : null);
                            }
                        }
                    }
                }
            }
            destination.add(new NearbyPoint(poi, r.distanceM, r.bearingDeg, seasonClosed, relativeDirection, d3, openState));
        }
        // Ascending score puts the best stop first; sortedWith is stable, so stops with equal
        // scores keep their input order.
        return CollectionsKt.sortedWith(destination,
                (first, second) -> Double.compare(score(first, bearing), score(second, bearing)));
    }

    /** Sorting score (lower = shown first): road distance, else 1.25 times the
     * straight distance, scaled up to twice for stops behind, plus penalties
     * for season-closed and currently closed stops. */
    public static final double score(@NotNull NearbyPoint r, @Nullable Double bearing) {
        double d;
        // A known road distance is used as is; otherwise the straight distance is inflated by
        // 1.25, so 1000 m becomes 1250.
        if (r.roadM != null) {
            d = r.roadM.doubleValue();
        } else {
            d = r.distanceM * 1.25d;
        }
        double d2 = d;
        double d3 = 1.0d;
        if (bearing != null) {
            double angle = Math.abs(bearing.doubleValue() - r.bearingDeg) % 360.0d;
            if (angle > 180.0d) {
                angle = 360.0d - angle;
            }
            // (1 - cos angle) / 2 + 1 runs from 1 at 0 degrees through 1.5 at 90 degrees to 2 at
            // 180 degrees, so a stop straight behind counts double. With no bearing the factor
            // stays 1.
            double abs = (1 - Math.cos(Math.toRadians(angle))) * 1.0d;
            d3 = abs / 2 + 1;
        }
        double d4 = d2 * d3;
        double d5 = 0.0d;
        // Penalties are added after scaling: 1250 straight behind becomes 2500, likelyOff adds
        // 2000 and a known closed state adds 3000, giving 7500. A null openNow adds nothing.
        if (r.likelyOff) {
            d4 += 2000.0d;
        }
        OpenState openState = r.openNow;
        if (openState != null && !openState.open) {
            d5 = 3000.0d;
        }
        return d4 + d5;
    }
}
