/*
 * Pairs two NearbyPoint lists, points and pool, with a non-null source label, and gives value
 * equality, hashing and toString over the three.
 */
package app.places;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import app.geo.NearbyPoint;

public final class PoolResult
{

    public final List<NearbyPoint> points;
    public final List<NearbyPoint> pool;
    public final String source;

    @Override
    public final boolean equals(Object obj)
    {
// Identity returns true at once; otherwise all three fields must be equal under areEqual.
label0:
        {
            if (this != obj)
            {
                if (!(obj instanceof PoolResult))
                {
                    break label0;
                }
                obj = (PoolResult)obj;
                if (!Intrinsics.areEqual(points, ((PoolResult) (obj)).points) || !Intrinsics.areEqual(pool, ((PoolResult) (obj)).pool) || !Intrinsics.areEqual(source, ((PoolResult) (obj)).source))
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
        // Hash is (points·31 + pool)·31 + source; both lists are dereferenced directly.
        return source.hashCode() + (pool.hashCode() + points.hashCode() * 31) * 31;
    }

    @Override
    public final String toString()
    {
        return "Result(points=" + points + ", pool=" + pool + ", source=" + source + ")";
    }

    public PoolResult(List list, List list1, String s)
    {
        // Only source is null-checked; the two lists are stored as given.
        Intrinsics.checkNotNullParameter(s, "source");
        points = list;
        pool = list1;
        source = s;
    }
}
