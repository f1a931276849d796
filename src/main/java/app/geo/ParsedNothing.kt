package app.geo

/** Shared text that holds nothing to read as a place. */
object ParsedNothing : PlaceResult
