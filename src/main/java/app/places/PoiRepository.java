package app.places;

import android.content.Context;

import app.geo.Countries;
import app.geo.OverpassQueries;
import app.geo.PlaceCategory;
import app.geo.Region;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class PoiRepository {
    public final Context context;
    public final File poisDir;
    public final File waterDir;
    public final File bundledDir;

    public static final List mirrors = C1.n_2.s(new String[]{"https://overpass-api.de/api/interpreter", "https://maps.mail.ru/osm/tools/overpass/api/interpreter", "https://overpass.private.coffee/api/interpreter"});
    public static final B1.k_2 httpClient = new B1.k_2(new l2.k_2(8));
    public static final ConcurrentHashMap inFlight = new ConcurrentHashMap<>();

    public PoiRepository(Context context) {
        P1.h_2.e(context, "context");
        this.context = context.getApplicationContext();
        File file = new File(this.context.getFilesDir(), "pois");
        file.mkdirs();
        this.poisDir = file;
        this.waterDir = new File(this.context.getFilesDir(), "water");
        this.bundledDir = new File(this.poisDir, "_bundled/NL");
    }

    // Posts the query as form field "data" to the given endpoint and returns the response body
    public static final String postQuery(PoiRepository repository, String url, String query) {
        H.e_2 builder = new H.e_2();
        builder.p(url);
        builder.i("User-Agent", "wahoo-share/0.1 (personal Android app)");
        ArrayList names = new ArrayList<>();
        ArrayList values = new ArrayList<>();
        P1.h_2.e(query, "value");
        names.add(r2.b_2.b("data", 0, 0, "", false, false, true, false, null, 91));
        values.add(r2.b_2.b(query, 0, 0, "", false, false, true, false, null, 91));
        builder.j("POST", new r2.i_2(names, values));
        j.t_2 request = builder.a();
        r2.q_2 client = (r2.q_2) httpClient.getValue();
        r2.t_2 response = new v2.h_2(client, request).c();
        String body;
        try {
            if (!response.b()) {
                throw new IllegalStateException(("HTTP " + response.e + " from " + W1.j_2.V(W1.j_2.T(url, "//"), '/')).toString());
            }
            r2.u_2 responseBody = response.h;
            if (responseBody == null) {
                throw new IllegalStateException("empty body".toString());
            }
            body = responseBody.f();
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                I2.a_2.k(response, e);
            }
        }
        I2.a_2.k(response, null);
        return body;
    }

    public final File cacheFile(String iso) {
        return new File(this.waterDir, iso.concat(".json"));
    }

    public final Object fetchPois(Region region, F1.d_2 continuation) {
        return Y1.A_2.v(Y1.I_2.b, new PoiFetchCoroutine(region, this, null), continuation);
    }

    public final ArrayList listRegions() {
        Iterable countries = Countries.COUNTRIES;
        ArrayList regions = new ArrayList<>();
        for (Region region : (Iterable<Region>) countries) {
            String iso = region.iso;
            File poisDir = this.poisDir;
            boolean installed = new File(new File(poisDir, iso), "meta").exists();
            String generatedAt = null;
            Object entry = null;
            String iso2 = region.iso;
            if (installed) {
                List parts = W1.j_2.R(M1.i_2.w(new File(new File(poisDir, iso2), "meta")), new char[]{});
                String countText = (String) C1.m_2.E(0, parts);
                Integer parsed;
                int count;
                if (countText != null && (parsed = W1.q_2.v(countText)) != null) {
                    count = parsed;
                } else {
                    count = 0;
                }
                String dateText = (String) C1.m_2.E(1, parts);
                if (dateText != null && dateText.length() != 0) {
                    generatedAt = dateText;
                    entry = generatedAt;
                }
                Long lastModified = new File(new File(poisDir, iso2), "meta").lastModified();
                entry = new InstalledRegion(region, count, generatedAt, lastModified, false, false);
            } else if (cacheFile(iso2).exists()) {
                entry = new InstalledRegion(region, 0, null, cacheFile(iso2).lastModified(), false, true);
            } else if (iso2.equals("")) {
                File bundledMeta = new File(this.bundledDir, "meta");
                if (!bundledMeta.exists()) {
                    bundledMeta = null;
                }
                List parts = bundledMeta != null ? W1.j_2.R(M1.i_2.w(bundledMeta), new char[]{}) : null;
                String countText;
                Integer parsed;
                int count;
                if (parts != null && (countText = (String) C1.m_2.E(0, parts)) != null && (parsed = W1.q_2.v(countText)) != null) {
                    count = parsed;
                } else {
                    count = 0;
                }
                if (parts != null) {
                    String dateText = (String) C1.m_2.E(1, parts);
                    if (dateText != null && dateText.length() != 0) {
                        generatedAt = dateText;
                        entry = generatedAt;
                    }
                }
                entry = new InstalledRegion(region, count, generatedAt, null, true, false);
            }
            if (entry != null) {
                regions.add(entry);
            }
        }
        return regions;
    }

    // Splits the Overpass response into one JSON file per category, writes a meta file
    // with the place count and generation time, then swaps the new directory into place
    public static final int writeCache(File target, String trimmed) {
        Set tagKeys = OverpassQueries.TAG_KEYS;
        P1.h_2.e(trimmed, "trimmed");
        l2.t_2 root = l2.j_2.c(l2.b_2.d.a(trimmed));
        l2.i_2 generated = (l2.i_2) root.get("generated");
        I1.a_2 categories = PlaceCategory.CATEGORIES;
        int capacity;
        LinkedHashMap byCategory = new LinkedHashMap<>((capacity = C1.A_2.Y(C1.o_2.w(categories, 10))) < 16 ? 16 : capacity);
        B1.m_2 categoryIterator = new B1.m_2(4, categories);
        while (categoryIterator.hasNext()) {
            PlaceCategory category = (PlaceCategory) categoryIterator.next();
            byCategory.put(category, new ArrayList<>());
        }
        l2.i_2 elementsJson = (l2.i_2) root.get("elements");
        Iterable elements = elementsJson != null ? l2.j_2.b(elementsJson) : null;
        if (elements == null) {
            elements = C1.u_2.b;
        }
        for (Object item : elements) {
            l2.t_2 element = l2.j_2.c((l2.i_2) item);
            Object tagsValue = element.get("tags");
            l2.t_2 tagsJson = tagsValue instanceof l2.t_2 ? (l2.t_2) tagsValue : null;
            Map tags;
            if (tagsJson != null) {
                Map content = tagsJson.b;
                tags = new LinkedHashMap<>(C1.A_2.Y(content.size()));
                for (Map.Entry tag : (Set<Map.Entry>) content.entrySet()) {
                    tags.put(tag.getKey(), l2.j_2.d((l2.i_2) tag.getValue()).a());
                }
            } else {
                tags = null;
            }
            if (tags == null) {
                tags = C1.v_2.b;
            }
            B1.m_2 matchIterator = new B1.m_2(4, PlaceCategory.CATEGORIES);
            while (matchIterator.hasNext()) {
                PlaceCategory category = (PlaceCategory) matchIterator.next();
                if (category.matches(tags)) {
                    ((Collection) C1.A_2.X(byCategory, category)).add(element);
                }
            }
        }
        LinkedHashMap jsonByCategory = new LinkedHashMap<>(C1.A_2.Y(byCategory.size()));
        for (Map.Entry entry : (Set<Map.Entry>) byCategory.entrySet()) {
            Object category = entry.getKey();
            List list = (List) entry.getValue();
            LinkedHashMap json = new LinkedHashMap<>();
            if (generated != null) {
                json.put("generated", generated);
            }
            json.put("elements", new l2.d_2(list));
            jsonByCategory.put(category, C1.m_2.H(json.entrySet(), ",", "{", "}", new i2.h_2(2), 24));
        }
        File tmpDir = new File(target.getParentFile(), P1.g.h(target.getName(), ".tmp"));
        M1.i_2.v(tmpDir);
        tmpDir.mkdirs();
        int count = 0;
        for (Map.Entry entry : (Set<Map.Entry>) jsonByCategory.entrySet()) {
            PlaceCategory category = (PlaceCategory) entry.getKey();
            String json = (String) entry.getValue();
            M1.i_2.x(new File(tmpDir, P1.g.h(category.id, ".json")), json);
            Set tagKeys2 = OverpassQueries.TAG_KEYS;
            count += OverpassQueries.parsePlaces(json, category).size();
        }
        File metaFile = new File(tmpDir, "meta");
        Set tagKeys3 = OverpassQueries.TAG_KEYS;
        Object generatedValue = l2.j_2.c(l2.b_2.d.a(trimmed)).get("generated");
        l2.x_2 generatedPrimitive = generatedValue instanceof l2.x_2 ? (l2.x_2) generatedValue : null;
        String generatedAt = generatedPrimitive != null ? generatedPrimitive.a() : null;
        M1.i_2.x(metaFile, count + "\t" + (generatedAt == null ? "" : generatedAt));
        M1.i_2.v(target);
        if (!tmpDir.renameTo(target)) {
            throw new IllegalStateException("rename failed".toString());
        }
        return count;
    }
}
