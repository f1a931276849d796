/*
 * Hash set kept in two parallel arrays: hashes sorted ascending, and values holding each element
 * at the same index. A lookup binary-searches the hash, then scans the neighbours that share it
 * for an equal element. Inserts and removals shift the tail with System.arraycopy, growing or
 * shrinking the arrays as needed. Arrays of capacity 4 and 8 are pooled in static free lists under
 * a class lock, shared by all instances. Null is allowed and is stored with hash 0.
 */
package app.collections;

import mapviews.CollectionBase;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class ArraySet<E> implements Collection<E>, Set<E> {
	public ArrayCollectionView mapView;

	public int[] hashes;
	public Object[] values;
	public int size;

	private static final int MIN = 4;
	private static final int LARGE_SIZE = 8;

	private static final int CACHE_SIZE = 10;
	/**
	 * Heads of the free lists; each cached values array links to the next one through slot 0. The
	 * size counters cap each list at CACHE_SIZE arrays.
	 */
	public static Object[] smallCache;
	public static int smallCacheSize;

	public static Object[] largeCache;
	public static int largeCacheSize;

	public ArraySet(int capacity) {
		if (capacity == 0) {
			hashes = EMPTY_HASHES;
			values = EMPTY_OBJECTS;
		} else {
			allocate(capacity);
		}
		size = 0;
	}

	/**
	 * Keeps freed arrays of size 4 and 8 for reuse; slot 0 links the next
	 * cached array and slot 1 holds its hashes.
	 */
	public static void recycle(int[] hashes, Object[] values, int size) {
		if (hashes.length == LARGE_SIZE) {
			synchronized (ArraySet.class) {
				if (largeCacheSize < CACHE_SIZE) {
					values[0] = largeCache;
					values[1] = hashes;
					// Slots 0 and 1 now hold the links, so only slots 2 up to size - 1 are cleared
					// to drop their element references.
					for (int i = size - 1; i >= 2; i--) {
						values[i] = null;
					}
					largeCache = values;
					largeCacheSize++;
				}
			}
		} else if (hashes.length == MIN) {
			synchronized (ArraySet.class) {
				if (smallCacheSize < CACHE_SIZE) {
					values[0] = smallCache;
					values[1] = hashes;
					for (int i = size - 1; i >= 2; i--) {
						values[i] = null;
					}
					smallCache = values;
					smallCacheSize++;
				}
			}
		}
	}

	/**
	 * Replaces hashes and values with arrays of exactly size slots, taking a pooled pair for sizes
	 * 4 and 8. The previous arrays are neither copied nor recycled here, so callers keep their own
	 * references and handle both steps.
	 */
	public final void allocate(int size) {
		if (size == LARGE_SIZE) {
			synchronized (ArraySet.class) {
				if (largeCache != null) {
					Object[] array = largeCache;
					values = array;
					largeCache = (Object[])array[0];
					hashes = (int[])array[1];
					array[1] = null;
					array[0] = null;
					largeCacheSize--;
					return;
				}
			}
		} else if (size == MIN) {
			synchronized (ArraySet.class) {
				if (smallCache != null) {
					Object[] array = smallCache;
					values = array;
					smallCache = (Object[])array[0];
					hashes = (int[])array[1];
					array[1] = null;
					array[0] = null;
					smallCacheSize--;
					return;
				}
			}
		}
		hashes = new int[size];
		values = new Object[size];
	}

	@Override
	public final boolean add(E element) {

		int hash;
		int index;
		if (element == null) {
			hash = 0;
			index = indexOfNull();
		} else {
			hash = element.hashCode();
			index = indexOfHashed(hash, element);
		}

		if (index >= 0) {
			return false;
		}

		// A miss returns the bitwise complement of the insertion point; undoing it gives the slot
		// that keeps hashes sorted.
		index = ~index;
		if (size >= hashes.length) {
			// Growth steps: below 4 elements go to 4, 4 to 7 go to 8, and from 8 up the capacity
			// grows by half, so 8 becomes 12 and 12 becomes 18.
			int n = MIN;
			if (size >= LARGE_SIZE) {
				n = size + (size >> 1);
			} else if (size >= MIN) {
				n = LARGE_SIZE;
			}

			int[] ohashes = hashes;
			Object[] ovalues = values;
			allocate(n);

			if (hashes.length > 0) {
				System.arraycopy(ohashes, 0, hashes, 0, ohashes.length);
				System.arraycopy(ovalues, 0, values, 0, ovalues.length);
			}

			// The old arrays are recycled only after their contents are copied, because recycling
			// overwrites slots 0 and 1.
			recycle(ohashes, ovalues, size);
		}

		if (index < size) {
			int[] ohashes = hashes;
			System.arraycopy(ohashes, index, ohashes, index + 1, size - index);
			Object[] ovalues = values;
			System.arraycopy(ovalues, index, ovalues, index + 1, size - index);
		}

		hashes[index] = hash;
		values[index] = element;
		size++;
		return true;
	}

	@Override
	public final boolean addAll(Collection<? extends E> collection) {
		// Reserves room for both sizes together so the add loop does not regrow step by step;
		// duplicates still pass through add and are rejected there.
		int size = this.size + collection.size();

		int[] ohashes = hashes;
		int n = ohashes.length;
		if (n < size) {
			Object[] ovalues = values;
			allocate(size);
			if (this.size > 0) {
				System.arraycopy(ohashes, 0, hashes, 0, this.size);
				System.arraycopy(ovalues, 0, values, 0, this.size);
			}
			recycle(ohashes, ovalues, this.size);
		}

		boolean modified = false;
		for (E elem : collection) {
			modified |= add(elem);
		}
		return modified;
	}

	public final int indexOfHashed(int hash, Object key) {
		int size = this.size;
		if (size == 0) {
			return -1;
		}

		// A negative result means no stored hash matches, and it is returned unchanged in the
		// not-found form that add expects.
		int index = HashUtils.binarySearch(size, hash, hashes);
		if (index < 0) {
			return index;
		}

		if (key.equals(values[index])) {
			return index;
		}

		// Equal hashes sit next to each other, so the scan checks that run forward and then
		// backward from the hit.
		int end = index + 1;
		while (end < size && hashes[end] == hash) {
			if (key.equals(values[end])) {
				return end;
			}
			end++;
		}

		for (int i = index - 1; i >= 0 && hashes[i] == hash; i--) {
			if (key.equals(values[i])) {
				return i;
			}
		}

		// When no equal element exists, the insertion point is just past the run. For example,
		// with hashes [3, 5, 5, 9] and a new element of hash 5, this returns ~3, and add inserts
		// at 3.
		return ~end;
	}

	@Override
	public final void clear() {
		if (size != 0) {
			recycle(hashes, values, size);
			hashes = EMPTY_HASHES;
			values = EMPTY_OBJECTS;
			size = 0;
		}
	}

	@Override
	public final boolean contains(Object key) {
		return indexOf(key) >= 0;
	}

	@Override
	public final boolean containsAll(Collection<?> collection) {
		for (Object elem : collection) {
			if (!contains(elem)) return false;
		}
		return true;
	}

	public final int indexOfNull() {
		int size = this.size;
		if (size == 0) {
			return -1;
		}

		// Works like indexOfHashed but searches for hash 0 and matches with == null, since null
		// cannot call equals.
		int index = HashUtils.binarySearch(size, 0, hashes);
		if (index < 0) {
			return index;
		}

		if (values[index] == null) {
			return index;
		}

		int end = index + 1;
		while (end < size && hashes[end] == 0) {
			if (values[end] == null) {
				return end;
			}
			end++;
		}

		for (int i = index - 1; i >= 0 && hashes[i] == 0; i--) {
			if (values[i] == null) {
				return i;
			}
		}

		return ~end;
	}

	@Override
	public final boolean isEmpty() {
		return size <= 0;
	}

	@Override
	public final Iterator<E> iterator() {
		if (mapView == null) {
			mapView = new ArrayCollectionView(1, this);
		}
		CollectionBase view = mapView;
		if (view.keySetView == null) {
			view.keySetView = new MapSetView(view, 1);
		}
		return ((MapSetView) view.keySetView).iterator();
	}

	@Override
	public final boolean remove(Object key) {
		int index = indexOf(key);
		if (index >= 0) {
			removeAt(index);
			return true;
		}
		return false;
	}

	@Override
	public final boolean removeAll(Collection<?> collection) {
		boolean modified = false;
		for (Object elem : collection) {
			modified |= remove(elem);
		}
		return modified;
	}

	@Override
	public final boolean retainAll(Collection<?> collection) {
		boolean modified = false;
		// Walks backward so that removing at i only shifts elements that were already checked.
		for (int i = size - 1; i >= 0; i--) {
			if (!collection.contains(values[i])) {
				removeAt(i);
				modified = true;
			}
		}
		return modified;
	}

	@Override
	public final int size() {
		return size;
	}

	@Override
	public final Object[] toArray() {
		int size = this.size;
		Object[] array = new Object[size];
		System.arraycopy(values, 0, array, 0, size);
		return array;
	}

	@Override
	public final <T> T[] toArray(T[] array) {
		// An array that is too small is replaced by a new one of the same component type. A larger
		// array gets null after the last element as an end marker.
		if (array.length < size) {
			Object[] newArray = (Object[])Array.newInstance(array.getClass().getComponentType(), size);
			array = (T[])newArray;
		}
		System.arraycopy(values, 0, array, 0, size);
		if (array.length > size) {
			array[size] = null;
		}
		return array;
	}

	public final void removeAt(int index) {
		Object[] ovalues = values;
		Object oldValue = ovalues[index];

		if (size <= 1) {
			recycle(hashes, ovalues, size);
			hashes = EMPTY_HASHES;
			values = EMPTY_OBJECTS;
			size = 0;
		} else {
			int[] ohashes = hashes;
			// Shrinks only when capacity exceeds 8 and fewer than a third of the slots are used,
			// counted before the removal; for example, capacity 24 with size 7 shrinks to 8.
			if (ohashes.length <= LARGE_SIZE || size >= ohashes.length / 3) {
				size--;
				if (index < size) {
					System.arraycopy(ohashes, index + 1, ohashes, index, size - index);
					Object[] ovalues2 = values;
					System.arraycopy(ovalues2, index + 1, ovalues2, index, size - index);
				}
				values[size] = null;
			} else {
				// shrink the arrays when they are less than a third full
				int n = LARGE_SIZE;
				if (size > LARGE_SIZE) {
					n = size + (size >> 1);
				}

				// After allocate, the old arrays are still held in ohashes and ovalues, so the
				// parts before and after index are copied across and the removed slot is skipped.
				allocate(n);
				size--;
				if (index > 0) {
					System.arraycopy(ohashes, 0, hashes, 0, index);
					System.arraycopy(ovalues, 0, values, 0, index);
				}

				if (index < size) {
					System.arraycopy(ohashes, index + 1, hashes, index, size - index);
					System.arraycopy(ovalues, index + 1, values, index, size - index);
				}
			}
		}
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other instanceof Set) {
			Set<?> set = (Set<?>) other;
			if (size != set.size()) {
				return false;
			}

			int i = 0;
			try {
				while (i < size) {
					Object key = values[i];
					if (!set.contains(key)) {
						return false;
					}
					i++;
				}
				return true;
			} catch (NullPointerException | ClassCastException ex) {
				return false;
			}
		}
		return false;
	}

	@Override
	public final int hashCode() {
		// Summing the stored hashes gives the sum of the elements' hash codes, with null counted
		// as 0, which matches the Set hashCode contract.
		int[] array = hashes;
		int result = 0;
		int size = this.size;
		for (int i = 0; i < size; i++) {
			result += array[i];
		}
		return result;
	}

	public final int indexOf(Object key) {
		return key == null ? indexOfNull() : indexOfHashed(key.hashCode(), key);
	}

	@Override
	public final String toString() {
		if (isEmpty()) {
			return "{}";
		}
		StringBuilder buffer = new StringBuilder(size * 14);
		buffer.append('{');

		for (int i = 0; i < size; i++) {
			if (i > 0) {
				buffer.append(", ");
			}
			Object value = values[i];
			// Prints a placeholder when the set contains itself, which avoids endless recursion.
			if (value != this) {
				buffer.append(value);
			} else {
				buffer.append("(this Set)");
			}
		}

		buffer.append('}');
		return buffer.toString();
	}

	public static final int[] EMPTY_HASHES = new int[0];
	public static final Object[] EMPTY_OBJECTS = new Object[0];
}
