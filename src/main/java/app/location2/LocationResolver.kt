package app.location2

import android.content.Context
import android.graphics.Typeface
import android.util.SparseArray
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import androidx.work.impl.WorkDatabase
import app.geo.GeoBias
import app.geo.LinkParser
import app.geo.ParsedCoords
import app.geo.ParsedInput
import app.geo.ParsedLink
import app.geo.ParsedNothing
import app.geo.ParsedQuery
import app.geo.RouteStop
import app.geo.UrlParts
import app.places.ClientHolder
import app.places.PlaceResult
import app.places.RedirectLoopException
import i.C_2
import i.t_2
import java.nio.ByteBuffer
import java.util.ArrayDeque
import java.util.HashSet
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.location2.b_2
import app.location2.g
import app.location2.j_2

// Shared holder; what each slot stores depends on the constructor that built the instance.
@Suppress("UNCHECKED_CAST")
class LocationResolver : h.a_2 {

    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    @JvmField
    var third: Any? = null

    @JvmField
    var fourth: Any? = null

    /**
     * Any kind other than 5, 8 or 9 leaves all four slots null.
     */
    constructor(kind: Int) {
        when (kind) {
            5 -> {
                first = o.b_2<Any?, Any?>(0)
                second = SparseArray<Any?>()
                third = o.e_2<Any?>()
                fourth = o.b_2<Any?, Any?>(0)
            }
            8 -> {
                second = ArrayDeque<Any?>()
                third = ArrayDeque<Any?>()
                fourth = ArrayDeque<Any?>()
            }
            9 -> {
                first = J.a_2<Any?>(10)
                second = o.k_2<Any?, Any?>()
                third = ArrayList<Any?>()
                fourth = HashSet<Any?>()
            }
            else -> {}
        }
    }

    /**
     * fourth stays null until resolveLocation stores the first bias.
     */
    constructor(biasProvider: suspend () -> GeoBias) {
        val redirectClient = ClientHolder(1)
        val geocodeClient = ClientHolder(0)
        first = redirectClient
        second = geocodeClient
        third = biasProvider
    }

    constructor(typeface: Typeface, metadataList: U.b_2) {
        fourth = typeface
        first = metadataList
        third = androidx.emoji2.text.q_2(1024)
        // Length of the metadata vector, read from the flatbuffer table
        val listOffset = metadataList.a(6)
        val listLength: Int
        if (listOffset != 0) {
            // The vector is found by adding the stored relative offset to its own position; the
            // first int at that start is the element count.
            val vectorPos = listOffset + metadataList.b
            val vectorStart = (metadataList.e as ByteBuffer).getInt(vectorPos) + vectorPos
            listLength = (metadataList.e as ByteBuffer).getInt(vectorStart)
        } else {
            listLength = 0
        }
        // Character.toChars writes one char, or two for a supplementary codepoint (surrogate
        // pair), so each entry gets two slots; entry 3 fills indices 6 and 7.
        second = CharArray(listLength * 2)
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
            val metadata = androidx.emoji2.text.m_2(this, index)
            val item = metadata.c()
            val idOffset = item.a(4)
            // An entry without the id field reads as codepoint 0.
            val codepoint = if (idOffset != 0) (item.e as ByteBuffer).getInt(idOffset + item.b) else 0
            val charIndex = index * 2
            Character.toChars(codepoint, second as CharArray, charIndex)
            L2.f.b("invalid metadata codepoint length", metadata.b() > 0)
            // The range end is b() - 1, so the check above keeps an entry with b() of 0 from
            // giving an end of -1.
            val end = metadata.b() - 1
            (third as androidx.emoji2.text.q_2).a(metadata, 0, end)
        }
    }

    /**
     * All four slots start null.
     */
    constructor()

    // Returns the cached bias, fetching it once from the provider when missing.
    suspend fun resolveLocation(): GeoBias {
        // Once stored, later calls never invoke the provider again.
        return (fourth as GeoBias?) ?: (third as suspend () -> GeoBias)().also { fourth = it }
    }

    @Throws(RedirectLoopException::class)
    suspend fun parseLinkLocation(intent: String): PlaceResult {
        val log = ArrayList<String>()
        val lines = intent.lines().map {
            it.trim()
        }

        // First non-empty line that is not a URL; used as the route name when the last stop has
        // none.
        val candidate = lines.firstOrNull {
            it.isNotEmpty() && !it.contains("://")
        }

        val urlRegex = Regex("https?://\\S+")

        val links = urlRegex.findAll(intent).map {
            it.value
        }

        // Route links are checked before any other reading; the first link that resolves to a
        // route wins, and links with fewer than two stops fall through.
        for (link in links) {
            val stops = LinkParser.routeStops(link) ?: continue
            val routeResult = resolveRoute(stops, candidate, log)
            if (routeResult != null) return routeResult
        }

        // No route link: read coordinates, a geo: URI, a link or a search query from the text
        val raw = intent.trim()
        val parsed: ParsedInput = run parse@{
            if (raw.isEmpty()) return@parse ParsedNothing
            val urls = LinkParser.linkRegex.findAll(raw).map { it.value }.toList()
            var stripped = raw
            for (url in urls) {
                stripped = stripped.replace(url, "\n")
            }
            val textLines = stripped.lines()
                .map { it.trim() }
                .filter { it.isNotEmpty() && !it.startsWith("geo:") }
            // The label is the first remaining line that is not a decimal or DMS coordinate pair.
            val label = textLines.firstOrNull {
                LinkParser.decimalCoordsRegex.find(it) == null && LinkParser.dmsCoordsRegex.find(it) == null
            }

            // Searched in raw rather than stripped, so a geo URI is still found even if linkRegex
            // matched and removed it.
            val geoMatch = LinkParser.geoUriRegex.find(raw)
            if (geoMatch != null) {
                val coords = LinkParser.parseLatLng(geoMatch.groupValues[1], geoMatch.groupValues[2])
                val q = LinkParser.queryParams(geoMatch.groupValues[3])["q"]
                // Label written in parentheses after the query, e.g. q=...(Label)
                val qLabel = q?.substringAfter('(', "")?.substringBefore(')')?.takeUnless { it.isBlank() }
                // Precedence: coordinates in the URI, then coordinates inside q, then q as a
                // search text. With neither coordinates nor q, parsing falls through to the URL
                // checks.
                val geoParsed = when {
                    coords != null -> ParsedCoords(qLabel ?: label, coords)
                    q == null -> null
                    else -> {
                        val qCoords = LinkParser.coordsFromText(q)
                        if (qCoords != null) {
                            ParsedCoords(qLabel ?: label, qCoords)
                        } else {
                            ParsedQuery(q, label ?: q)
                        }
                    }
                }
                if (geoParsed != null) return@parse geoParsed
            }

            // Coordinates carried by a URL win over coordinates written in the text.
            for (url in urls) {
                val coords = LinkParser.coordsFromUrl(url) ?: continue
                return@parse ParsedCoords(label ?: LinkParser.queryFromUrl(url), coords)
            }

            // Searched in stripped so digits inside URLs are not read as coordinates; decimal form
            // is tried before DMS.
            val coords = LinkParser.decimalCoordsRegex.find(stripped)?.let {
                LinkParser.parseLatLng(it.groupValues[1], it.groupValues[2])
            } ?: LinkParser.dmsCoordsRegex.find(stripped)?.let { LinkParser.parseDms(it) }
            if (coords != null) return@parse ParsedCoords(label, coords)

            // A "Pinned location" line is never part of the query; the other lines are joined with
            // ", ".
            val query = textLines.filter { it != "Pinned location" }
                .joinToString(", ")
                .takeIf { it.isNotEmpty() }
            val httpLinks = urls.filter { it.startsWith("http", ignoreCase = true) }

            // Short or share links that must be followed to find the place
            val shortLink = httpLinks.firstOrNull { url ->
                val parts = UrlParts.parse(url) ?: return@firstOrNull false
                val host = parts.host.lowercase().removePrefix("www.")
                // These hosts are always followed, whatever the path.
                if (host == "maps.app.goo.gl" || host == "share.google" || host == "g.co") {
                    return@firstOrNull true
                }
                val path = parts.path
                (host == "goo.gl" && path.startsWith("/maps")) ||
                    (host.endsWith("openstreetmap.org") && path.startsWith("/go/")) ||
                    host == "osm.org"
            }
            if (shortLink != null) return@parse ParsedLink(shortLink, label, query)

            // The query from the first http link that has one; text lines still take precedence as
            // both query and name.
            val urlQuery = httpLinks.firstNotNullOfOrNull { LinkParser.queryFromUrl(it) }
            if (urlQuery != null) return@parse ParsedQuery(query ?: urlQuery, label ?: urlQuery)

            val firstLink = httpLinks.firstOrNull()
            if (firstLink != null) return@parse ParsedLink(firstLink, label, query)
            if (query != null) return@parse ParsedQuery(query, label)
            ParsedNothing
        }

        return when (parsed) {
            is ParsedCoords -> PlaceResult(parsed.coords, parsed.name, "parsed")
            is ParsedQuery -> geocode(parsed.query, parsed.name, log)
            is ParsedLink -> {
                val client = first as ClientHolder
                val redirect = withContext(Dispatchers.IO) { client.followRedirects(parsed.url) }
                log.addAll(redirect.log)
                // The redirect target may itself be a route link.
                val stops = LinkParser.routeStops(redirect.url)
                if (stops != null) {
                    val routeResult = resolveRoute(stops, candidate, log)
                    if (routeResult != null) return routeResult
                }
                val coords = redirect.coords
                if (coords != null) {
                    return PlaceResult(coords, parsed.name ?: LinkParser.queryFromUrl(redirect.url), "redirect")
                }
                val query = parsed.query ?: LinkParser.queryFromUrl(redirect.url)
                    ?: throw RedirectLoopException("Link has no coordinates", log)
                geocode(query, parsed.name ?: query, log)
            }
            ParsedNothing -> throw RedirectLoopException("Nothing to parse", log)
        }
    }

    @Throws(RedirectLoopException::class)
    suspend fun geocode(
        query: String,
        intent: String?,
        log: MutableList<String>
    ): PlaceResult {
        log.add("geocode: $query")

        val client = second as ClientHolder
        val bias = resolveLocation()

        // The search runs on the IO dispatcher; a null match throws with the collected log.
        val match = withContext(Dispatchers.IO) { client.search(query, bias) }
            ?: throw RedirectLoopException("No match for \"$query\"", log)
        log.add("found (${match.source}): ${match.name}")
        return PlaceResult(match.coords, intent, "geocoded", match = match)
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
        // Fewer than two stops is not a route; callers then try other readings.
        if (stops.size < 2) return null

        val resolved = stops.map { stop ->
            val stopName = stop.name
            if (stop.coords == null && stopName != null) {
                val client = second as ClientHolder
                val bias = resolveLocation()
                // Named stops are geocoded one after another with the same bias; one miss fails
                // the whole route.
                val coords = withContext(Dispatchers.IO) { client.search(stopName, bias) }?.coords
                    ?: throw RedirectLoopException("No match for stop \"${stop.name}\"", log)
                RouteStop(stop.name, coords)
            } else {
                // A stop with neither coordinates nor a name is kept as is; it only fails the
                // route when it is the last stop.
                stop
            }
        }

        // The final stop becomes the main display location; carry the full route list.
        val last = resolved.last()
        // A last stop without coordinates throws here instead of returning a partial route.
        val coords = last.coords ?: throw RedirectLoopException(
            "Route ends at your location",
            log
        )
        log.add("route: ${resolved.size} stops")
        // With three stops the result uses the third stop's coordinates and name and carries all
        // three.
        return PlaceResult(
            coords,
            last.name ?: intent,
            "route",
            resolved
        )
    }

    fun getSystemIdInfo(id: j_2): g? {

        val _sql = d0.l_2.a("SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?", 2)
        var _argIndex = 1
        if (id.a == null) {
            _sql.u(_argIndex)
        } else {
            _sql.v(id.a, _argIndex)
        }
        _argIndex = 2
        _sql.m(_argIndex, id.b.toLong())
        val __db = first as WorkDatabase
        __db.b()
        val _cursor = __db.n(_sql, null)
        try {
            val _cursorIndexOfWorkSpecId = z2.c.l(_cursor, "work_spec_id")
            val _cursorIndexOfGeneration = z2.c.l(_cursor, "generation")

            val _cursorIndexOfSystemId = z2.c.l(_cursor, "system_id")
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

                _result = g(_tmpGeneration, _tmpSystemId, _tmpWorkSpecId)
            } else {
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _sql.b()
        }
    }

    fun insertSystemIdInfo(systemIdInfo: g) {
        val __db = first as WorkDatabase
        __db.b()
        __db.c()
        try {
            (second as b_2).s(systemIdInfo)
            __db.p()
        } finally {
            __db.k()
        }
    }

    override fun b(mode: h.b_2, menu: Menu): Boolean {
        val wrapper = wrapActionMode(mode)
        // Menu wrappers are cached per menu in fourth, so repeated calls for the same menu reuse
        // one wrapper.
        val menuWrappers = fourth as o.k_2<Any?, Any?>
        val menuWrapper = menuWrappers.getOrDefault(menu, null) as Menu?
            ?: C_2(second as Context, menu as i.m_2).also {
                menuWrappers.put(menu, it)
            }
        return (first as ActionMode.Callback).onPrepareActionMode(wrapper, menuWrapper)
    }

    override fun c(mode: h.b_2) {
        (first as ActionMode.Callback).onDestroyActionMode(wrapActionMode(mode))
    }


    override fun a(mode: h.b_2, item: MenuItem): Boolean {
        return (first as ActionMode.Callback).onActionItemClicked(
            wrapActionMode(mode),
            t_2(second as Context, item as D.a_2)
        )
    }


    override fun d(mode: h.b_2, menu: i.m_2): Boolean {
        val wrapper = wrapActionMode(mode)
        val menuWrappers = fourth as o.k_2<Any?, Any?>
        val menuWrapper = menuWrappers.getOrDefault(menu, null) as Menu?
            ?: C_2(second as Context, menu).also { menuWrappers.put(menu, it) }


        return (first as ActionMode.Callback).onCreateActionMode(wrapper, menuWrapper)
    }

    fun wrapActionMode(mode: h.b_2): h.g {
        val supportActionModeWrappers = third as ArrayList<h.g?>
        // Matches by identity, so an equal but distinct mode gets its own wrapper.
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

    fun execute2(command: Runnable) {
        (first as e.A_2).execute(command)
    }

    fun finishCall(call: v2.h_2) {
        val runningSyncCalls = fourth as ArrayDeque<Any?>
        synchronized(this) {
            // A call that was never registered throws AssertionError.
            if (!runningSyncCalls.remove(call)) throw AssertionError("Call wasn't in-flight!")
        }
        val executableCalls = ArrayList<Any?>()
        synchronized(this) {
            val iterator = (second as ArrayDeque<Any?>).iterator()
            if (iterator.hasNext()) {
                P1.g.n(iterator.next())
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
            P1.g.n(executableCalls[0])
            synchronized(this) {
                if ((first as ThreadPoolExecutor?) == null) {
                    val unit = TimeUnit.SECONDS
                    val queue = SynchronousQueue<Runnable>()
                    val name = s2.b_2.g_2 + " Dispatcher"
                    val threadFactory = s2.a_2(name, false)
                    // Core size 0, unbounded maximum, 60-second idle timeout; the SynchronousQueue
                    // hands each task straight to a thread, creating one when none is idle.
                    first = ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, unit, queue, threadFactory)
                }
                (first as ThreadPoolExecutor?)!!
            }
            throw NullPointerException()
        }
    }

    /**
     * Depth-first ordering: everything listed for an object in second is added before the object,
     * so if A lists B the result is [B, A].
     */
    fun addSorted(`object`: Any?, arrayList: ArrayList<Any?>, hashSet: HashSet<Any?>) {
        // Objects already placed are skipped, so shared entries appear once.
        if (arrayList.contains(`object`)) {
            return
        }
        // hashSet holds the objects on the current path; meeting one again means a cycle.
        if (!hashSet.add(`object`)) {
            throw RuntimeException("This graph contains cyclic dependencies")
        }
        val set = (second as o.k_2<Any?, Any?>).getOrDefault(`object`, null) as ArrayList<Any?>?
        set?.forEach { item -> addSorted(item, arrayList, hashSet) }
        // Removed from the path once its entries are placed, so a later path may reach it without
        // a false cycle.
        hashSet.remove(`object`)
        arrayList.add(`object`)
    }
}
