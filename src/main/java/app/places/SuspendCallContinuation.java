/*
 * Keeps the receiver of LocationResolver.resolveLocation across a suspension point. On resumption,
 * invokeSuspend stores the delivered value and re-enters resolveLocation with this object.
 */
package app.places;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import app.location2.LocationResolver;

public final class SuspendCallContinuation extends ContinuationImpl
{

    public LocationResolver receiver;
    public Object result;
    public int resumeState;
    public final LocationResolver resolver;

    @Override
    public final Object invokeSuspend(Object obj)
    {
        result = obj;
        // flags the continuation as resumed
        resumeState = resumeState | 0x80000000;
        return resolver.resolveLocation(this);
    }

    public SuspendCallContinuation(LocationResolver locationresolver, Continuation continuation)
    {
        super(continuation);
        resolver = locationresolver;
    }
}
