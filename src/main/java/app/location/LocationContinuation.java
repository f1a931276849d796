/*
 * Saved state for one suspending call of LocationSource.fetchLocation. The fields hold its locals
 * (source, cancellation source, location) across suspension points. invokeSuspend re-enters
 * fetchLocation with this same object.
 */
package app.location;

import android.location.Location;

import com.google.android.gms.tasks.CancellationTokenSource;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LocationContinuation extends ContinuationImpl {
    /**
     * Locals kept here survive while fetchLocation is suspended and are read back when it resumes.
     */
    public LocationSource source;
    public CancellationTokenSource completer;
    public Location location;
    public final LocationSource owner;
    public Object result;
    public int state;

    public LocationContinuation(LocationSource locationSource, Continuation continuation) {
        super(continuation);
        this.owner = locationSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the call as resumed.
        this.state |= Integer.MIN_VALUE;
        // Hands this object back to fetchLocation, which reads state and the saved fields to
        // continue where it stopped.
        return this.owner.fetchLocation(this);
    }
}
