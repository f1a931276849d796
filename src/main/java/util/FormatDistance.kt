package util

import java.util.Locale

/** Metres as shown in lists: "850 m" below a kilometre, else "1.2 km". */
fun formatDistance(meters: Double): String =
    if (meters < 1000) "${meters.toInt()} m" else String.format(Locale.US, "%.1f km", meters / 1000)
