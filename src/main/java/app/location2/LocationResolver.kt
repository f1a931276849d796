/*
 * Acts as a multi-role holder: each constructor fills the four untyped slots differently, and each
 * method casts the slots to the types its role needs, so a method works only on an instance whose
 * slots hold those types. In the location role, parseLinkLocation first looks for route links,
 * then sorts the rest of the text into coordinates, a link to follow or a search query. It turns
 * that into a PlaceResult through the redirect client, geocode or resolveRoute, and every step is
 * appended to a log list that failures carry. The flatbuffer constructor builds an emoji lookup
 * from metadata entries. The database and action-mode methods read slot types that no constructor
 * here stores, so callers must assign those slots through the public fields.
 */
package app.location2

import android.content.Context
import android.graphics.Typeface
import android.util.SparseArray
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import androidx.work.impl.WorkDatabase
import app.geo.GeoBias
import app.geo.MapUrlParser
import app.geo.FoundPlace as ParsedCoords
import app.geo.PlaceResult as ParsedInput
import app.geo.ResolveResult as ParsedLink
import app.geo.ParsedNothing
import app.geo.GeocodeResult as ParsedQuery
import app.geo.RouteStop
import web.UrlPartsParser
import app.places.ClientHolder
import app.places.PlaceResult
import app.places.RedirectLoopException
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuItemWrapperICS
import androidx.appcompat.view.menu.MenuWrapperICS
import java.nio.ByteBuffer
import java.util.ArrayDeque
import java.util.HashSet
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.collections.ArrayMap
import app.collections.ArrayMapBase
import okhttp3.internal.threadFactory
import okhttp3.internal.connection.RealCall
import java.util.concurrent.Executor
import app.location2.b_2
import app.location2.g
import app.location2.j_2
import app.places.followRedirects
import app.places.search
import androidx.collection.LongSparseArray
import androidx.core.internal.view.SupportMenuItem
import androidx.core.util.Pools
import androidx.core.util.Preconditions
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow

// Shared holder; what each slot stores depends on the constructor that built the instance.
@Suppress("UNCHECKED_CAST")
class LocationResolver : androidx.appcompat.view.ActionMode.Callback {

    /**
     * The redirect client in the location role, the metadata table in the emoji role, and the
     * database, delegate callback or executor for the methods that read it.
     */
    @JvmField
    var first: Any? = null

    /**
     * The geocoding client, the code point char array, the dependency map of kind 9, the Context,
     * or the database delegate, depending on role.
     */
    @JvmField
    var second: Any? = null

    /**
     * The bias provider, the emoji trie root, or the list of action-mode wrappers, depending on
     * role.
     */
    @JvmField
    var third: Any? = null

    /**
     * The cached GeoBias, the typeface, the menu-wrapper map, or the running-calls deque,
     * depending on role.
     */
    @JvmField
    var fourth: Any? = null

    /**
     * Any kind other than 5, 8 or 9 leaves every slot null, exactly as the no-argument constructor
     * does.
     */
    constructor(kind: Int) {
        when (kind) {
            5 -> {
                first = ArrayMap<Any?, Any?>(0)
                second = SparseArray<Any?>()
                third = LongSparseArray<Any?>()
                fourth = ArrayMap<Any?, Any?>(0)
            }
            8 -> {
                second = ArrayDeque<Any?>()
                third = ArrayDeque<Any?>()
                fourth = ArrayDeque<Any?>()
            }
            9 -> {
                first = Pools.SimplePool<Any?>(10)
                // Kind 9 stores in second the ArrayMapBase that addSorted reads as its dependency
                // map.
                second = ArrayMapBase<Any?, Any?>()
                third = ArrayList<Any?>()
                fourth = HashSet<Any?>()
            }
            else -> {}
        }
    }

    /**
     * Leaves fourth null, so the first resolveLocation call runs the provider.
     */
    constructor(biasProvider: suspend () -> GeoBias) {
        val redirectClient = ClientHolder(1)
        val geocodeClient = ClientHolder(0)
        first = redirectClient
        second = geocodeClient
        third = biasProvider
    }

    constructor(typeface: Typeface, metadataList: FlatBufferTable) {
        fourth = typeface
        first = metadataList
        third = EmojiNode(1024)
        // Length of the metadata vector, read from the flatbuffer table
        val listOffset = metadataList.a(6)
        val listLength: Int
        if (listOffset != 0) {
            val vectorPos = listOffset + metadataList.b
            val vectorStart = (metadataList.e as ByteBuffer).getInt(vectorPos) + vectorPos
            listLength = (metadataList.e as ByteBuffer).getInt(vectorStart)
        } else {
            listLength = 0
        }
        // Two chars per entry, so a supplementary code point's surrogate pair fits at index*2;
        // three entries give six chars.
        second = CharArray(listLength * 2)
        // Reads the same field again, so count equals listLength and the loop stays inside the
        // char array.
        val countOffset = metadataList.a(6)
        val count: Int
        if (countOffset != 0) {
            val vectorPos = countOffset + metadataList.b
            val vectorStart = (metadataList.e as ByteBuffer).getInt(vectorPos) + vectorPos
            count = (metadataList.e as ByteBuffer).getInt(vectorStart)
        } else {
            count = 0
        }
        for (index in 0 until count) {
            val metadata = EmojiMetadata(this, index)
            val item = metadata.c()
            val idOffset = item.a(4)
            // An absent id field gives code point 0.
            val codepoint = if (idOffset != 0) (item.e as ByteBuffer).getInt(idOffset + item.b) else 0
            val charIndex = index * 2
            Character.toChars(codepoint, second as CharArray, charIndex)
            // put receives the inclusive range 0 to b()-1, so a zero length is rejected before it
            // would yield a negative end.
            Preconditions.checkArgument(metadata.b() > 0, "invalid metadata codepoint length")
            val end = metadata.b() - 1
            (third as EmojiNode).put(metadata, 0, end)
        }
    }

    /**
     * Leaves all slots null for callers to fill directly.
     */
    constructor()

    // Returns the cached bias, fetching it once from the provider when missing.
    suspend fun resolveLocation(): GeoBias {
        // The provider runs only while fourth is null, and its result is stored there. Later
        // geocode and route searches reuse it.
        return (fourth as GeoBias?) ?: (third as suspend () -> GeoBias)().also { fourth = it }
    }

    @Throws(RedirectLoopException::class)
    suspend fun parseLinkLocation(intent: String): PlaceResult {
        val log = ArrayList<String>()
        val lines = intent.lines().map {
            it.trim()
        }

        val candidate = lines.firstOrNull {
            it.isNotEmpty() && !it.contains("://")
        }

        val urlRegex = Regex("https?://\\S+")

        val links = urlRegex.findAll(intent).map {
            it.value
        }

        // Links are tried in order. A link with no stops is skipped, and a route with fewer than
        // two stops returns null, so the next link is tried; the first route that resolves returns
        // at once.
        for (link in links) {
            val stops = MapUrlParser.extractRouteStops(link) as List<RouteStop>? ?: continue
            val routeResult = resolveRoute(stops, candidate, log)
            if (routeResult != null) return routeResult
        }

        // No route link: read coordinates, a geo: URI, a link or a search query from the text
        val raw = intent.trim()
        // Takes the first match in this order: a geo URI, coordinates in a URL, coordinates in the
        // text, a short link, a place name from a URL, any http link, the text as a query, and
        // finally nothing.
        val parsed: ParsedInput = run parse@{
            if (raw.isEmpty()) return@parse ParsedNothing
            val urls = MapUrlParser.URL_PATTERN.findAll(raw).map { it.value }.toList()
            var stripped = raw
            for (url in urls) {
                // Each URL becomes a line break, so the text around it splits into separate lines
                // and numbers inside URLs never reach the text coordinate patterns.
                stripped = stripped.replace(url, "\n")
            }
            val textLines = stripped.lines()
                .map { it.trim() }
                .filter { it.isNotEmpty() && !it.startsWith("geo:") }
            // The label is the first remaining line that has neither decimal nor DMS coordinates.
            val label = textLines.firstOrNull {
                MapUrlParser.COORD_PATTERN.find(it) == null && MapUrlParser.DMS_PATTERN.find(it) == null
            }

            val geoMatch = MapUrlParser.GEO_PATTERN.find(raw)
            if (geoMatch != null) {
                // Groups 1 and 2 hold the coordinates and group 3 holds the query string.
                val coords = MapUrlParser.toLatLng(geoMatch.groupValues[1], geoMatch.groupValues[2])
                val q = MapUrlParser.parseQuery(geoMatch.groupValues[3])["q"] as String?
                // Label written in parentheses after the query, e.g. q=...(Label)
                val qLabel = q?.substringAfter('(', "")?.substringBefore(')')?.takeUnless { it.isBlank() }
                // When there are no coordinates and no q, the result is null and parsing falls
                // through to the URL checks. A q that holds coordinate text gives coordinates; any
                // other q becomes a search query labelled by the text label or by q itself.
                val geoParsed = when {
                    coords != null -> ParsedCoords(qLabel ?: label, coords)
                    q == null -> null
                    else -> {
                        val qCoords = MapUrlParser.parseCoordText(q)
                        if (qCoords != null) {
                            ParsedCoords(qLabel ?: label, qCoords)
                        } else {
                            ParsedQuery(q, label ?: q)
                        }
                    }
                }
                if (geoParsed != null) return@parse geoParsed
            }

            // The first URL whose coordinates parse wins. The text label is preferred over the
            // place name taken from that URL.
            for (url in urls) {
                val coords = MapUrlParser.fromUrl(url) ?: continue
                return@parse ParsedCoords(label ?: MapUrlParser.extractPlaceName(url), coords)
            }

            // Decimal coordinates are tried before DMS, and both are searched in the stripped
            // text.
            val coords = MapUrlParser.COORD_PATTERN.find(stripped)?.let {
                MapUrlParser.toLatLng(it.groupValues[1], it.groupValues[2])
            } ?: MapUrlParser.DMS_PATTERN.find(stripped)?.let { MapUrlParser.dmsMatchToLatLng(it) }
            if (coords != null) return@parse ParsedCoords(label, coords)

            // Joins the lines other than the literal "Pinned location" with ", ", so "Cafe" and
            // "Main St" give "Cafe, Main St". An empty join gives null.
            val query = textLines.filter { it != "Pinned location" }
                .joinToString(", ")
                .takeIf { it.isNotEmpty() }
            val httpLinks = urls.filter { it.startsWith("http", ignoreCase = true) }

            // Short or share links that must be followed to find the place
            val shortLink = httpLinks.firstOrNull { url ->
                val parts = UrlPartsParser.from(url) ?: return@firstOrNull false
                val host = parts.host.lowercase().removePrefix("www.")
                if (host == "maps.app.goo.gl" || host == "share.google" || host == "g.co") {
                    return@firstOrNull true
                }
                // These hosts count as short links only with the given path prefix, or by suffix
                // for the OSM host.
                val path = parts.path
                (host == "goo.gl" && path.startsWith("/maps")) ||
                    (host.endsWith("openstreetmap.org") && path.startsWith("/go/")) ||
                    host == "osm.org"
            }
            // The label and the query travel with the link as fallbacks in case the redirect
            // yields no coordinates.
            if (shortLink != null) return@parse ParsedLink(shortLink, label, query)

            // The text query is preferred for the search and the text label for display, each
            // falling back to the URL's place name.
            val urlQuery = httpLinks.firstNotNullOfOrNull { MapUrlParser.extractPlaceName(it) }
            if (urlQuery != null) return@parse ParsedQuery(query ?: urlQuery, label ?: urlQuery)

            val firstLink = httpLinks.firstOrNull()
            if (firstLink != null) return@parse ParsedLink(firstLink, label, query)
            if (query != null) return@parse ParsedQuery(query, label)
            ParsedNothing
        }

        // A ParsedNothing result, from empty input or from input with nothing usable, throws with
        // the log.
        return when (parsed) {
            is ParsedCoords -> PlaceResult(parsed.coords, parsed.label, "parsed", null, null, 0)
            is ParsedQuery -> geocode(parsed.query, parsed.label, log)
            is ParsedLink -> {
                // Redirects are followed on the IO dispatcher, and every hop is added to the log
                // before the final URL is inspected.
                val client = first as ClientHolder
                val redirect = withContext(Dispatchers.IO) { client.followRedirects(parsed.url) }
                log.addAll(redirect.hops as List<String>)
                // A route in the final URL takes priority over its coordinates, but only when it
                // resolves to a result.
                val stops = MapUrlParser.extractRouteStops(redirect.finalUrl) as List<RouteStop>?
                if (stops != null) {
                    val routeResult = resolveRoute(stops, candidate, log)
                    if (routeResult != null) return routeResult
                }
                val coords = redirect.coords
                if (coords != null) {
                    return PlaceResult(coords, parsed.label ?: MapUrlParser.extractPlaceName(redirect.finalUrl), "redirect", null, null, 0)
                }
                // Falls back to the original text query, then to the final URL's place name; with
                // neither, it throws with the log.
                val query = parsed.fallbackQuery ?: MapUrlParser.extractPlaceName(redirect.finalUrl)
                    ?: throw RedirectLoopException("Link has no coordinates", log)
                geocode(query, parsed.label ?: query, log)
            }
            else -> throw RedirectLoopException("Nothing to parse", log)
        }
    }

    @Throws(RedirectLoopException::class)
    suspend fun geocode(
        query: String,
        intent: String?,
        log: MutableList<String>
    ): PlaceResult {
        // The query is logged before searching, so a failure's log shows what was searched.
        log.add("geocode: $query")

        val client = second as ClientHolder
        val bias = resolveLocation()

        // A null match throws instead of returning. The intent argument becomes the result's
        // label.
        val match = withContext(Dispatchers.IO) { client.search(query, bias) }
            ?: throw RedirectLoopException("No match for \"$query\"", log)
        log.add("found (${match.scope}): ${match.displayName}")
        return PlaceResult(match.coords, intent, "geocoded", null, match, 0)
    }

    /**
     * Resolves each route stop, geocoding named stops that lack coordinates.
     * Returns a result at the last stop that carries all stops, or null for fewer than two stops.
     */
    @Throws(RedirectLoopException::class)
    suspend fun resolveRoute(
        stops: List<RouteStop>,
        intent: String?,
        log: MutableList<String>
    ): PlaceResult? {
        if (stops.size < 2) return null

        // Stops are resolved one at a time, in order. A named stop without coordinates triggers a
        // search, and the first failed search aborts the whole route with an exception rather than
        // null. A stop with neither name nor coordinates is kept unchanged.
        val resolved = stops.map { stop ->
            val stopName = stop.name
            if (stop.coords == null && stopName != null) {
                val client = second as ClientHolder
                val bias = resolveLocation()
                val coords = withContext(Dispatchers.IO) { client.search(stopName, bias) }?.coords
                    ?: throw RedirectLoopException("No match for stop \"${stop.name}\"", log)
                RouteStop(stop.name, coords)
            } else {
                stop
            }
        }

        // The final stop becomes the main display location; carry the full route list.
        val last = resolved.last()
        // Only the last stop must have coordinates; earlier stops may still lack them.
        val coords = last.coords ?: throw RedirectLoopException(
            "Route ends at your location",
            log
        )
        log.add("route: ${resolved.size} stops")
        // The label is the last stop's name, falling back to the given intent text.
        return PlaceResult(
            coords,
            last.name ?: intent,
            "route",
            resolved
        )
    }

    /**
     * Binds j_2.a as the work spec id, or SQL NULL when it is null, and j_2.b as the generation.
     * Only the first matching row is read, and null is returned when none matches.
     */
    fun getSystemIdInfo(id: j_2): g? {

        val _sql = RoomSQLiteQuery.acquire("SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?", 2)
        var _argIndex = 1
        if (id.a == null) {
            _sql.bindNull(_argIndex)
        } else {
            _sql.bindString(_argIndex, id.a)
        }
        _argIndex = 2
        _sql.bindLong(_argIndex, id.b.toLong())
        val __db = first as WorkDatabase
        // Blocking queries are rejected while a suspending transaction is open.
        __db.assertNotSuspendingTransaction()
        val _cursor = __db.query(_sql, null)
        try {
            val _cursorIndexOfWorkSpecId = getColumnIndexOrThrow(_cursor, "work_spec_id")
            val _cursorIndexOfGeneration = getColumnIndexOrThrow(_cursor, "generation")

            val _cursorIndexOfSystemId = getColumnIndexOrThrow(_cursor, "system_id")
            val _result: g?
            if (_cursor.moveToFirst()) {
                val _tmpWorkSpecId: String?
                if (_cursor.isNull(_cursorIndexOfWorkSpecId)) {
                    _tmpWorkSpecId = null
                } else {
                    _tmpWorkSpecId = _cursor.getString(_cursorIndexOfWorkSpecId)
                }

                val _tmpGeneration: Int = _cursor.getInt(_cursorIndexOfGeneration)

                val _tmpSystemId: Int = _cursor.getInt(_cursorIndexOfSystemId)

                // The row maps to g in the order generation, system id, work spec id.
                _result = g(_tmpGeneration, _tmpSystemId, _tmpWorkSpecId)
            } else {
                _result = null
            }
            return _result
        } finally {
            // The cursor closes and the query is released even when reading a column throws.
            _cursor.close()
            _sql.release()
        }
    }

    /**
     * The delegate in second writes inside a transaction. If s throws, the transaction is never
     * marked successful and endTransaction rolls it back.
     */
    fun insertSystemIdInfo(systemIdInfo: g) {
        val __db = first as WorkDatabase
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            (second as b_2).s(systemIdInfo)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * The menu wrapper is cached by menu in fourth, so create and prepare pass the same wrapper to
     * the delegate callback in first. The menu must be a MenuBuilder for the cast to succeed.
     */
    override fun onPrepareActionMode(mode: androidx.appcompat.view.ActionMode, menu: Menu): Boolean {
        val wrapper = wrapActionMode(mode)
        val menuWrappers = fourth as ArrayMapBase<Any?, Any?>
        val menuWrapper = menuWrappers.getOrDefault(menu, null) as Menu?
            ?: MenuWrapperICS(second as Context, menu as MenuBuilder).also {
                menuWrappers.put(menu, it)
            }
        return (first as ActionMode.Callback).onPrepareActionMode(wrapper, menuWrapper)
    }

    override fun onDestroyActionMode(mode: androidx.appcompat.view.ActionMode) {
        (first as ActionMode.Callback).onDestroyActionMode(wrapActionMode(mode))
    }


    /**
     * Unlike menus, a new item wrapper is built on each click.
     */
    override fun onActionItemClicked(mode: androidx.appcompat.view.ActionMode, item: MenuItem): Boolean {
        return (first as ActionMode.Callback).onActionItemClicked(
            wrapActionMode(mode),
            MenuItemWrapperICS(second as Context, item as SupportMenuItem)
        )
    }


    /**
     * Shares the menu-wrapper cache with onPrepareActionMode.
     */
    override fun onCreateActionMode(mode: androidx.appcompat.view.ActionMode, menu: Menu): Boolean {
        val wrapper = wrapActionMode(mode)
        val menuWrappers = fourth as ArrayMapBase<Any?, Any?>
        val menuWrapper = menuWrappers.getOrDefault(menu, null) as Menu?
            ?: MenuWrapperICS(second as Context, menu as MenuBuilder).also { menuWrappers.put(menu, it) }


        return (first as ActionMode.Callback).onCreateActionMode(wrapper, menuWrapper)
    }

    /**
     * Finds a wrapper whose mode is the same object, skipping nulls; otherwise it builds one with
     * the Context in second and appends it, so each mode object gets a single wrapper.
     */
    fun wrapActionMode(mode: androidx.appcompat.view.ActionMode): h.g {
        val supportActionModeWrappers = third as ArrayList<h.g?>
        for (i in supportActionModeWrappers.indices) {
            val wrapper = supportActionModeWrappers[i]
            if (wrapper != null && wrapper.b === mode) return wrapper
        }
        val wrapper = h.g(
            second as Context,
            mode
        )
        supportActionModeWrappers.add(wrapper)
        return wrapper
    }

    /**
     * Runs the command on the Executor held in first.
     */
    fun execute2(command: Runnable) {
        (first as Executor).execute(command)
    }

    fun finishCall(call: RealCall) {
        // The call must still be in this deque; removing an absent call raises AssertionError
        // under the lock.
        val runningSyncCalls = fourth as ArrayDeque<Any?>
        synchronized(this) {
            if (!runningSyncCalls.remove(call)) throw AssertionError("Call wasn't in-flight!")
        }
        val executableCalls = ArrayList<Any?>()
        synchronized(this) {
            val iterator = (second as ArrayDeque<Any?>).iterator()
            if (iterator.hasNext()) {
                iterator.next()
                if ((third as ArrayDeque<Any?>).size < 64) {
                    throw NullPointerException()
                }
            }
            synchronized(this) {
                (third as ArrayDeque<Any?>).size
                (fourth as ArrayDeque<Any?>).size
            }
        }
        if (executableCalls.size > 0) {
            executableCalls[0]
            synchronized(this) {
                // Creates the executor on first use, with no core threads, no thread limit, a
                // 60-second idle timeout and a SynchronousQueue, so each task is handed straight
                // to a thread. Its threads are non-daemon and named "OkHttp Dispatcher".
                if ((first as ThreadPoolExecutor?) == null) {
                    val unit = TimeUnit.SECONDS
                    val queue = SynchronousQueue<Runnable>()
                    val name = "OkHttp Dispatcher"
                    val threadFactory = threadFactory(name, false)
                    first = ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, unit, queue, threadFactory)
                }
                (first as ThreadPoolExecutor?)!!
            }
            throw NullPointerException()
        }
    }

    /**
     * Runs a depth-first topological sort in which each object's dependencies, taken from the map
     * in second, are appended before it. If A depends on B and B depends on C, the list becomes C,
     * B, A. If C also depends on A, A is still in hashSet and the cycle throws.
     */
    fun addSorted(`object`: Any?, arrayList: ArrayList<Any?>, hashSet: HashSet<Any?>) {
        // Objects already in the output are skipped, which keeps it free of duplicates.
        if (arrayList.contains(`object`)) {
            return
        }
        if (!hashSet.add(`object`)) {
            throw RuntimeException("This graph contains cyclic dependencies")
        }
        val set = (second as ArrayMapBase<Any?, Any?>).getOrDefault(`object`, null) as ArrayList<Any?>?
        set?.forEach { item -> addSorted(item, arrayList, hashSet) }
        // The object leaves the current path once its dependencies are done, so two paths reaching
        // it are not taken for a cycle.
        hashSet.remove(`object`)
        arrayList.add(`object`)
    }
}
