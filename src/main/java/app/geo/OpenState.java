/*
 * Immutable pair of an open flag and an optional change time kept as text. Equality and hashing
 * use both fields, and toString renders it as "State(open=..., changeAt=...)" with a missing time
 * shown as "null".
 */
package app.geo;

import kotlin.jvm.internal.Intrinsics;

/** Whether a place is open now and when that next changes. */
public final class OpenState {
    public final boolean open;
    public final String changeAt;

    public OpenState(boolean open, String changeAt) {
        this.open = open;
        this.changeAt = changeAt;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OpenState)) {
            return false;
        }
        OpenState openState = (OpenState) obj;
        if (this.open != openState.open || !Intrinsics.areEqual(this.changeAt, openState.changeAt)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The boolean hash is multiplied by 31 and the text hash added; a null changeAt adds 0.
        int hashCode = Boolean.hashCode(this.open) * 31;
        String str = this.changeAt;
        return hashCode + (str == null ? 0 : str.hashCode());
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("State(open=");
        sb.append(this.open);
        sb.append(", changeAt=");
        return sb.append(this.changeAt).append(")").toString();
    }
}
