/*
 * Holds the data for one list row as an immutable value with structural equality, so two rows
 * built from the same values compare equal and hash alike. The constructor applies a bit mask that
 * can blank the optional fields. Then equals, hashCode and toString each cover all seven fields in
 * the same order.
 */
package app.location;

import kotlin.jvm.internal.Intrinsics;

/**
 * One line of a list. Bits set in the defaults mask leave the matching optional
 * fields (badgeText, badgeIcon, warning, secondary) null.
 */
public final class ListRow {
    public final String title;
    public final String subtitle;
    public final String badgeText;
    public final Integer badgeIcon;
    public final String warning;
    public final Integer trailing;
    public final MapAction secondary;

    /**
     * Only bits 4, 8, 0x10 and 0x40 of defaults are read, while title, subtitle and trailing are
     * stored unchanged. For example, defaults = 0x14 clears badgeText and warning but keeps
     * badgeIcon and secondary.
     */
    public ListRow(String title, String subtitle, String badgeText, Integer badgeIcon, String warning, Integer trailing,
            MapAction secondary, int defaults) {
        String badgeText1 = (defaults & 4) != 0 ? null : badgeText;
        Integer badgeIcon1 = (defaults & 8) != 0 ? null : badgeIcon;
        String warning1 = (defaults & 0x10) != 0 ? null : warning;
        MapAction secondary1 = (defaults & 0x40) != 0 ? null : secondary;
        this.title = title;
        this.subtitle = subtitle;
        this.badgeText = badgeText1;
        this.badgeIcon = badgeIcon1;
        this.warning = warning1;
        this.trailing = trailing;
        this.secondary = secondary1;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ListRow)) {
            return false;
        }
        ListRow other = (ListRow) o;
        String title = other.title;
        if (!Intrinsics.areEqual(this.title, title)) {
            return false;
        }
        if (!Intrinsics.areEqual(subtitle, other.subtitle)) {
            return false;
        }
        if (!Intrinsics.areEqual(badgeText, other.badgeText)) {
            return false;
        }
        if (!Intrinsics.areEqual(badgeIcon, other.badgeIcon)) {
            return false;
        }
        if (!Intrinsics.areEqual(warning, other.warning)) {
            return false;
        }
        if (!Intrinsics.areEqual(trailing, other.trailing)) {
            return false;
        }
        if (!Intrinsics.areEqual(secondary, other.secondary)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int i = title.hashCode() * 31;
        String subtitle = this.subtitle;
        int i1 = (i + (subtitle == null ? 0 : subtitle.hashCode())) * 31;
        String badgeText = this.badgeText;
        int i2 = (i1 + (badgeText == null ? 0 : badgeText.hashCode())) * 31;
        Integer badgeIcon = this.badgeIcon;
        int i3 = (i2 + (badgeIcon == null ? 0 : badgeIcon.hashCode())) * 31;
        String warning = this.warning;
        int i4 = (i3 + (warning == null ? 0 : warning.hashCode())) * 31;
        Integer trailing = this.trailing;
        int i5 = (i4 + (trailing == null ? 0 : trailing.hashCode())) * 31;
        MapAction secondary = this.secondary;
        return i5 + (secondary != null ? secondary.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "Row(title=" + title + ", subtitle=" + subtitle + ", badgeText=" + badgeText + ", badgeIcon=" + badgeIcon
                + ", warning=" + warning + ", trailing=" + trailing + ", secondary=" + secondary + ")";
    }
}
