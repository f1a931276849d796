/*
 * Immutable record of a region's installed data: the region, a point count, a nullable generated
 * string, a nullable update time in milliseconds, and bundled and stale flags. Equality, hashing
 * and toString all cover the six fields.
 */
package app.places;

import app.geo.Region;

import kotlin.jvm.internal.Intrinsics;

public final class InstalledRegion
{

    public final boolean bundled;
    public final int points;
    public final Region region;
    public final boolean stale;
    public final String generated;    // nullable
    public final Long updatedMs;      // nullable

    public InstalledRegion(Region region1, int i, String s, Long long1, boolean flag, boolean flag1)
    {
        region = region1;
        points = i;
        generated = s;
        updatedMs = long1;
        bundled = flag;
        stale = flag1;
    }

    @Override
    public final boolean equals(Object obj)
    {
        // Identity returns true at once; otherwise the other object must be an InstalledRegion
        // whose six fields all match.
        if (this != obj)
        {
            if (!(obj instanceof InstalledRegion))
            {
                return false;
            }
            obj = (InstalledRegion)obj;
            // areEqual compares null-safely, so two records that both have null generated or
            // updatedMs values can still be equal.
            if (!Intrinsics.areEqual(region, ((InstalledRegion) (obj)).region) || points != ((InstalledRegion) (obj)).points || !Intrinsics.areEqual(generated, ((InstalledRegion) (obj)).generated) || !Intrinsics.areEqual(updatedMs, ((InstalledRegion) (obj)).updatedMs) || bundled != ((InstalledRegion) (obj)).bundled || stale != ((InstalledRegion) (obj)).stale)
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode()
    {
        // Folds the fields in declaration order, multiplying by 31 before each next field is
        // added, so equal records always give equal hashes.
        int i = region.hashCode() * 31;
        int j = (Integer.hashCode(points) + i) * 31;
        int k;
        if (generated == null)
        {
            // A null field adds 0, so a null and a value whose hash is 0 give the same hash, while
            // equals still tells them apart.
            k = (j + 0) * 31;
        } else
        {
            k = (j + generated.hashCode()) * 31;
        }
        int l;
        if (updatedMs != null)
        {
            l = (k + updatedMs.hashCode()) * 31;
        } else
        {
            l = (k + 0) * 31;
        }
        int m = (Boolean.hashCode(bundled) + l) * 31;
        return Boolean.hashCode(stale) + m;
    }

    @Override
    public final String toString()
    {
        return "Installed(region=" + region + ", points=" + points + ", generated=" + generated + ", updatedMs=" + updatedMs + ", bundled=" + bundled + ", stale=" + stale + ")";
    }
}
