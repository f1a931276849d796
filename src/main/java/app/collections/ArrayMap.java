/*
 * Map built on ArrayMapBase storage that also exposes entry, key and value views. The views are
 * created lazily and cached: the first call makes one ArrayCollectionView of kind 0 for this map,
 * and each view is stored on that object, so repeated calls return the same instance.
 */
package app.collections;

import mapviews.CollectionBase;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public final class ArrayMap<K, V> extends ArrayMapBase<K, V> implements Map<K, V> {
	public ArrayCollectionView mapView;

	public ArrayMap() {
		super(0);
	}

	public ArrayMap(int capacity) {
	}

	public ArrayMap(ArrayMapBase<K, V> map) {
		int n = map.size;
		allocate(n);
		if (size == 0) {
			if (n > 0) {
				// The bulk copy runs only while this map is still empty after allocate. hashes
				// holds n entries, while values holds n key/value pairs and so needs n << 1 slots.
				System.arraycopy(map.hashes, 0, hashes, 0, n);
				System.arraycopy(map.values, 0, values, 0, n << 1);
				size = n;
			}
		} else {
			for (int i = 0; i < n; i++) {
				put(map.keyAt(i), map.valueAt(i));
			}
		}
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		if (mapView == null) {
			mapView = new ArrayCollectionView(0, this);
		}
		CollectionBase view = mapView;
		if (view.entrySetView == null) {
			// Mode 0 gives the entry view, and keySet uses mode 1 on the same backing view.
			view.entrySetView = new MapSetView(view, 0);
		}
		return (MapSetView) view.entrySetView;
	}

	@Override
	public Set<K> keySet() {
		if (mapView == null) {
			mapView = new ArrayCollectionView(0, this);
		}
		CollectionBase view = mapView;
		if (view.keySetView == null) {
			view.keySetView = new MapSetView(view, 1);
		}
		return (MapSetView) view.keySetView;
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> map) {
		int n = size;
		allocate(n + map.size());
		for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public Collection<V> values() {
		if (mapView == null) {
			mapView = new ArrayCollectionView(0, this);
		}
		CollectionBase view = mapView;
		if (view.valuesView == null) {
			view.valuesView = new MapValuesView(view);
		}
		return (MapValuesView) view.valuesView;
	}
}
