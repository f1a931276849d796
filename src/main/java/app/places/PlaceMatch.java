/*
 * Immutable geocoding match made of non-null coordinates, an optional display name and a scope
 * string, with value equality, hashing and toString over all three.
 */
package app.places;

import app.geo.LatLng;

import kotlin.jvm.internal.Intrinsics;

public final class PlaceMatch
{

    public final LatLng coords;
    public final String displayName;
    public final String scope;

    @Override
    public final boolean equals(Object obj)
    {
label0:
        {
            // Identity returns true at once; otherwise the other object must be a PlaceMatch with
            // equal coords, displayName and scope, each compared null-safely.
            if (this != obj)
            {
                if (!(obj instanceof PlaceMatch))
                {
                    break label0;
                }
                obj = (PlaceMatch)obj;
                if (!Intrinsics.areEqual(coords, ((PlaceMatch) (obj)).coords) || !Intrinsics.areEqual(displayName, ((PlaceMatch) (obj)).displayName) || !Intrinsics.areEqual(scope, ((PlaceMatch) (obj)).scope))
                {
                    break label0;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode()
    {
        int j = coords.hashCode();
        int i;
        if (displayName == null)
        {
            i = 0;
        } else
        {
            i = displayName.hashCode();
        }
        // Combines the fields as (coords·31 + name)·31 + scope, with 0 standing in for a null
        // displayName; scope is dereferenced directly here.
        return scope.hashCode() + (i + j * 31) * 31;
    }

    @Override
    public final String toString()
    {
        return "Match(coords=" + coords + ", displayName=" + displayName + ", scope=" + scope + ")";
    }

    public PlaceMatch(LatLng latlng, String s, String s1)
    {
        // Only coords is null-checked; displayName may be null.
        Intrinsics.checkNotNullParameter(latlng, "coords");
        coords = latlng;
        displayName = s;
        scope = s1;
    }
}
