/*
 * Keeps the locals of PlaceService.fetchSummary across a suspension point: the hint, the best
 * PoolResult so far and a loop index. On resumption, invokeSuspend stores the delivered value and
 * re-enters fetchSummary with this object, so the method continues from the saved state.
 */
package app.places;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class GatherContinuation extends ContinuationImpl
{

    public Double hint;
    public PoolResult best;
    public int index;
    public Object result;
    public int resumeState;
    public final PlaceService service;

    @Override
    public final Object invokeSuspend(Object obj)
    {
        result = obj;
        // flags the continuation as resumed
        resumeState = resumeState | 0x80000000;
        return service.fetchSummary(null, null, null, 0, this);
    }

    public GatherContinuation(PlaceService placeservice, Continuation continuation)
    {
        super(continuation);
        service = placeservice;
    }
}
