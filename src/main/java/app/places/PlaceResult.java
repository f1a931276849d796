/*
 * Immutable outcome of a place lookup: non-null coordinates, an optional label, a via string, an
 * optional route list and an optional PlaceMatch. Equality, hashing and toString cover all five,
 * and a mask argument in the main constructor can clear the route and match.
 */
package app.places;

import app.geo.LatLng;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class PlaceResult
{

    public final LatLng coords;
    public final String label;
    public final PlaceMatch match;
    public final List route;
    public final String via;

    @Override
    public final boolean equals(Object obj)
    {
label0:
        {
            if (this != obj)
            {
                if (!(obj instanceof PlaceResult))
                {
                    break label0;
                }
                obj = (PlaceResult)obj;
                // Fields are compared null-safely in the order coords, label, via, route, match;
                // the first mismatch returns false.
                if (!Intrinsics.areEqual(coords, ((PlaceResult) (obj)).coords) || !Intrinsics.areEqual(label, ((PlaceResult) (obj)).label) || !Intrinsics.areEqual(via, ((PlaceResult) (obj)).via) || !Intrinsics.areEqual(route, ((PlaceResult) (obj)).route) || !Intrinsics.areEqual(match, ((PlaceResult) (obj)).match))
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
        String s = label;
        int i;
        int k;
        if (s == null)
        {
            i = 0;
        } else
        {
            i = s.hashCode();
        }
        // via is dereferenced directly, while a null label or route adds 0.
        k = via.hashCode();
        int l;
        if (route == null)
        {
            l = 0;
        } else
        {
            l = route.hashCode();
        }
        // With a null match the hash stops at the four-field value, without a final multiply by
        // 31.
        if (match != null)
        {
            return (((i + j * 31) * 31 + k) * 31 + l) * 31 + match.hashCode();
        } else
        {
            return ((i + j * 31) * 31 + k) * 31 + l;
        }
    }

    @Override
    public final String toString()
    {
        return "Result(coords=" + coords + ", label=" + label + ", via=" + via + ", route=" + route + ", match=" + match + ")";
    }

    public PlaceResult(LatLng latlng, String s, String s1, List list, PlaceMatch placematch, int i)
    {
        Intrinsics.checkNotNullParameter(latlng, "coords");
        List list1 = list;
        // Mask bit 8 forces route to null and bit 0x10 forces match to null, whatever was passed.
        // For example, 0x18 clears both and 0 keeps both.
        if ((i & 8) != 0)
        {
            list1 = null;
        }
        PlaceMatch placematch1 = placematch;
        if ((i & 0x10) != 0)
        {
            placematch1 = null;
        }
        coords = latlng;
        label = s;
        via = s1;
        route = list1;
        match = placematch1;
    }

    /** A result without a match, as a route carries its stops. */
    public PlaceResult(LatLng latlng, String s, String s1, List list)
    {
        this(latlng, s, s1, list, null, 0x10);
    }
}
