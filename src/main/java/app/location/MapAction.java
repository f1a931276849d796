/*
 * Pairs a button label with a no-argument callback and gives the pair value equality over both
 * parts.
 */
package app.location;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * A button with a label and the action to run when it is pressed.
 */
public final class MapAction {
    public final String label;
    public final Function0 onClick;

    public MapAction(String label, Function0 onClick) {
        this.label = label;
        this.onClick = onClick;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MapAction)) {
            return false;
        }
        MapAction other = (MapAction) o;
        if (!Intrinsics.areEqual(label, other.label)) {
            return false;
        }
        // The callback is compared with its own equals, so whether two actions match depends on
        // how the callback object defines equality.
        if (!Intrinsics.areEqual(onClick, other.onClick)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A fixed constant, also shown in toString, is mixed in first. It is the same for every
        // instance, so it does not change which actions collide.
        int i = Integer.hashCode(2131165371) * 31;
        int i1 = (label.hashCode() + i) * 31;
        return onClick.hashCode() + i1;
    }

    @Override
    public final String toString() {
        return "Action(icon=2131165371, label=" + label + ", onClick=" + onClick + ")";
    }
}
