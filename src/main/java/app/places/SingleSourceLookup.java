package app.places;

import base.FailureMarker;

import base.Pair;

import base.ResultFailure;

import base.UnitValue;

import suspend.Continuation;

import coroutines.SuspendLambda;

import functions.Function2;

import scope.CoroutineScope;

import app.geo.LatLng;

import app.geo.Poi;

/**
 * Looks up one value for a single POI. The result is a (poi, value) pair, or null.
 */
public final class SingleSourceLookup extends SuspendLambda
    implements Function2
{

    public Object scope;
    public final PlaceService service;
    public final LatLng coords;
    public final Poi request;

    public SingleSourceLookup(PlaceService placeservice, LatLng latlng, Poi poi, Continuation continuation)
    {
        service = placeservice;
        coords = latlng;
        request = poi;
        super(2, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj1)
    {
        return ((SingleSourceLookup)create((CoroutineScope)obj, (Continuation)obj1)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation)
    {
        LatLng latlng = coords;
        Poi poi = request;
        SingleSourceLookup lookup = new SingleSourceLookup(service, latlng, poi, continuation);
        lookup.scope = obj;
        return lookup;
    }

    @Override
    public final Object invokeSuspend(Object obj)
    {
        Poi poi = request;
        ResultFailure.throwOnFailure(obj);
        CoroutineScope coroutinescope = (CoroutineScope)scope;
        PlaceService placeservice = service;
        LatLng latlng = coords;
        Object value;
        try
        {
            // Exceptions from fetchValue are caught here, so a failed lookup gives null instead of
            // failing the coroutine.
            value = PlaceService.fetchValue(placeservice, latlng, poi.id);
        }
        catch (Throwable throwable)
        {
            value = ResultFailure.createFailure(throwable);
        }
        boolean failed = value instanceof FailureMarker;
        Pair pair = null;
        Number number = (Double) (failed ? null : value);
        // A null value also gives null, so callers cannot tell a failed fetch from a missing
        // value.
        if (number != null)
        {
            double doubleValue = number.doubleValue();
            Double boxed = new Double(doubleValue);
            pair = new Pair(poi, boxed);
        }
        return pair;
    }
}
