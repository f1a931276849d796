/*
 * Backs a map's key and entry sets with the CollectionBase they are given: size, clear, lookup and
 * removal all go to the parent, so changes made through a view show in the map at once. Key
 * iteration goes to ArraySetIterator with 0, the same slot number getElement takes for keys here,
 * while entry iteration uses the inner iterator. add always throws, so a view can shrink its map
 * but never grow it.
 */
package app.collections;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

import mapviews.CollectionBase;

/** Kind 0: the entry set of an array map, whose entries write through; kind 1: its key set (or a set's elements). */
@SuppressWarnings({"rawtypes", "unchecked"})
final class MapSetView extends AbstractSet {
    private final CollectionBase parent;
    private final int kind;

    MapSetView(CollectionBase parent, int kind) {
        this.parent = parent;
        this.kind = kind;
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
        if (kind == 1) {
            return parent.indexOfKey(o) >= 0;
        }
        if (!(o instanceof Map.Entry)) {
            return false;
        }
        Map.Entry<?, ?> entry = (Map.Entry<?, ?>) o;
        int index = parent.indexOfKey(entry.getKey());
        // An entry counts as present only when its key is found and the stored value equals its
        // value, so a matching key with another value is absent.
        return index >= 0 && Objects.equals(parent.getElement(index, 1), entry.getValue());
    }

    @Override
    public boolean remove(Object o) {
        if (kind == 0) {
            if (!contains(o)) {
                return false;
            }
            // contains has already shown that the key is present, so the index looked up again
            // here is not negative.
            parent.removeAt(parent.indexOfKey(((Map.Entry<?, ?>) o).getKey()));
            return true;
        }
        int index = parent.indexOfKey(o);
        if (index < 0) {
            return false;
        }
        parent.removeAt(index);
        return true;
    }

    @Override
    public boolean add(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator iterator() {
        return kind == 1 ? new ArraySetIterator(parent, 0) : new EntryIterator();
    }

    /** Iterates the entries; each entry reads and writes the map at its index. */
    private final class EntryIterator implements Iterator<Object> {
        /**
         * Taken when iteration starts; remove lowers it along with index, so the last entry is
         * still reached after a removal through this iterator.
         */
        private int end = parent.getSize() - 1;
        private int index = -1;
        private boolean entryValid;

        @Override
        public boolean hasNext() {
            return index < end;
        }

        @Override
        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            index++;
            entryValid = true;
            // Each entry keeps its own index and reads or writes the map there on every call,
            // instead of copying the key and value.
            int at = index;
            return new Map.Entry<Object, Object>() {
                @Override
                public Object getKey() {
                    return parent.getElement(at, 0);
                }

                @Override
                public Object getValue() {
                    return parent.getElement(at, 1);
                }

                @Override
                public Object setValue(Object value) {
                    return parent.setValue(at, value);
                }

                @Override
                public boolean equals(Object o) {
                    return o instanceof Map.Entry && Objects.equals(getKey(), ((Map.Entry<?, ?>) o).getKey())
                            && Objects.equals(getValue(), ((Map.Entry<?, ?>) o).getValue());
                }

                @Override
                public int hashCode() {
                    return Objects.hashCode(getKey()) ^ Objects.hashCode(getValue());
                }

                @Override
                public String toString() {
                    return getKey() + "=" + getValue();
                }
            };
        }

        @Override
        public void remove() {
            // Allowed once after each next; a second call before the next next throws.
            if (!entryValid) {
                throw new IllegalStateException();
            }
            parent.removeAt(index);
            // removeAt moved the following entry into the current slot, so stepping back makes
            // next return it. Example: removing at index 2 makes the next call return index 2
            // again, which holds the former entry 3.
            index--;
            end--;
            entryValid = false;
        }
    }
}
