/*
 * Shows nearby places of a chosen category as a numbered list and a map of numbered markers around
 * the user's position, with one chip per category to switch between them. onCreate builds the
 * chips, wires the buttons, schedules background data updates and then either starts a load or
 * asks for location permission. Loading runs as a coroutine on the activity's main scope, and at
 * most one load is active at a time. The companion's bindPlaces fills the list and map from the
 * results, giving the same number to each row and its marker.
 */
package net.draberen.wahooshare

import actions.WaterItemAction
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import app.places.PoiRepository
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import mapping.MapUtils
import app.geo.LatLng
import app.geo.NearbyPoint
import app.geo.PlaceCategory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import app.location.CategoryChipListener
import app.location.ChipCenterListener
import app.location.EditHomeLongClickListener
import app.location.EntryAdapter
import app.location.ListItemClickListener
import app.location.ListRow
import app.location.LocationSource
import app.location.MapAction
import app.location.MapInitializer
import app.location.MapLoadJob
import app.location.MapSetup
import app.location.NumberBadgeDrawer
import app.location.LocationFix
import app.location.TabItem
import app.location.WaterNavClickListener
import app.location.WaterProviderFactory
import util.formatDistance

class WaterActivity : AppCompatActivity() {

    /**
     * Runs on the main dispatcher; cancelling it in onDestroy also cancels any running load
     * started by loadPlaces.
     */
    val scope = MainScope()

    private lateinit var status: TextView

    private lateinit var progress: ProgressBar
    /**
     * Its initializer runs on the first read of value, and onCreate reads that value as a
     * LocationSource for the permission check.
     */
    val permissionHelper = lazy(WaterProviderFactory(this, 0))
    val workerLazy = lazy(WaterProviderFactory(this, 1))
    lateinit var list: ListView
    private lateinit var mapView: MapView
    lateinit var mapCard: View
    private lateinit var map: MapInitializer
    lateinit var titleView: TextView
    var pendingLoad: Pair<LocationFix, Long>? = null
    /**
     * Defaults to WATER until onCreate reads the intent, and it is the category passed to each
     * load that loadPlaces launches.
     */
    var category: PlaceCategory = PlaceCategory.WATER
    /**
     * The last launched load; loadPlaces checks it to avoid starting a second load while one is
     * still active.
     */
    var loadJob: Job? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a_water)

        status = findViewById(R.id.water_status)
        progress = findViewById(R.id.water_progress)
        list = findViewById(R.id.water_list)
        mapView = findViewById(R.id.water_map)
        mapCard = findViewById(R.id.water_map_card)
        map = MapInitializer(mapView, 1)
        titleView = findViewById(R.id.water_title)
        status.setOnClickListener(WaterNavClickListener(this, 0))

        val cat = intent.getStringExtra("category")
        // A missing or unknown key falls back to WATER.
        category = PlaceCategory.fromKey(cat) ?: PlaceCategory.WATER

        val chipGroup = findViewById<ChipGroup>(R.id.water_chips)
        for (tab in categories) {
            val chip = layoutInflater.inflate(R.layout.b_chip_w, chipGroup, false) as Chip
            chip.id = View.generateViewId()
            chip.tag = tab.category
            chip.text = getString(tab.label)
            chip.setChipIconResource(tab.icon)
            // Chips are checked as they are added, before the listener is set at the end of this
            // setup, so the initial check does not reach CategoryChipListener.
            chip.isChecked = tab.category == category
            chipGroup.addView(chip)
        }
        // Requires the category to be one of the six tabs; otherwise first throws
        // NoSuchElementException.
        titleView.text = getString(categories.first { it.category == category }.label)
        scrollToChecked(chipGroup)

        chipGroup.setOnCheckedStateChangeListener(CategoryChipListener(this))

        findViewById<Button>(R.id.water_water).setOnClickListener(WaterNavClickListener(this, 1))
        findViewById<Button>(R.id.water_gas).setOnClickListener(WaterNavClickListener(this, 2))
        findViewById<Button>(R.id.water_home).apply {
            setOnClickListener(WaterNavClickListener(this@WaterActivity, 3))
            setOnLongClickListener(EditHomeLongClickListener(this@WaterActivity))
        }

        // Schedule a background update every 30 days
        val updateRequest = PeriodicWorkRequest.Builder(WaterUpdateWorker::class.java, 30, TimeUnit.DAYS)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.UNMETERED)
                    .setRequiresBatteryNotLow(true)
                    .build()
            )
            .build()
        // KEEP leaves an already scheduled job of this name untouched, so reopening the activity
        // does not restart the 30-day period.
        WorkManager.getInstance(applicationContext).enqueueUniquePeriodicWork(
            "water-update",
            ExistingPeriodicWorkPolicy.KEEP,
            updateRequest
        )

        // Kick off a one-time upgrade if any POIs are stale
        val repo = PoiRepository(applicationContext)
        // The one-time job is only queued when at least one region is stale, and KEEP stops a
        // second copy being queued while one is pending.
        if (repo.listRegions().any { it.stale }) {
            val upgradeRequest = OneTimeWorkRequest.Builder(WaterUpdateWorker::class.java)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            WorkManager.getInstance(applicationContext).enqueueUniqueWork("poi-upgrade", ExistingWorkPolicy.KEEP, upgradeRequest)
        }

        if ((permissionHelper.value as LocationSource).hasLocationPermission()) {
            loadPlaces(forceRefresh = false)
        } else {
            // Request code 1 is the one onRequestPermissionsResult accepts.
            requestPermissions(LocationSource.PERMISSIONS, 1)
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val cat = intent.getStringExtra("category")
        // A missing or unknown category returns here and leaves the current selection as it is.
        val matched = PlaceCategory.fromKey(cat) ?: return
        val chipGroup = findViewById<ChipGroup>(R.id.water_chips)
        val chip = (0 until chipGroup.childCount).map { chipGroup.getChildAt(it) as Chip }.find { it.tag == matched }
        // Only checks the chip, which the group reports to the listener registered in onCreate; no
        // load is started directly here.
        chip?.isChecked = true
    }

    override fun onResume() {
        super.onResume()
        // The osmdroid map view must be given the activity's resume and pause events.
        map.mapView.onResume()
    }

    override fun onPause() {
        map.mapView.onPause()
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, results: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, results)
        if (requestCode != 1) return
        // Any single grant is enough, for example coarse location only; an empty result array
        // counts as denied and shows the message instead.
        val granted = results.any { it == PackageManager.PERMISSION_GRANTED }
        if (granted) {
            loadPlaces(forceRefresh = false)
        } else {
            showStatus(getString(R.string.location_permission_needed), busy = false)
        }
    }

    fun loadPlaces(forceRefresh: Boolean) {
        // While a load is active the call is dropped, including its forceRefresh value.
        if (loadJob?.isActive == true) return
        loadJob = scope.launch { MapLoadJob(this@WaterActivity, category, forceRefresh).run() }
    }



    fun scrollToChecked(group: ChipGroup) {
        val scrollView = findViewById<HorizontalScrollView>(R.id.water_chip_scroll)
        val checked = group.findViewById<Chip>(group.checkedChipId) ?: return
        // The chip's position is only reliable after layout. Example: left 500, scroll width 400
        // and chip width 100 give 500 − 150 = 350. A chip at left 50 gives −100, which is clamped
        // to 0.
        if (checked.isLaidOut && !checked.isLayoutRequested) {
            val center = checked.left - (scrollView.width - checked.width) / 2
            scrollView.smoothScrollTo(if (center < 0) 0 else center, 0)
        } else {
            // Without layout, centering is deferred to ChipCenterListener, which runs after the
            // chip's next layout pass.
            checked.addOnLayoutChangeListener(ChipCenterListener(scrollView, checked))
        }
    }

    fun showStatus(text: String, busy: Boolean) {
        status.text = text
        // GONE rather than INVISIBLE, so the hidden bar takes no space.
        progress.visibility = if (busy) View.VISIBLE else View.GONE
    }

    companion object {
        @JvmField
        val categories = listOf(
            TabItem(PlaceCategory.WATER, R.string.cat_water, R.drawable.b_ic_water),
            TabItem(PlaceCategory.TRAIN, R.string.cat_train, R.drawable.b_ic_train),
            TabItem(PlaceCategory.BIKE_SHOP, R.string.cat_bike, R.drawable.a_ic_route),
            TabItem(PlaceCategory.CAFE, R.string.cat_cafe, R.drawable.a_ic_cafe),
            TabItem(PlaceCategory.FUEL, R.string.cat_gas, R.drawable.a_ic_half_tank),
            TabItem(PlaceCategory.GROCERY, R.string.cat_grocery, R.drawable.a_ic_grocery)
        )


        @JvmStatic
        fun bindPlaces(activity: WaterActivity, center: LatLng, places: List<NearbyPoint>) {
            // These strings become marker titles. The direction index is bearing/45 rounded,
            // modulo 8. For example, 100° gives 2.22, which rounds to 2, giving "E"; 350° gives
            // 7.78, which rounds to 8, and 8 % 8 = 0 gives "N". A road distance, when present, is
            // preferred over the straight-line distanceM.
            val titles = places.mapIndexed { index, nearby ->
                val dist = nearby.roadM?.let { activity.getString(R.string.distance_km, formatDistance(it.toDouble())) }
                    ?: formatDistance(nearby.distanceM)
                "${index + 1}  $dist ${listOf("N", "NE", "E", "SE", "S", "SW", "W", "NW")[(nearby.bearingDeg / 45).roundToInt() % 8]} · ${nearby.point.kind}"
            }
            val entries = places.mapIndexed { index, nearby ->
                val dist = nearby.roadM?.let { activity.getString(R.string.distance_km, formatDistance(it.toDouble())) }
                    ?: formatDistance(nearby.distanceM)
                // openText is set only when the place is open, and a changeAt of exactly "00:00"
                // selects open_edit instead of open_until. closedText below is set only when the
                // place is closed, so both are null when openNow is null.
                val openText = nearby.openNow?.takeIf { it.open }?.let { o ->
                    when (o.changeAt) {
                        null -> activity.getString(R.string.open_unknown)
                        "00:00" -> activity.getString(R.string.open_edit)
                        else -> activity.getString(R.string.open_until, o.changeAt)
                    }
                }
                val closedText = nearby.openNow?.takeUnless { it.open }?.let { o ->
                    o.changeAt?.let { activity.getString(R.string.closed_until, it) } ?: activity.getString(R.string.closed)
                }
                // The row number index+1 matches the badge drawn on that place's marker. The line
                // below shows the closed text and the warning note joined by " · ", or null when
                // neither applies.
                ListRow(
                    "$dist ${listOf("N", "NE", "E", "SE", "S", "SW", "W", "NW")[(nearby.bearingDeg / 45).roundToInt() % 8]}",
                    listOfNotNull(nearby.point.kind, nearby.point.name, openText, nearby.point.notes, nearby.side?.label).joinToString(" · "),
                    (index + 1).toString(), null,
                    listOfNotNull(closedText, if (nearby.likelyOff) activity.getString(R.string.has_warnings) else null).joinToString(" · ").ifEmpty { null },
                    R.drawable.a_ic_edit,
                    MapAction(activity.getString(R.string.action_edit), WaterItemAction(activity, 3, nearby)), 0
                )
            }

            activity.mapCard.visibility = View.VISIBLE
            val mapView = activity.map.mapView
            val markers = mapView.overlays
            // Clearing every overlay before adding markers keeps repeated calls from stacking
            // markers from earlier results.
            markers.clear()
            places.forEachIndexed { index, p ->
                markers.add(Marker(mapView).apply {
                    position = GeoPoint(p.point.coords.latitude, p.point.coords.longitude)
                    setIcon(MapSetup.createCircleDrawable(mapView.resources, 26, MapSetup.accentColor, NumberBadgeDrawer(index + 1)))
                    setAnchor(0.5f, 0.5f)
                    title = titles[index]
                })
            }
            // Marker for the user's own position
            markers.add(Marker(mapView).apply {
                position = GeoPoint(center.latitude, center.longitude)
                setIcon(MapSetup.createDefaultPin(mapView.resources))
                setAnchor(0.5f, 0.5f)
                title = mapView.context.getString(2131689776)
            })
            // The user's position is included so the zoom keeps both the user and every place in
            // view.
            MapUtils.zoomToFit(mapView, places.map { it.point.coords } + center)

            activity.list.adapter = EntryAdapter(activity, entries)
            // Receives the same places list the rows were built from, so the position of a clicked
            // item indexes the matching place.
            activity.list.onItemClickListener = ListItemClickListener(places, activity, 1)
        }

    }
}
