/*
 * Immutable PlaceResult for a link that still has to be followed, carrying an optional label and
 * an optional fallback query. Equality, hashing and the "Resolve(...)" text form use all three
 * fields, so instances differing only in fallbackQuery are not equal.
 */
package app.geo;

import kotlin.jvm.internal.Intrinsics;

/** Link still to be resolved, with an optional label and fallback query. */
public final class ResolveResult implements PlaceResult {
    public final String url;
    public final String label;
    public final String fallbackQuery;

    public ResolveResult(String url, String label, String fallbackQuery) {
        this.url = url;
        this.label = label;
        this.fallbackQuery = fallbackQuery;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResolveResult)) {
            return false;
        }
        ResolveResult resolveResult = (ResolveResult) obj;
        if (!Intrinsics.areEqual(this.url, resolveResult.url) || !Intrinsics.areEqual(this.label, resolveResult.label) || !Intrinsics.areEqual(this.fallbackQuery, resolveResult.fallbackQuery)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // url is hashed directly and so must be non-null. label and fallbackQuery may be null and
        // then add 0 to the 31-based chain.
        int hashCode = this.url.hashCode() * 31;
        String str = this.label;
        int hashCode2 = (hashCode + (str == null ? 0 : str.hashCode())) * 31;
        String str2 = this.fallbackQuery;
        return hashCode2 + (str2 != null ? str2.hashCode() : 0);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Resolve(url=");
        sb.append(this.url);
        sb.append(", label=");
        sb.append(this.label);
        sb.append(", fallbackQuery=");
        return sb.append(this.fallbackQuery).append(")").toString();
    }
}
