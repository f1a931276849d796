/*
 * Holds a content URI with a flag for whether its descendant URIs also trigger. Two triggers are
 * equal only when both the URI and the flag match, and the hash code combines the same two fields.
 */
package app.work

import android.net.Uri

class ContentUriTrigger(val uri: Uri, val triggersForDescendants: Boolean) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || javaClass != other.javaClass) {
            return false
        }
        val contentUriTrigger = other as ContentUriTrigger
        return uri == contentUriTrigger.uri && triggersForDescendants == contentUriTrigger.triggersForDescendants
    }

    override fun hashCode(): Int {
        return (uri.hashCode() * 31) + triggersForDescendants.hashCode()
    }
}
