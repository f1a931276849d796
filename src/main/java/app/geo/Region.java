/*
 * Value type pairing an ISO country code with a display name, equal when both fields match.
 * flagEmoji renders the code as a flag made of Unicode regional indicator symbols.
 */
package app.geo;

import java.util.ArrayList;
import java.util.Locale;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

/** A country: ISO code and display name. */
public final class Region {
    public final String iso;
    public final String name;

    public Region(String iso, String name) {
        this.iso = iso;
        this.name = name;
    }

    /** The ISO code as a flag: each letter offset to its regional indicator. */
    @NotNull
    public final String flagEmoji() {
        // Upper-casing first makes "nl" and "NL" give the same flag.
        String upperCase = this.iso.toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
        ArrayList<String> destination = new ArrayList<>(upperCase.length());
        int i = 0;
        while (i < upperCase.length()) {
            // 127462 is the code point of regional indicator A, so 'N' - 'A' = 13 maps N to
            // 127475. These symbols lie outside the basic plane, so toChars returns a surrogate
            // pair.
            destination.add(new String(Character.toChars((upperCase.charAt(i) - 'A') + 127462)));
            i++;
        }
        // Joins with no separator, prefix, postfix or limit, so "NL" becomes two adjacent
        // indicator symbols.
        return CollectionsKt.joinToString(destination, "", "", "", -1, "...", null);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Region)) {
            return false;
        }
        Region region = (Region) other;
        return Intrinsics.areEqual(this.iso, region.iso) && Intrinsics.areEqual(this.name, region.name);
    }

    @Override
    public final int hashCode() {
        return (this.iso.hashCode() * 31) + this.name.hashCode();
    }

    @NotNull
    @Override
    public final String toString() {
        return "Region(iso=" + this.iso + ", name=" + this.name + ')';
    }
}
