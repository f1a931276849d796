/*
 * Coroutine body that downloads the places for one country from Overpass and installs them on
 * disk. It builds a single query scoped to the country's ISO3166-1 area at admin level 2 covering
 * every PlaceCategory, then tries the repository's mirrors in list order. The first mirror that
 * answers has its response compacted and handed to PoiRepository.writeCache under poisDir/iso, and
 * the count writeCache reports becomes the result. PoiRepository.fetchPois runs it on the IO
 * dispatcher.
 */
package app.places;

import app.geo.OverpassQueries;
import app.geo.PlaceCategory;
import app.geo.Region;

import java.io.File;
import java.util.List;
import java.util.Set;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

public final class PoiFetchCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Region $region;
    public final PoiRepository this$0;

    /**
     * Captures the region and repository so create can rebuild an identical instance for each run.
     */
    public PoiFetchCoroutine(Region region, PoiRepository repository, Continuation continuation) {
        super(2, continuation);
        this.$region = region;
        this.this$0 = repository;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((PoiFetchCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new PoiFetchCoroutine(this.$region, this.this$0, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            PoiRepository repository = this.this$0;
            // Propagates a failure delivered to the resumed coroutine before any network work
            // starts.
            ResultKt.throwOnFailure(result);
            Set tagKeys = OverpassQueries.TAG_KEYS;
            String iso = this.$region.iso;
            String iso2 = this.$region.iso;
            Intrinsics.checkNotNullParameter(iso, "iso");
            String query = OverpassQueries.buildQuery("(area.country)", 300, "area[\"ISO3166-1\"=\"" + iso + "\"][admin_level=2]->.country;", PlaceCategory.getEntries());
            Exception exc = null;
            // Try each Overpass mirror in turn, keeping the last failure
            for (String mirror : (List<String>) PoiRepository.mirrors) {
                try {
                    Set tagKeys2 = OverpassQueries.TAG_KEYS;
                    String trimmed = (String) OverpassQueries.compactResponse(PoiRepository.postQuery(repository, mirror, query)).getFirst();
                    int count = PoiRepository.writeCache(new File(repository.poisDir, iso2), trimmed);
                    // After a successful write, the region's file that cacheFile points at is
                    // removed, so listRegions no longer finds that single-file form for this
                    // country.
                    repository.cacheFile(iso2).delete();
                    return new Integer(count);
                } catch (Exception e) {
                    exc = e;
                }
            }
            // Reached only when every mirror threw: the last mirror's exception is rethrown, and
            // an empty mirror list gives "no mirrors".
            throw exc == null ? new IllegalStateException("no mirrors") : exc;
        } catch (Throwable error) {
            // Checked exceptions such as IOException from postQuery escape unchanged instead of
            // being wrapped.
            throw rethrowUnchecked(error);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
