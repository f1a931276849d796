/*
 * Measures the route distance from a start point to one Poi through PlaceService.routeDistance. It
 * returns a Pair of the Poi and its distance, or null when that call throws or returns null, so
 * callers can drop such entries without handling exceptions.
 */
package app.places;

import kotlin.Result;

import kotlin.Pair;

import kotlin.ResultKt;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import app.geo.LatLng;

import app.geo.Poi;

public final class SingleSourceLookup extends SuspendLambda
    implements Function2<Object, Object, Object>
{

    public Object scope;
    public final PlaceService service;
    public final LatLng coords;
    public final Poi request;

    public SingleSourceLookup(PlaceService placeservice, LatLng latlng, Poi poi, Continuation continuation)
    {
        super(2, continuation);
        service = placeservice;
        coords = latlng;
        request = poi;
    }

    @Override
    public final Object invoke(Object obj, Object obj1)
    {
        return ((SingleSourceLookup)create((CoroutineScope)obj, (Continuation)obj1)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation)
    {
        LatLng latlng = coords;
        Poi poi = request;
        SingleSourceLookup lookup = new SingleSourceLookup(service, latlng, poi, continuation);
        lookup.scope = obj;
        // The new instance reuses the captured start point and Poi and records the scope it runs
        // in.
        return lookup;
    }

    @Override
    public final Object invokeSuspend(Object obj)
    {
        Poi poi = request;
        // A failure delivered as the start value is rethrown before the distance call.
        ResultKt.throwOnFailure(obj);
        CoroutineScope coroutinescope = (CoroutineScope)scope;
        PlaceService placeservice = service;
        LatLng latlng = coords;
        Object value;
        try
        {
            value = placeservice.routeDistance(latlng, poi.coords);
        }
        catch (Throwable throwable)
        {
            value = ResultKt.createFailure(throwable);
        }
        boolean failed = value instanceof Result.Failure;
        Pair pair = null;
        // For example, a distance of 1234.5 gives Pair(poi, 1234.5); a thrown error, caught as a
        // Result failure, or a null return gives null.
        Number number = (Double) (failed ? null : value);
        if (number != null)
        {
            double doubleValue = number.doubleValue();
            Double boxed = new Double(doubleValue);
            pair = new Pair(poi, boxed);
        }
        return pair;
    }
}
