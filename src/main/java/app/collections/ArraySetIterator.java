/*
 * Forward iterator over a CollectionBase that reads each position through getElement, passing mode
 * as the offset. count is read once, at construction. A removal through this iterator moves both
 * index and count back by one, so the element shifted into the freed slot is returned next.
 */
package app.collections;

import mapviews.CollectionBase;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ArraySetIterator implements Iterator {
	public final CollectionBase parent;
	public int index;
	public int count;
	public boolean canRemove;
	public final int mode;

	public ArraySetIterator(CollectionBase parent, int mode) {
		this.parent = parent;
		canRemove = false;
		this.mode = mode;
		count = parent.getSize();
	}

	@Override
	public final boolean hasNext() {
		return index < count;
	}

	@Override
	public final Object next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		Object ret = parent.getElement(index, mode);
		index++;
		canRemove = true;
		return ret;
	}

	@Override
	public final void remove() {
		if (!canRemove) {
			throw new IllegalStateException();
		}
		index--;
		count--;
		canRemove = false;
		parent.removeAt(index);
	}
}
