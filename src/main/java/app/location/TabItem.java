/*
 * Immutable description of one tab: a place category plus two int values for label and icon, with
 * value-based equality, hashing and text form.
 */
package app.location;

import app.geo.PlaceCategory;

public final class TabItem {
    public final PlaceCategory category;
    public final int icon;
    public final int label;

    public TabItem(PlaceCategory placeCategory, int label, int icon) {
        this.category = placeCategory;
        this.label = label;
        this.icon = icon;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TabItem)) {
            return false;
        }
        TabItem tabItem = (TabItem) obj;
        // Category is compared by identity, not with equals.
        if (this.category != tabItem.category) {
            return false;
        }
        if (this.label != tabItem.label) {
            return false;
        }
        return this.icon == tabItem.icon;
    }

    @Override
    public final int hashCode() {
        // Combines the parts as ((category * 31) + label) * 31 + icon. For example, hashes 2, 3
        // and 5 give (62 + 3) * 31 + 5 = 2020.
        return Integer.hashCode(this.icon) + ((Integer.hashCode(this.label) + (this.category.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "Tab(category=" + this.category + ", label=" + this.label + ", icon=" + this.icon + ")";
    }
}
