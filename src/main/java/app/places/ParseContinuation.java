/*
 * Keeps the locals of LocationResolver.geocode across a suspension point: a url, a name, an items
 * list, a client holder and a raw string. On resumption, invokeSuspend stores the delivered value
 * and re-enters geocode with this object. RedirectLoopException is unchecked, so declaring it here
 * does not force callers to catch it.
 */
package app.places;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import app.location2.LocationResolver;

import java.util.List;

public final class ParseContinuation extends ContinuationImpl
{

    public String url;
    public String name;
    public List items;
    public ClientHolder client;
    public String raw;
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
        return resolver.geocode(null, null, null, this);
    }

    public ParseContinuation(LocationResolver locationresolver, Continuation continuation)
    {
        super(continuation);
        resolver = locationresolver;
    }
}
