package mapping

import app.geo.LatLng
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView

object MapUtils {
    /**
     * Shows every point: one point is centred at street zoom, several are fitted with a margin.
     * A map not laid out yet is fitted once its size is known.
     */
    @JvmStatic
    fun zoomToFit(map: MapView, points: List<LatLng>) {
        if (points.isEmpty()) return
        if (points.size == 1) {
            map.controller.setZoom(16.0)
            map.controller.setCenter(GeoPoint(points[0].latitude, points[0].longitude))
            return
        }
        val box = BoundingBox.fromGeoPoints(points.map { GeoPoint(it.latitude, it.longitude) })
        if (map.width > 0 && map.height > 0) {
            map.zoomToBoundingBox(box.increaseByScale(1.2f), false)
        } else {
            map.addOnFirstLayoutListener { _, _, _, _, _ -> map.zoomToBoundingBox(box.increaseByScale(1.2f), false) }
        }
    }
}
