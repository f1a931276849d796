/*
 * Outcome of following redirects: the coordinates found, or null, the last URL reached, and the
 * list of URLs visited. Equality, hashing and toString cover all three.
 */
package app.places;

import app.geo.LatLng;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class RedirectResult
{

    public final LatLng coords;
    public final String finalUrl;
    public final List hops;

    @Override
    public final boolean equals(Object obj)
    {
label0:
        {
            // Identity returns true at once; otherwise coords, finalUrl and hops must all be equal
            // under areEqual.
            if (this != obj)
            {
                if (!(obj instanceof RedirectResult))
                {
                    break label0;
                }
                obj = (RedirectResult)obj;
                if (!Intrinsics.areEqual(coords, ((RedirectResult) (obj)).coords) || !Intrinsics.areEqual(finalUrl, ((RedirectResult) (obj)).finalUrl) || !Intrinsics.areEqual(hops, ((RedirectResult) (obj)).hops))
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
        int i;
        if (coords == null)
        {
            i = 0;
        } else
        {
            i = coords.hashCode();
        }
        // A null coords adds 0 before the multiply; finalUrl and hops are dereferenced directly.
        return (finalUrl.hashCode() + i * 31) * 31 + hops.hashCode();
    }

    @Override
    public final String toString()
    {
        return "Result(coords=" + coords + ", finalUrl=" + finalUrl + ", hops=" + hops + ")";
    }

    public RedirectResult(LatLng latlng, String s, ArrayList arraylist)
    {
        Intrinsics.checkNotNullParameter(s, "finalUrl");
        coords = latlng;
        finalUrl = s;
        // The given list is stored itself rather than a copy, so later changes to it show through
        // hops.
        hops = arraylist;
    }
}
