package parcel;

import app.collections.ArrayMap;

/**
 * A parcel read and written field by field, each field under an int key; the caches keep the
 * reflective lookups of parcelable classes.
 */
public abstract class KeyedParcel {
    protected final ArrayMap readCache;
    protected final ArrayMap writeCache;
    protected final ArrayMap classCache;

    public KeyedParcel(ArrayMap readCache, ArrayMap writeCache, ArrayMap classCache) {
        this.readCache = readCache;
        this.writeCache = writeCache;
        this.classCache = classCache;
    }

    /** A parcel for a nested object, starting where this one stands. */
    public abstract KeyedParcel nest();

    /** Moves to the field with this key; false when there is none. */
    public abstract boolean seekKey(int key);

    /** Starts writing the field with this key. */
    public abstract void writeKey(int key);
}
