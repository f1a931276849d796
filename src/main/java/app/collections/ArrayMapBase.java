/*
 * Keeps a map in arrays sorted by key hash: put asks indexOf for a slot, and indexOf
 * binary-searches through HashUtils, then scans the neighbours that share the hash. Insertion
 * shifts later entries right and removeAt shifts them left, so an entry's index changes whenever
 * an entry before it comes or goes. Every index that keyAt, valueAt and removeAt take is an entry
 * index, which maps to slots 2i and 2i+1 of values. Only the first size entries are meaningful;
 * capacity can exceed them.
 */
package app.collections;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

/**
 * A map kept in two arrays: the keys' hashes in sorted order, and keys and values interleaved
 * (key at 2i, value at 2i+1). Lookups binary-search the hashes.
 */
public class ArrayMapBase<K, V> {
    int[] hashes;
    Object[] values;
    int size;

    public ArrayMapBase() {
        this(0);
    }

    public ArrayMapBase(int capacity) {
        hashes = new int[capacity];
        values = new Object[capacity << 1];
    }

    /** Makes room for at least minimumCapacity entries, keeping the ones already held. */
    public void allocate(int minimumCapacity) {
        if (hashes.length < minimumCapacity) {
            hashes = Arrays.copyOf(hashes, minimumCapacity);
            values = Arrays.copyOf(values, minimumCapacity << 1);
        }
    }

    /**
     * Returns the entry index of key, or ~(insertion point) when absent. Keys whose hashes collide
     * sit in one run of equal hashes, and the search can land anywhere in that run, so both
     * directions are scanned.
     */
    private int indexOf(Object key, int hash) {
        int index = HashUtils.binarySearch(size, hash, hashes);
        if (index < 0 || Objects.equals(key, values[index << 1])) {
            return index;
        }
        // end stays one past the run's last equal hash, so an absent key that collides goes after
        // the keys it collides with. Example: hashes [3,7,7,9], absent key with hash 7: the
        // forward scan stops at 3, and ~3 (-4) tells put to insert at 3.
        int end = index + 1;
        for (; end < size && hashes[end] == hash; end++) {
            if (Objects.equals(key, values[end << 1])) {
                return end;
            }
        }
        for (int i = index - 1; i >= 0 && hashes[i] == hash; i--) {
            if (Objects.equals(key, values[i << 1])) {
                return i;
            }
        }
        return ~end;
    }

    public int indexOfKey(Object key) {
        // A null key hashes to 0, the same as in put, so it is found among the keys whose hash is
        // 0.
        return indexOf(key, key == null ? 0 : key.hashCode());
    }

    public int indexOfValue(Object value) {
        for (int i = 0; i < size; i++) {
            if (Objects.equals(value, values[(i << 1) + 1])) {
                return i;
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    public K keyAt(int index) {
        return (K) values[index << 1];
    }

    @SuppressWarnings("unchecked")
    public V valueAt(int index) {
        return (V) values[(index << 1) + 1];
    }

    @SuppressWarnings("unchecked")
    public V put(K key, V value) {
        int hash = key == null ? 0 : key.hashCode();
        int index = indexOf(key, hash);
        if (index >= 0) {
            V old = (V) values[(index << 1) + 1];
            values[(index << 1) + 1] = value;
            return old;
        }
        index = ~index;
        if (size >= hashes.length) {
            // Grows to 4 while fewer than 4 entries are held, otherwise by half: 8 entries give
            // room for 12.
            allocate(size < 4 ? 4 : size + (size >> 1));
        }
        // Opens a gap at index: one int slot per entry in hashes, and two slots per entry in
        // values.
        System.arraycopy(hashes, index, hashes, index + 1, size - index);
        System.arraycopy(values, index << 1, values, (index + 1) << 1, (size - index) << 1);
        hashes[index] = hash;
        values[index << 1] = key;
        values[(index << 1) + 1] = value;
        size++;
        return null;
    }

    /**
     * index must lie in 0..size-1; later entries move down one place.
     */
    public V removeAt(int index) {
        V old = valueAt(index);
        System.arraycopy(hashes, index + 1, hashes, index, size - index - 1);
        System.arraycopy(values, (index + 1) << 1, values, index << 1, (size - index - 1) << 1);
        size--;
        // Clears the vacated last pair so the arrays stop referring to the removed key and value;
        // the stale hash beyond size is never read.
        values[size << 1] = null;
        values[(size << 1) + 1] = null;
        return old;
    }

    public void clear() {
        // Keeps the capacity; the hashes need no clearing because only the first size are read.
        Arrays.fill(values, 0, size << 1, null);
        size = 0;
    }

    public V get(Object key) {
        return getOrDefault(key, null);
    }

    public V getOrDefault(Object key, V defaultValue) {
        int index = indexOfKey(key);
        return index >= 0 ? valueAt(index) : defaultValue;
    }

    public boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    public boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }

    public V remove(Object key) {
        int index = indexOfKey(key);
        return index >= 0 ? removeAt(index) : null;
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    /** Equal to any map with the same entries. */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Map) || ((Map<?, ?>) other).size() != size) {
            return false;
        }
        Map<?, ?> map = (Map<?, ?>) other;
        for (int i = 0; i < size; i++) {
            Object key = keyAt(i);
            Object value = valueAt(i);
            // A null value also needs containsKey, because get returns null for an absent key too.
            if (!Objects.equals(value, map.get(key)) || (value == null && !map.containsKey(key))) {
                return false;
            }
        }
        return true;
    }

    /** The sum of each entry's key hash XOR value hash, as for any Map. */
    @Override
    public int hashCode() {
        int result = 0;
        for (int i = 0; i < size; i++) {
            // The stored hash is key.hashCode(), or 0 for null, which equals
            // Objects.hashCode(key), so the sum matches that of any Map holding the same entries.
            result += hashes[i] ^ Objects.hashCode(valueAt(i));
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                text.append(", ");
            }
            Object key = keyAt(i);
            Object value = valueAt(i);
            // Printing "(this Map)" stops the endless recursion a map holding itself would cause.
            text.append(key == this ? "(this Map)" : key).append('=').append(value == this ? "(this Map)" : value);
        }
        return text.append('}').toString();
    }
}
