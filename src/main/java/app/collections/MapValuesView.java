/*
 * Shows a map's values as a collection backed by CollectionBase: size, clear and membership go to
 * the parent, and removing a value deletes the entry at the index where the parent found it.
 * Iteration uses ArraySetIterator with 1, the value slot; AbstractCollection's add throws.
 */
package app.collections;

import java.util.AbstractCollection;
import java.util.Iterator;

import mapviews.CollectionBase;

/** The values of an array map; removing one removes its entry. */
@SuppressWarnings({"rawtypes", "unchecked"})
final class MapValuesView extends AbstractCollection {
    private final CollectionBase parent;

    MapValuesView(CollectionBase parent) {
        this.parent = parent;
    }

    @Override
    public int size() {
        return parent.getSize();
    }

    @Override
    public void clear() {
        parent.clearCollection();
    }

    @Override
    public boolean contains(Object o) {
        return parent.indexOfValue(o) >= 0;
    }

    @Override
    public boolean remove(Object o) {
        int index = parent.indexOfValue(o);
        if (index < 0) {
            return false;
        }
        parent.removeAt(index);
        return true;
    }

    @Override
    public Iterator iterator() {
        return new ArraySetIterator(parent, 1);
    }
}
