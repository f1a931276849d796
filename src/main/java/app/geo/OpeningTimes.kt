package app.geo

/**
 * Reads OSM `opening_hours` values such as "Mo-Fr 08:00-18:00; Sa 09:00-12:30" or "24/7" into a
 * week of minute ranges.
 */
object OpeningTimes {
    private val DAYS = listOf("mo", "tu", "we", "th", "fr", "sa", "su")
    private val TIME_RANGE = Regex("^(\\d{1,2}):(\\d{2})-(\\d{1,2}):(\\d{2})$")

    /**
     * Seven lists, Monday first, of inclusive minute ranges; a range past midnight runs beyond
     * 1439 (22:00-02:00 gives 1320..1559). Later rules replace the days they name. Null for null
     * or text this reader does not understand.
     */
    @JvmStatic
    fun parse(text: String?): ArrayList<List<IntRange>>? {
        val value = text?.trim()?.lowercase() ?: return null
        if (value == "24/7") return ArrayList(List(7) { listOf(0..1439) })
        val week = ArrayList<List<IntRange>>(List(7) { emptyList() })
        val rules = value.split(';').map { it.trim() }.filter { it.isNotEmpty() }
        if (rules.isEmpty()) return null
        for (rule in rules) {
            val firstSpace = rule.indexOf(' ')
            val head = if (firstSpace < 0) rule else rule.substring(0, firstSpace)
            val days = parseDays(head)
            val times = (if (days == null) rule else rule.substring(head.length)).trim()
            val ranges = if (times == "off" || times == "closed") emptyList() else {
                times.split(',').map { parseRange(it.trim()) ?: return null }
            }
            if (ranges.isEmpty() && times != "off" && times != "closed") return null
            for (day in days ?: (0..6).toList()) week[day] = ranges
        }
        return week
    }

    /** Day indexes of a selector such as "mo-fr", "sa,su" or "we"; null when it is no day selector. */
    private fun parseDays(selector: String): List<Int>? {
        val days = mutableListOf<Int>()
        for (part in selector.split(',')) {
            val ends = part.split('-')
            val from = DAYS.indexOf(ends.first())
            val to = DAYS.indexOf(ends.last())
            if (from < 0 || to < 0 || ends.size > 2) return null
            var day = from
            while (true) {
                days.add(day)
                if (day == to) break
                day = (day + 1) % 7
            }
        }
        return days
    }

    private fun parseRange(text: String): IntRange? {
        val match = TIME_RANGE.find(text) ?: return null
        val (h1, m1, h2, m2) = match.destructured
        val start = h1.toInt() * 60 + m1.toInt()
        var end = h2.toInt() * 60 + m2.toInt()
        if (end <= start) end += 1440
        return start until end
    }

    /** "HH:mm" of a minute count, taken modulo a day: 1440 gives "00:00", 1560 "02:00". */
    @JvmStatic
    fun formatTime(minutes: Int): String {
        val inDay = Math.floorMod(minutes, 1440)
        return "%02d:%02d".format(inDay / 60, inDay % 60)
    }
}
