/*
 * Finds places of one category around a center point and returns them through
 * PlaceService.selectForNow with a label naming their source. It first re-unpacks the bundled
 * asset into bundledDir if the app was updated. It then loads per-country point files, keeping the
 * parsed list in a static cache under a key built from the data files. If the nearest offline
 * point is within 10 km, those results are used. Otherwise Overpass mirrors are tried in order,
 * and the offline list is the fallback when all of them fail.
 */
package app.places;

import kotlin.Result;

import kotlin.Pair;

import kotlin.ResultKt;

import kotlin.Unit;

import kotlin.collections.ArraysKt;

import kotlin.collections.CollectionsKt;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.io.CloseableKt;

import kotlin.io.TextStreamsKt;


import kotlin.sequences.Sequence;


import kotlin.io.FilesKt;


import kotlin.io.FileWalkDirection;


import kotlin.jvm.functions.Function2;


import kotlin.sequences.SequencesKt;


import kotlin.text.Charsets;


import kotlin.text.StringsKt;


import kotlinx.coroutines.CoroutineScope;



import app.geo.Countries;

import app.geo.LatLng;

import app.geo.NearbyPoint;

import app.geo.OverpassQueries;

import app.geo.PlaceCategory;

import app.geo.Region;

import kotlin.jvm.internal.Intrinsics;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class NearbyLookup extends SuspendLambda
    implements Function2<Object, Object, Object>
{

    /**
     * Set by create to the scope the lambda runs in.
     */
    public Object scope;
    public final PlaceService service;
    public final PlaceCategory category;
    public final LatLng center;
    public final Double hint;
    public final int limit;

    public NearbyLookup(PlaceService placeservice, PlaceCategory placecategory, LatLng latlng, Double double1, int i, Continuation continuation)
    {
        super(2, continuation);
        service = placeservice;
        category = placecategory;
        center = latlng;
        hint = double1;
        limit = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj1)
    {
        // Every call builds a new instance bound to the given scope and runs it straight away with
        // Unit, so each run starts from the first step.
        return ((NearbyLookup)create((CoroutineScope)obj, (Continuation)obj1)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation)
    {
        NearbyLookup lookup = new NearbyLookup(service, category, center, hint, limit, continuation);
        lookup.scope = obj;
        return lookup;
    }

    @Override
    public final Object invokeSuspend(Object obj)
    {
        // A failure delivered as the start value is rethrown before any file or network work
        // begins.
        ResultKt.throwOnFailure(obj);
        CoroutineScope coroutinescope = (CoroutineScope)scope;
        PoiRepository store = service.store;
        PlaceCategory placecategory = category;
        store.getClass();
        Intrinsics.checkNotNullParameter(placecategory, "category");
unpacked:
        {
            // The lock on the repository stops two lookups that share it from writing bundledDir
            // and the stamp file at the same time.
            synchronized (store)
            {
                File stamp = new File(store.bundledDir.getParentFile(), "apk.stamp");
                Object updateTime;
                try
                {
                    // If the package info can't be read, the failure becomes -1 at the next step,
                    // and that value is what the stamp then compares against and stores.
                    updateTime = store.context.getPackageManager().getPackageInfo(store.context.getPackageName(), 0).lastUpdateTime;
                }
                catch (Throwable throwable)
                {
                    updateTime = ResultKt.createFailure(throwable);
                }
                long lastUpdate = ((Number) (updateTime instanceof Result.Failure ? Long.valueOf(-1L) : updateTime)).longValue();
                // bundled data is only unpacked again when the app was updated
                if (new File(store.bundledDir, "meta").exists())
                {
                    File stampFile;
                    if (stamp.exists())
                    {
                        stampFile = stamp;
                    } else
                    {
                        stampFile = null;
                    }
                    // Unpacking is skipped only if meta exists and the stamp text equals
                    // lastUpdate exactly, for example "12345" against 12345. A missing stamp reads
                    // as null, which never matches, so the asset is unpacked.
                    if (Intrinsics.areEqual(stampFile != null ? FilesKt.readText(stampFile, Charsets.UTF_8) : null, String.valueOf(lastUpdate)))
                    {
                        break unpacked;
                    }
                }
                Object json;
read:
                {
                    Throwable failure;
failed:
                    {
                        BufferedReader reader;
                        try
                        {
                            // Any failure while opening, reading or closing the asset ends up as a
                            // Result failure, so text is null at the check below and the files
                            // already on disk are left as they are.
                            InputStream stream = store.context.getAssets().open("pois_nl.json");
                            Intrinsics.checkNotNullExpressionValue(stream, "open(...)");
                            Charset charset = Charsets.UTF_8;
                            InputStreamReader streamreader = new InputStreamReader(stream, charset);
                            reader = new BufferedReader(streamreader, 8192);
                        }
                        catch (Throwable throwable)
                        {
                            failure = throwable;
                            break failed;
                        }
                        try
                        {
                            json = TextStreamsKt.readText(reader);
                        }
                        catch (Throwable throwable)
                        {
                            try
                            {
                                throw throwable;
                            }
                            catch (Throwable rethrown)
                            {
                                try
                                {
                                    // On a read error the reader is closed with that error
                                    // attached, and the failure is then recorded instead of being
                                    // thrown.
                                    CloseableKt.closeFinally(reader, throwable);
                                    throw rethrown;
                                }
                                catch (Throwable closeFailure)
                                {
                                    failure = closeFailure;
                                    break failed;
                                }
                            }
                        }
                        try
                        {
                            CloseableKt.closeFinally(reader, null);
                            break read;
                        }
                        catch (Throwable throwable)
                        {
                            failure = throwable;
                        }
                    }
                    json = ResultKt.createFailure(failure);
                }
                String text = (String) (json instanceof Result.Failure ? null : json);
                if (text != null)
                {
                    File parentFile = store.bundledDir.getParentFile();
                    if (parentFile != null)
                    {
                        // The parent directory is created before writing; mkdirs does nothing if
                        // it already exists.
                        parentFile.mkdirs();
                    }
                    PoiRepository.writeCache(store.bundledDir, text);
                    // The stamp is written after the data, so if writeCache throws, the old stamp
                    // stays and the next lookup unpacks again.
                    FilesKt.writeText(stamp, String.valueOf(lastUpdate), Charsets.UTF_8);
                }
            }
        }
        String key = placecategory.key;
        File poisDir = store.poisDir;
        Intrinsics.checkNotNullParameter(poisDir, "<this>");
        FileWalkDirection direction = FileWalkDirection.TOP_DOWN;
        // Every regular file under poisDir, walked top-down, counts as downloaded data; waterDir
        // adds only its direct entries.
        Sequence<File> walk = FilesKt.walk(poisDir, direction);
        Sequence<File> downloaded = SequencesKt.filter(walk, File::isFile);
        File[] files = store.waterDir.listFiles();
        if (files == null)
        {
            // listFiles gives null when waterDir is missing or is not a directory, and an empty
            // array keeps the key-building step working in that case.
            files = new File[0];
        }
        Sequence<File>[] sources = new Sequence[]{downloaded, ArraysKt.asSequence(files)};
        Sequence<Sequence<File>> sourceList = ArraysKt.asSequence(sources);
        Sequence<File> allFiles = SequencesKt.flatten(sourceList);
        // the cache key changes whenever any of the data files changes
        String cacheKey = key + "|" + SequencesKt.joinToString(allFiles, ", ", "", "", -1, "...", file -> file.getPath() + ":" + file.length() + ":" + file.lastModified());
        // CACHE is static and keyed by category, so every lookup shares it; a stored entry is
        // reused only when its key string is equal to the new one.
        Pair cached = (Pair) PoiRepository.CACHE.get(placecategory);
        List points;
loaded:
        {
            if (cached != null)
            {
                if (!Intrinsics.areEqual(cached.getFirst(), cacheKey))
                {
                    cached = null;
                }
                if (cached != null)
                {
                    points = (List) cached.getSecond();
                    break loaded;
                }
            }
            // Each country contributes at most one file. A downloaded directory with meta wins; if
            // it lacks the category file, the country is skipped without trying the other sources.
            // Next comes the cache file, for WATER only, and then the bundled copy, for NL only.
            List builder = CollectionsKt.createListBuilder();
            for (Region region : (List<Region>) Countries.COUNTRIES)
            {
                String code = region.iso;
                File file;
                if (new File(new File(store.poisDir, code), "meta").exists())
                {
                    file = new File(new File(store.poisDir, code), placecategory.key + ".json");
                    if (!file.exists())
                    {
                        file = null;
                    }
                } else if (store.cacheFile(code).exists() && placecategory == PlaceCategory.WATER)
                {
                    file = store.cacheFile(code);
                } else if (code.equals("NL"))
                {
                    file = new File(store.bundledDir, placecategory.key + ".json");
                    if (!file.exists())
                    {
                        file = null;
                    }
                } else
                {
                    file = null;
                }
                if (file == null)
                {
                    continue;
                }
                Object parsed;
                try
                {
                    // A file that fails to read or parse adds an empty list, so one bad country
                    // does not drop the points of the others.
                    parsed = OverpassQueries.parsePlaces(FilesKt.readText(file, Charsets.UTF_8), placecategory);
                }
                catch (Throwable throwable)
                {
                    parsed = ResultKt.createFailure(throwable);
                }
                List empty = CollectionsKt.emptyList();
                if (parsed instanceof Result.Failure)
                {
                    parsed = empty;
                }
                builder.addAll((Collection) parsed);
            }
            points = CollectionsKt.build(builder);
            // The fresh list replaces any older entry for this category, together with the key it
            // was built from.
            PoiRepository.CACHE.put(placecategory, new Pair(cacheKey, points));
        }
        List nearby = OverpassQueries.sortByDistance(points, center);
        // After sorting, the first entry is the nearest point. A nearest point at 9,800 m keeps
        // the offline result; one at 10,200 m, or an empty list, goes on to the network.
        if (!nearby.isEmpty() && ((NearbyPoint) CollectionsKt.first(nearby)).distanceM <= 10000.0)
        {
            // The label counts every loaded point, not only those close to the center.
            return service.selectForNow(nearby, hint, limit, "offline (" + points.size() + " points)");
        }
        LatLng latlng = center;
        Intrinsics.checkNotNullParameter(latlng, "c");
        // One query covers a 10000 m radius around the center, for the requested category only.
        String query = OverpassQueries.buildQuery("(around:10000," + latlng.latitude + "," + latlng.longitude + ")", 10, "", CollectionsKt.listOf(category));
        // Mirrors are tried in list order. A mirror that throws is skipped, and the first that
        // returns a list decides the result.
        for (String endpoint : (List<String>) PoiRepository.mirrors)
        {
            PlaceService placeservice = service;
            PlaceCategory requested = category;
            Object fetched;
            try
            {
                fetched = placeservice.queryElements(endpoint, query, requested);
            }
            catch (Throwable throwable)
            {
                fetched = ResultKt.createFailure(throwable);
            }
            if (fetched instanceof Result.Failure)
            {
                fetched = null;
            }
            List live = (List) fetched;
            if (live == null)
            {
                continue;
            }
            String host = StringsKt.substringBefore(StringsKt.substringAfter(endpoint, "//", endpoint), '/', endpoint);
            PlaceService owner = service;
            return owner.selectForNow(OverpassQueries.sortByDistance(live, center), hint, limit, "live (" + host + ")");
        }
        // When every mirror fails, the offline list is returned anyway, even if its nearest point
        // is farther than 10 km, and the label says whether any data existed.
        return service.selectForNow(nearby, hint, limit, nearby.isEmpty() ? "no data" : "offline, Overpass unreachable");
    }
}
