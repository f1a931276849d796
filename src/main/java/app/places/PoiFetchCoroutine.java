package app.places;

import app.geo.OverpassQueries;
import app.geo.Region;

import java.io.File;
import java.util.List;
import java.util.Set;

public final class PoiFetchCoroutine extends H1.i_2 implements O1.p_2 {
    public final Region $region;
    public final PoiRepository this$0;

    public PoiFetchCoroutine(Region region, PoiRepository repository, F1.d_2 continuation) {
        super(2, continuation);
        this.$region = region;
        this.this$0 = repository;
    }

    @Override
    public final Object f(Object scope, Object continuation) {
        return ((PoiFetchCoroutine) h((Y1.x_2) scope, (F1.d_2) continuation)).j(B1.v_2.a);
    }

    @Override
    public final F1.d_2 h(Object value, F1.d_2 continuation) {
        return new PoiFetchCoroutine(this.$region, this.this$0, continuation);
    }

    @Override
    public final Object j(Object result) {
        try {
            PoiRepository repository = this.this$0;
            B1.a_2.d(result);
            Set tagKeys = OverpassQueries.TAG_KEYS;
            String iso = this.$region.iso;
            String iso2 = this.$region.iso;
            P1.h_2.e(iso, "iso");
            String query = OverpassQueries.buildQuery$default("(area.country)", 300, "area[\"ISO3166-1\"=\"" + iso + "\"][admin_level=2]->.country;", null, 8);
            Exception exc = null;
            // Try each Overpass mirror in turn, keeping the last failure
            for (String mirror : (List<String>) PoiRepository.mirrors) {
                try {
                    Set tagKeys2 = OverpassQueries.TAG_KEYS;
                    String trimmed = (String) OverpassQueries.trimResponse(PoiRepository.postQuery(repository, mirror, query)).b;
                    int count = PoiRepository.writeCache(new File(repository.poisDir, iso2), trimmed);
                    repository.cacheFile(iso2).delete();
                    return new Integer(count);
                } catch (Exception e) {
                    exc = e;
                }
            }
            throw exc == null ? new IllegalStateException("no mirrors") : exc;
        } catch (Throwable error) {
            throw rethrowUnchecked(error);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
