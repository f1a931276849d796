/*
 * Keeps the locals of LocationResolver.resolveRoute across a suspension point: the receiver, the
 * query, the input items and the loop state (pending and collected results, the iterator and the
 * current element), plus two RouteStop endpoints and a client holder. On resumption, invokeSuspend
 * stores the delivered value and re-enters resolveRoute with this object.
 */
package app.places;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import app.geo.RouteStop;

import app.location2.LocationResolver;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class QueryContinuation extends ContinuationImpl
{

    public LocationResolver receiver;
    public String query;
    public List items;
    public Collection pending;
    public Iterator iterator;
    public RouteStop fromCoords;
    public RouteStop toCoords;
    public Object current;
    public ClientHolder client;
    public Collection collected;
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
        return resolver.resolveRoute(null, null, null, this);
    }

    public QueryContinuation(LocationResolver locationresolver, Continuation continuation)
    {
        super(continuation);
        resolver = locationresolver;
    }
}
