/*
 * Keeps per-country place data under the app's files directory and fetches it from Overpass
 * mirrors. fetchPois starts PoiFetchCoroutine, which sends the query through postQuery, passes the
 * reply to writeCache and deletes the region's cacheFile; listRegions later reads the resulting
 * meta files to describe what is present. The mirror list and the lazily built HTTP client are
 * static, so every instance shares one client. writeCache assembles each region in a temporary
 * sibling directory and only then moves it onto the region's path.
 */
package app.places;

import android.content.Context;

import app.geo.Countries;
import app.geo.OverpassQueries;
import app.geo.PlaceCategory;
import app.geo.Region;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import factories.ClientFactory;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class PoiRepository {
    public final Context context;
    /**
     * Root for downloaded regions; each region lives in a subdirectory named by ISO code holding
     * one JSON file per category plus a meta file.
     */
    public final File poisDir;
    /**
     * Holds the single-file entries addressed by cacheFile; unlike poisDir, it is not created by
     * the constructor.
     */
    public final File waterDir;
    public final File bundledDir;

    /**
     * Tried in this order by PoiFetchCoroutine; a later mirror is used only after every earlier
     * one threw.
     */
    public static final List mirrors = CollectionsKt.listOf(new String[]{"https://overpass-api.de/api/interpreter", "https://maps.mail.ru/osm/tools/overpass/api/interpreter", "https://overpass.private.coffee/api/interpreter"});
    /**
     * Built on the first getValue call and then reused by every call to postQuery.
     */
    public static final Lazy httpClient = LazyKt.lazy(new ClientFactory(8));
    public static final ConcurrentHashMap CACHE = new ConcurrentHashMap<>();

    public PoiRepository(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The application context is kept rather than the caller's, so the repository does not
        // hold onto a shorter-lived context.
        this.context = context.getApplicationContext();
        File file = new File(this.context.getFilesDir(), "pois");
        // Created eagerly so writeCache can place its temporary sibling directory inside it; the
        // water and bundled directories are only referenced, never created here.
        file.mkdirs();
        this.poisDir = file;
        this.waterDir = new File(this.context.getFilesDir(), "water");
        this.bundledDir = new File(this.poisDir, "_bundled/NL");
    }

    // Posts the query as form field "data" to the given endpoint and returns the response body
    public static final String postQuery(PoiRepository repository, String url, String query) throws IOException {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.header("User-Agent", "wahoo-share/0.1 (personal Android app)");
        ArrayList names = new ArrayList<>();
        ArrayList values = new ArrayList<>();
        Intrinsics.checkNotNullParameter(query, "value");
        // The form has one field, data, holding the whole Overpass query; both name and value go
        // through okhttp's canonicalize before the FormBody is built.
        names.add(HttpUrl.Companion.canonicalize$okhttp("data", 0, "data".length(), "", false, false, true, false, null));
        values.add(HttpUrl.Companion.canonicalize$okhttp(query, 0, query.length(), "", false, false, true, false, null));
        builder.method("POST", new FormBody(names, values));
        Request request = builder.build();
        OkHttpClient client = (OkHttpClient) httpClient.getValue();
        // execute blocks until the response arrives; fetchPois reaches this from the IO
        // dispatcher.
        Response response = client.newCall(request).execute();
        String body;
        try {
            if (!response.isSuccessful()) {
                throw new IllegalStateException(("HTTP " + response.code() + " from " + StringsKt.substringBefore(StringsKt.substringAfter(url, "//", url), '/', url)).toString());
            }
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                throw new IllegalStateException("empty body".toString());
            }
            body = responseBody.string();
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                CloseableKt.closeFinally(response, e);
            }
        }
        CloseableKt.closeFinally(response, null);
        return body;
    }

    /**
     * Path of a region's single JSON file in waterDir, e.g. iso NL gives water/NL.json;
     * listRegions and PoiFetchCoroutine both rely on this name.
     */
    public final File cacheFile(String iso) {
        return new File(this.waterDir, iso.concat(".json"));
    }

    /**
     * Completes the continuation with the Integer count written by writeCache; if every mirror
     * fails, the last mirror's exception surfaces instead.
     */
    public final Object fetchPois(Region region, Continuation continuation) {
        return BuildersKt.withContext(Dispatchers.getIO(), new PoiFetchCoroutine(region, this, null), continuation);
    }

    /**
     * Builds one entry per country that has data in one of three forms, checked in order:
     * poisDir/iso/meta, a cacheFile in waterDir, or the bundled meta. Countries with none are left
     * out, so the list follows Countries.COUNTRIES order but may be shorter.
     */
    public final ArrayList<InstalledRegion> listRegions() {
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
                // Meta holds the place count, then the generation time, as writeCache writes them;
                // a missing or non-numeric count becomes 0 and an empty date becomes null.
                List parts = StringsKt.split(FilesKt.readText(new File(new File(poisDir, iso2), "meta"), Charsets.UTF_8), new char[]{}, false, 0);
                String countText = (String) CollectionsKt.getOrNull(parts, 0);
                Integer parsed;
                int count;
                if (countText != null && (parsed = StringsKt.toIntOrNull(countText)) != null) {
                    count = parsed;
                } else {
                    count = 0;
                }
                String dateText = (String) CollectionsKt.getOrNull(parts, 1);
                if (dateText != null && dateText.length() != 0) {
                    generatedAt = dateText;
                    entry = generatedAt;
                }
                // The meta file's modification time is passed as the entry's timestamp; both
                // trailing flags are false in this case.
                Long lastModified = new File(new File(poisDir, iso2), "meta").lastModified();
                entry = new InstalledRegion(region, count, generatedAt, lastModified, false, false);
            } else if (cacheFile(iso2).exists()) {
                // Only the file's presence and modification time are known here, so the count is
                // 0, the date is null and the last flag is true.
                entry = new InstalledRegion(region, 0, null, cacheFile(iso2).lastModified(), false, true);
            } else if (iso2.equals("")) {
                // Bundled data is read from _bundled/NL/meta with the same count-then-date layout;
                // if that file is absent, the entry still appears with count 0. It gets no
                // timestamp and has the first flag set.
                File bundledMeta = new File(this.bundledDir, "meta");
                if (!bundledMeta.exists()) {
                    bundledMeta = null;
                }
                List parts = bundledMeta != null ? StringsKt.split(FilesKt.readText(bundledMeta, Charsets.UTF_8), new char[]{}, false, 0) : null;
                String countText;
                Integer parsed;
                int count;
                if (parts != null && (countText = (String) CollectionsKt.getOrNull(parts, 0)) != null && (parsed = StringsKt.toIntOrNull(countText)) != null) {
                    count = parsed;
                } else {
                    count = 0;
                }
                if (parts != null) {
                    String dateText = (String) CollectionsKt.getOrNull(parts, 1);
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
        Intrinsics.checkNotNullParameter(trimmed, "trimmed");
        // Input must be a JSON object: an unparsable string makes parseToJsonElement throw and a
        // non-object makes getJsonObject throw, both before anything touches the disk.
        JsonObject root = JsonElementKt.getJsonObject(Json.Default.parseToJsonElement(trimmed));
        JsonElement generated = (JsonElement) root.get("generated");
        List categories = PlaceCategory.getEntries();
        int capacity;
        // Every category gets an empty list up front, so each one still gets a file even if no
        // element matches; the capacity comes from mapCapacity, with a floor of 16.
        LinkedHashMap byCategory = new LinkedHashMap<>((capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(categories, 10))) < 16 ? 16 : capacity);
        Iterator categoryIterator = categories.iterator();
        while (categoryIterator.hasNext()) {
            PlaceCategory category = (PlaceCategory) categoryIterator.next();
            byCategory.put(category, new ArrayList<>());
        }
        JsonElement elementsJson = (JsonElement) root.get("elements");
        // A missing elements key is treated as an empty array, giving empty category files and a
        // count of 0.
        Iterable elements = elementsJson != null ? JsonElementKt.getJsonArray(elementsJson) : null;
        if (elements == null) {
            elements = CollectionsKt.emptyList();
        }
        for (Object item : elements) {
            JsonObject element = JsonElementKt.getJsonObject((JsonElement) item);
            Object tagsValue = element.get("tags");
            // Elements without a tags object are matched against an empty map; a tag whose value
            // is not a JSON primitive makes getJsonPrimitive throw.
            JsonObject tagsJson = tagsValue instanceof JsonObject ? (JsonObject) tagsValue : null;
            Map tags;
            if (tagsJson != null) {
                Map content = tagsJson;
                tags = new LinkedHashMap<>(MapsKt.mapCapacity(content.size()));
                for (Map.Entry tag : (Set<Map.Entry>) content.entrySet()) {
                    tags.put(tag.getKey(), JsonElementKt.getJsonPrimitive((JsonElement) tag.getValue()).getContent());
                }
            } else {
                tags = null;
            }
            if (tags == null) {
                tags = MapsKt.emptyMap();
            }
            // An element is added to every category whose matches accepts its tags, so one element
            // can appear in several files or in none.
            Iterator matchIterator = PlaceCategory.getEntries().iterator();
            while (matchIterator.hasNext()) {
                PlaceCategory category = (PlaceCategory) matchIterator.next();
                if (category.matches(tags)) {
                    ((Collection) MapsKt.getValue(byCategory, category)).add(element);
                }
            }
        }
        LinkedHashMap jsonByCategory = new LinkedHashMap<>(MapsKt.mapCapacity(byCategory.size()));
        for (Map.Entry entry : (Set<Map.Entry>) byCategory.entrySet()) {
            Object category = entry.getKey();
            List list = (List) entry.getValue();
            LinkedHashMap json = new LinkedHashMap<>();
            // Each category file repeats the response's generated value when it is present,
            // followed by that category's matched elements.
            if (generated != null) {
                json.put("generated", generated);
            }
            json.put("elements", new JsonArray(list));
            jsonByCategory.put(category, new JsonObject(json).toString());
        }
        // Files go to a sibling directory named after the target plus .tmp, which is cleared first
        // so leftovers from an earlier run are removed.
        File tmpDir = new File(target.getParentFile(), target.getName() + ".tmp");
        FilesKt.deleteRecursively(tmpDir);
        tmpDir.mkdirs();
        int count = 0;
        for (Map.Entry entry : (Set<Map.Entry>) jsonByCategory.entrySet()) {
            PlaceCategory category = (PlaceCategory) entry.getKey();
            String json = (String) entry.getValue();
            FilesKt.writeText(new File(tmpDir, category.key + ".json"), json, Charsets.UTF_8);
            Set tagKeys2 = OverpassQueries.TAG_KEYS;
            // The returned count is the sum, over all category files, of what parsePlaces yields
            // for each.
            count += OverpassQueries.parsePlaces(json, category).size();
        }
        File metaFile = new File(tmpDir, "meta");
        Set tagKeys3 = OverpassQueries.TAG_KEYS;
        // The response is parsed a second time only to read generated as plain text; a missing or
        // non-primitive value leaves the date empty.
        Object generatedValue = JsonElementKt.getJsonObject(Json.Default.parseToJsonElement(trimmed)).get("generated");
        JsonPrimitive generatedPrimitive = generatedValue instanceof JsonPrimitive ? (JsonPrimitive) generatedValue : null;
        String generatedAt = generatedPrimitive != null ? generatedPrimitive.getContent() : null;
        // Meta is the count, a tab, then the date; e.g. 42 places with no generated value gives 42
        // followed by a tab, which listRegions reads back as count 42 and a null date.
        FilesKt.writeText(metaFile, count + "\t" + (generatedAt == null ? "" : generatedAt), Charsets.UTF_8);
        // The old region directory is removed first, then the temporary one is renamed onto its
        // path; renameTo reporting false throws "rename failed".
        FilesKt.deleteRecursively(target);
        if (!tmpDir.renameTo(target)) {
            throw new IllegalStateException("rename failed".toString());
        }
        return count;
    }
}
