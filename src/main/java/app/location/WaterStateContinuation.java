/*
 * Saved state for one suspending call of LocationSource.getLastKnownLatLng. It keeps the source
 * and result across suspension and re-enters that method on resume.
 */
package app.location;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class WaterStateContinuation extends ContinuationImpl {
    public LocationSource source;
    public Object result;
    public int state;
    public final LocationSource owner;

    public WaterStateContinuation(LocationSource locationSource, Continuation continuation) {
        super(continuation);
        this.owner = locationSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the call as resumed.
        this.state |= Integer.MIN_VALUE;
        // Resumes getLastKnownLatLng with this object, which carries the state it stopped at.
        return this.owner.getLastKnownLatLng(this);
    }
}
