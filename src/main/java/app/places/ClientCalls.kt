package app.places

import app.geo.GeoBias

/** Follows a short or share link hop by hop through [RedirectFollower]; a blocking call. */
fun ClientHolder.followRedirects(url: String): RedirectResult =
    RedirectFollower(url, this, null).invokeSuspend(Unit) as RedirectResult

/** The first place that Nominatim finds for [query], searched around [bias] first. */
suspend fun ClientHolder.search(query: String, bias: GeoBias): PlaceMatch? = PlaceLookup(client, bias).lookup(query)
