package androidx.activity;

import android.app.Activity;

import app.location.PlacesStore;
import app.places.PoiRepository;
import kotlin.jvm.functions.Function0;

/** The screens' lazy stores: kinds 2 and 4 make the activity's PlacesStore, kind 5 its PoiRepository. */
public final class d_2<T> implements Function0<T> {
    public final int kind;
    public final Activity activity;

    public d_2(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T invoke() {
        return (T) (kind == 5 ? new PoiRepository(activity) : new PlacesStore(activity));
    }
}
