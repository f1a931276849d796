package app.location

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import app.geo.PlaceCategory
import net.draberen.wahooshare.WaterActivity

/**
 * Selects a place category when the user taps a chip in the category [ChipGroup]:
 * reads the tapped chip's category and scrolls the group; if the category changed,
 * updates the title, cancels any in-flight load and starts loading places for it.
 */
class CategoryChipListener(private val activity: WaterActivity) : ChipGroup.OnCheckedStateChangeListener {
    override fun onCheckedChanged(group: ChipGroup, checkedIds: List<Int>) {
        // When no chip is checked the current category and load stay as they are.
        val categoryId = checkedIds.firstOrNull() ?: return
        val chip = group.findViewById<Chip>(categoryId)
        val selected = chip.tag as PlaceCategory
        // Scrolling happens before the same-category return, so re-tapping still brings the chip
        // into view.
        activity.scrollToChecked(group)
        if (selected == activity.category) return
        activity.category = selected
        activity.titleView.text = activity.getString(WaterActivity.categories.first { it.category == selected }.label)
        // The load for the old category is cancelled before the new one starts.
        activity.loadJob?.cancel()
        activity.loadPlaces(forceRefresh = false)
    }
}
