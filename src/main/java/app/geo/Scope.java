/*
 * Value object pairing a name with a string-to-string parameter map, compared, hashed and printed
 * over both fields.
 */
package app.geo;

import java.util.Map;
import kotlin.jvm.internal.Intrinsics;


public final class Scope {
    public final String name;
    public final Map<String, String> params;

    public Scope(String name, Map<String, String> params) {
        this.name = name;
        this.params = params;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Scope)) return false;
        Scope that = (Scope) other;
        if (!Intrinsics.areEqual(this.name, that.name)) return false;
        if (!Intrinsics.areEqual(this.params, that.params)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Both name and params are dereferenced here, so hashing needs them non-null, while equals
        // accepts nulls; the name hash is scaled by 31 before the map hash is added.
        return this.params.hashCode() + (this.name.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Scope(name=" + this.name + ", params=" + this.params + ")";
    }
}
