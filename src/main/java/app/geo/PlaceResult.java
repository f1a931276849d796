package app.geo;

/**
 * What a shared text reads as before anything is looked up: a found place ({@link FoundPlace}),
 * a query still to geocode ({@link GeocodeResult}), a link still to resolve
 * ({@link ResolveResult}), or nothing ({@link ParsedNothing}).
 */
public interface PlaceResult {
}
