package app.places;

import android.content.Context;

import app.geo.GpxPatterns;
import app.geo.GpxSummary;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

public final class RouteCalculation extends H1.i_2 implements O1.p_2 {
    public final List $stops;
    public final String $profile;
    public final y0.c $brouter;

    public RouteCalculation(List stops, String profile, y0.c brouter, F1.d_2 continuation) {
        super(2, continuation);
        this.$stops = stops;
        this.$profile = profile;
        this.$brouter = brouter;
    }

    @Override
    public final Object f(Object scope, Object continuation) {
        return ((RouteCalculation) h((Y1.x_2) scope, (F1.d_2) continuation)).j(B1.v_2.a);
    }

    @Override
    public final F1.d_2 h(Object value, F1.d_2 continuation) {
        return new RouteCalculation(this.$stops, this.$profile, this.$brouter, continuation);
    }

    @Override
    public final Object j(Object result) {
        B1.a_2.d(result);
        List stops = this.$stops;
        if (stops.size() < 2) {
            throw new IllegalArgumentException("A route needs at least two stops".toString());
        }
        String profile = this.$profile;
        H.e_2 builder = new H.e_2();
        builder.p(L2.u_2.z("", profile, stops));
        builder.i("User-Agent", "wahoo-share/0.1 (personal Android app)");
        j.t_2 request = builder.a();
        y0.c brouter = this.$brouter;
        r2.q_2 client = (r2.q_2) brouter.b;
        r2.t_2 response = new v2.h_2(client, request).c();
        Double ascent;
        String body;
        try {
            r2.u_2 responseBody = response.h;
            ascent = null;
            body = responseBody != null ? responseBody.f() : null;
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                I2.a_2.k(response, e);
            }
        }
        if (body == null) {
            body = "";
        }
        I2.a_2.k(response, null);
        if (!W1.j_2.E(body, "") || !W1.j_2.E(body, "")) {
            String snippet = W1.j_2.X(body, 120);
            throw new IllegalStateException(("BRouter: " + String.valueOf(W1.j_2.L(snippet) ? "no answer" : snippet)).toString());
        }
        File routesDir = new File(((Context) brouter.a).getCacheDir(), "routes");
        routesDir.mkdirs();
        File[] oldFiles = routesDir.listFiles();
        if (oldFiles != null) {
            for (File oldFile : oldFiles) {
                oldFile.delete();
            }
        }
        Pattern pattern = Pattern.compile("");
        P1.h_2.d(pattern, "compile(...)");
        P1.h_2.e(profile, "input");
        String cleaned = pattern.matcher(profile).replaceAll("");
        P1.h_2.d(cleaned, "replaceAll(...)");
        String name = W1.j_2.X(W1.j_2.Y(cleaned).toString(), 40);
        if (name.length() == 0) {
            name = "route";
        }
        File routeFile = new File(routesDir, name + "");
        M1.i_2.x(routeFile, body);
        M1.g trackPointMatches = P1.l_2.b(GpxPatterns.TRKPT_LON_LAT, body);
        List points = V1.k_2.E(new C1.k_2(3, new V1.n_2(new V1.q_2(trackPointMatches, new i2.h_2(5)), new androidx.activity.d_2(6, body), null)));
        String header = W1.j_2.W(body, "");
        // Total time is given as hours, minutes and seconds groups
        W1.e_2 timeMatch = P1.l_2.a(GpxPatterns.TIME, header);
        Integer seconds;
        if (timeMatch != null) {
            W1.d_2 groups = (W1.d_2) timeMatch.a();
            Integer hours = W1.q_2.v((String) groups.get(1));
            int hourSeconds = (hours != null ? hours.intValue() : 0) * 3600;
            Integer minutes = W1.q_2.v((String) groups.get(2));
            int minuteSeconds = (minutes != null ? minutes.intValue() : 0) * 60 + hourSeconds;
            seconds = Integer.parseInt((String) groups.get(3)) + minuteSeconds;
        } else {
            seconds = null;
        }
        W1.e_2 lengthMatch = P1.l_2.a(GpxPatterns.LENGTH, header);
        String lengthText;
        Double length;
        if (lengthMatch != null && (lengthText = (String) ((W1.d_2) lengthMatch.a()).get(1)) != null) {
            length = Double.parseDouble(lengthText);
        } else {
            length = null;
        }
        W1.e_2 ascentMatch = P1.l_2.a(GpxPatterns.ASCENT, header);
        if (ascentMatch != null) {
            String ascentText = (String) ((W1.d_2) ascentMatch.a()).get(1);
            if (ascentText != null) {
                ascent = Double.parseDouble(ascentText);
            }
        }
        return new PlannedRegion(routeFile, new GpxSummary(points, length, ascent, seconds));
    }
}
