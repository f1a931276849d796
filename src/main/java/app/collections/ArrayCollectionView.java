/*
 * Adapts either an ArrayMap or an ArraySet to the CollectionBase callbacks, so the same view and
 * iterator classes can read and change both. Every method switches on kind and casts owner to
 * match it, so kind must agree with the owner's type or the casts throw ClassCastException. In a
 * map, keys and values share one array: the key of entry i is at slot 2i and its value at 2i+1.
 */
package app.collections;

import mapviews.CollectionBase;

import java.util.Map;

/**
 * Collection view backend; kind 0 wraps an ArrayMap, any other kind an ArraySet.
 */
public final class ArrayCollectionView extends CollectionBase {
	public final int kind;
	public final Object owner;

	public ArrayCollectionView(int kind, Object owner) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void clearCollection() {
		switch (kind) {
			case 0: ((ArrayMap)owner).clear(); break;
			default: ((ArraySet)owner).clear();
		}
	}

	@Override
	public final Object getElement(int index, int offset) {
		switch (kind) {
			// offset picks the half of the pair, 0 for the key and 1 for the value; for example,
			// index 2 with offset 1 reads slot 5.
			case 0: return ((ArrayMap)owner).values[(index << 1) + offset];
			// A set stores its elements directly, so offset is ignored.
			default: return ((ArraySet)owner).values[index];
		}
	}

	@Override
	public final Map getMap() {
		switch (kind) {
			case 0: return (ArrayMap)owner;
			default: throw new UnsupportedOperationException("not a map");
		}
	}

	@Override
	public final int getSize() {
		switch (kind) {
			case 0: return ((ArrayMap)owner).size;
			default: return ((ArraySet)owner).size;
		}
	}

	@Override
	public final int indexOfKey(Object key) {
		switch (kind) {
			case 0: return ((ArrayMap)owner).indexOfKey(key);
			default: return ((ArraySet)owner).indexOf(key);
		}
	}

	@Override
	public final int indexOfValue(Object value) {
		switch (kind) {
			case 0: return ((ArrayMap)owner).indexOfValue(value);
			default: return ((ArraySet)owner).indexOf(value);
		}
	}

	@Override
	public final void putValue(Object key, Object value) {
		switch (kind) {
			case 0: ((ArrayMap)owner).put(key, value); break;
			// A set holds no values, so only key is added and value is dropped.
			default: ((ArraySet)owner).add(key);
		}
	}

	@Override
	public final void removeAt(int index) {
		switch (kind) {
			case 0: ((ArrayMap)owner).removeAt(index); break;
			default: ((ArraySet)owner).removeAt(index);
		}
	}

	@Override
	public final Object setValue(int index, Object value) {
		switch (kind) {
			case 0: {
				// Turns the entry index into its value slot; entry 3 becomes slot 7.
				index = (index << 1) + 1;
				Object[] values = ((ArrayMap)owner).values;
				Object old = values[index];
				values[index] = value;
				return old;
			}
			default: {
				throw new UnsupportedOperationException("not a map");
			}
		}
	}
}
