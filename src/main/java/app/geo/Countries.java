/*
 * Holds a list of twenty European countries, each a Region pairing a two-letter ISO code with an
 * English name, in declaration order.
 */
package app.geo;

import java.util.List;
import kotlin.collections.CollectionsKt;

public abstract class Countries {

    /**
     * Every code is already upper case, and flagEmoji upper-cases it again anyway, so each entry
     * yields a two-symbol flag.
     */
    public static final List<Region> COUNTRIES = CollectionsKt.listOf(new Region("NL", "Netherlands"), new Region("BE", "Belgium"), new Region("LU", "Luxembourg"), new Region("DE", "Germany"), new Region("FR", "France"), new Region("GB", "United Kingdom"), new Region("DK", "Denmark"), new Region("AT", "Austria"), new Region("CH", "Switzerland"), new Region("IT", "Italy"), new Region("ES", "Spain"), new Region("PT", "Portugal"), new Region("CZ", "Czechia"), new Region("PL", "Poland"), new Region("SE", "Sweden"), new Region("NO", "Norway"), new Region("IE", "Ireland"), new Region("SI", "Slovenia"), new Region("HR", "Croatia"), new Region("FI", "Finland"));
}
