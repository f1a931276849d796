/*
 * Coroutine body that asks a BRouter server for a route through the given stops, saves the
 * returned GPX to the cache directory and summarizes it. It sends one GET, built by
 * BRouter.routeUrl, through the planner's client and rejects bodies that fail the content check.
 * It then clears the routes cache and writes the body under a name derived from the profile. Track
 * points, plus the length, ascent and total time from the GPX header, are extracted with
 * GpxPatterns and returned as a PlannedRegion holding the file and its GpxSummary.
 */
package app.places;

import android.content.Context;

import app.geo.GpxPatterns;
import app.geo.GpxSummary;
import app.geo.LatLng;
import kotlin.sequences.Sequence;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.MatchResult;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class RouteCalculation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final List $stops;
    public final String $profile;
    public final RoutePlanner $brouter;

    /**
     * Holds the inputs so create can make a fresh instance with the same stops, profile and
     * planner.
     */
    public RouteCalculation(List stops, String profile, RoutePlanner brouter, Continuation continuation) {
        super(2, continuation);
        this.$stops = stops;
        this.$profile = profile;
        this.$brouter = brouter;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((RouteCalculation) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new RouteCalculation(this.$stops, this.$profile, this.$brouter, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            return plan(result);
        } catch (Throwable error) {
            // Checked exceptions such as IOException from the HTTP call pass through unwrapped.
            throw RouteCalculation.<RuntimeException>rethrowUnchecked(error);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private Object plan(Object result) throws IOException {
        ResultKt.throwOnFailure(result);
        List stops = this.$stops;
        // Fewer than two stops fails before any request is sent.
        if (stops.size() < 2) {
            throw new IllegalArgumentException("A route needs at least two stops".toString());
        }
        String profile = this.$profile;
        Request.Builder builder = new Request.Builder();
        builder.url(BRouter.routeUrl("", profile, stops));
        builder.header("User-Agent", "wahoo-share/0.1 (personal Android app)");
        Request request = builder.build();
        RoutePlanner brouter = this.$brouter;
        OkHttpClient client = brouter.client;
        Response response = client.newCall(request).execute();
        Double ascent;
        String body;
        try {
            ResponseBody responseBody = response.body();
            ascent = null;
            // A missing body is turned into an empty string just below, which then fails the
            // content check.
            body = responseBody != null ? responseBody.string() : null;
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                CloseableKt.closeFinally(response, e);
            }
        }
        if (body == null) {
            body = "";
        }
        CloseableKt.closeFinally(response, null);
        if (!StringsKt.contains(body, "", false) || !StringsKt.contains(body, "", false)) {
            String snippet = StringsKt.take(body, 120);
            // The error carries the first 120 characters of the body, or "no answer" when those
            // are blank, as with an empty reply.
            throw new IllegalStateException(("BRouter: " + String.valueOf(StringsKt.isBlank(snippet) ? "no answer" : snippet)).toString());
        }
        File routesDir = new File(brouter.context.getCacheDir(), "routes");
        routesDir.mkdirs();
        // Every file already in routes is deleted, so the directory holds only the route written
        // by this call; listFiles returning null skips the loop.
        File[] oldFiles = routesDir.listFiles();
        if (oldFiles != null) {
            for (File oldFile : oldFiles) {
                oldFile.delete();
            }
        }
        Pattern pattern = Pattern.compile("");
        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
        Intrinsics.checkNotNullParameter(profile, "input");
        String cleaned = pattern.matcher(profile).replaceAll("");
        Intrinsics.checkNotNullExpressionValue(cleaned, "replaceAll(...)");
        // The cleaned profile is trimmed and cut to 40 characters; an empty result falls back to
        // "route".
        String name = StringsKt.take(StringsKt.trim(cleaned).toString(), 40);
        if (name.length() == 0) {
            name = "route";
        }
        File routeFile = new File(routesDir, name + "");
        FilesKt.writeText(routeFile, body, Charsets.UTF_8);
        Sequence<MatchResult> trackPointMatches = GpxPatterns.TRKPT_LON_LAT.findAll(body, 0);
        String gpx = body;
        // Points are read with the lon-then-lat pattern first and, only if it finds none, with the
        // lat-then-lon pattern; a reply matching neither gives an empty list.
        List points = SequencesKt.toList(SequencesKt.ifEmpty(SequencesKt.map(trackPointMatches, RouteCalculation::lonLatPoint), () -> SequencesKt.map(GpxPatterns.TRKPT_LAT_LON.findAll(gpx, 0), RouteCalculation::latLonPoint)));
        String header = StringsKt.substringBefore(body, "", body);
        // Total time is given as hours, minutes and seconds groups
        MatchResult timeMatch = GpxPatterns.TIME.find(header, 0);
        Integer seconds;
        if (timeMatch != null) {
            List<String> groups = timeMatch.getGroupValues();
            Integer hours = StringsKt.toIntOrNull((String) groups.get(1));
            // Missing hours or minutes count as 0, while the seconds group is parsed strictly and
            // throws on a non-number; e.g. groups 1, 25 and 30 give 3600 + 1500 + 30 = 5130
            // seconds.
            int hourSeconds = (hours != null ? hours.intValue() : 0) * 3600;
            Integer minutes = StringsKt.toIntOrNull((String) groups.get(2));
            int minuteSeconds = (minutes != null ? minutes.intValue() : 0) * 60 + hourSeconds;
            seconds = Integer.parseInt((String) groups.get(3)) + minuteSeconds;
        } else {
            seconds = null;
        }
        MatchResult lengthMatch = GpxPatterns.TRACK_LENGTH.find(header, 0);
        String lengthText;
        Double length;
        // Length and ascent stay null when their patterns find nothing in the header; a matched
        // but non-numeric value makes parseDouble throw.
        if (lengthMatch != null && (lengthText = (String) lengthMatch.getGroupValues().get(1)) != null) {
            length = Double.parseDouble(lengthText);
        } else {
            length = null;
        }
        MatchResult ascentMatch = GpxPatterns.FILTERED_ASCEND.find(header, 0);
        if (ascentMatch != null) {
            String ascentText = (String) ascentMatch.getGroupValues().get(1);
            if (ascentText != null) {
                ascent = Double.parseDouble(ascentText);
            }
        }
        // The result pairs the saved file with its summary; seconds, length and ascent may each be
        // null.
        return new PlannedRegion(routeFile, new GpxSummary(points, length, ascent, seconds));
    }

    /** A track point written lon="..." lat="...". */
    static LatLng lonLatPoint(MatchResult match) {
        // The lat value is passed first, and this pattern captures lon as group 1, so the groups
        // are swapped here.
        return new LatLng(Double.parseDouble(match.getGroupValues().get(2)), Double.parseDouble(match.getGroupValues().get(1)));
    }

    /** A track point written lat="..." lon="...". */
    static LatLng latLonPoint(MatchResult match) {
        // Same argument order as lonLatPoint, here taking the groups in the order they appear in
        // the tag.
        return new LatLng(Double.parseDouble(match.getGroupValues().get(1)), Double.parseDouble(match.getGroupValues().get(2)));
    }
}
