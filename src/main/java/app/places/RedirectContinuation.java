/*
 * Keeps the locals of LocationResolver.parseLinkLocation across a suspension point, namely the
 * receiver, name, value, entry and an iterator. On resumption, invokeSuspend stores the delivered
 * value and re-enters parseLinkLocation with this object.
 */
package app.places;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import app.location2.LocationResolver;

import java.util.Iterator;

public final class RedirectContinuation extends ContinuationImpl
{

    public LocationResolver receiver;
    public Object name;
    public Object value;
    public Object entry;
    public Iterator iterator;
    public Object result;
    public int resumeState;
    public final LocationResolver resolver;

    @Override
    public final Object invokeSuspend(Object obj)
        throws RedirectLoopException
    {
        result = obj;
        // flags the continuation as resumed
        resumeState = resumeState | 0x80000000;
        return resolver.parseLinkLocation(null, this);
    }

    public RedirectContinuation(LocationResolver locationresolver, Continuation continuation)
    {
        super(continuation);
        resolver = locationresolver;
    }
}
