package mapviews;

import java.util.Map;

/** The backend that the key, value and entry views of an array map or set read and write through. */
public abstract class CollectionBase {
    public Object entrySetView;
    public Object keySetView;
    public Object valuesView;

    public abstract void clearCollection();

    /** The key (offset 0) or value (offset 1) of entry index. */
    public abstract Object getElement(int index, int offset);

    public abstract Map getMap();

    public abstract int getSize();

    public abstract int indexOfKey(Object key);

    public abstract int indexOfValue(Object value);

    public abstract void putValue(Object key, Object value);

    public abstract void removeAt(int index);

    public abstract Object setValue(int index, Object value);
}
