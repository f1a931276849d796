/*
 * Reads and writes keyed fields in an Android Parcel, bounded by a start and end position. Each
 * field is written as a length int, a key int, then its data. writeKey back-patches the previous
 * field's length when the next one starts. seekKey walks forward header by header, using each
 * length to skip to the next field. nest opens a child section over the current field, sharing the
 * three caches and indented two more spaces.
 */
package parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import app.collections.ArrayMap;

public final class ParcelSection extends KeyedParcel {
    public final Parcel parcel;
    public final String indent;
    public final int start;
    public final int end;
    /**
     * Key of the field being written whose length is not yet patched; -1 means none.
     */
    public int pendingKey;
    /**
     * Key from the last header seekKey read; -1 before any.
     */
    public int readKey;
    /**
     * Maps each written key to the position of its length slot, for back-patching.
     */
    public final SparseIntArray offsets;
    /**
     * Start of the next header seekKey will read. It moves only forward within start..end.
     */
    public int position;

    public ParcelSection(Parcel parcel) {
        // Covers the parcel from its current position to its data size, with empty indent and
        // fresh caches.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap(0), new ArrayMap(0), new ArrayMap(0));
    }

    public ParcelSection(Parcel parcel, int start, int end, String indent, ArrayMap readCache, ArrayMap writeCache, ArrayMap classCache) {
        super(readCache, writeCache, classCache);
        this.pendingKey = -1;
        this.readKey = -1;
        this.offsets = new SparseIntArray();
        this.parcel = parcel;
        this.start = start;
        this.end = end;
        this.position = start;
        this.indent = indent;
    }

    @Override
    public final ParcelSection nest() {
        Parcel parcel = this.parcel;
        int dataPosition = parcel.dataPosition();
        int position = this.position;
        // If no field has been located yet, the child runs to this section's end. Otherwise it
        // ends where the located field ends. It starts at the parcel's current position, just past
        // that field's header.
        if (position == this.start) {
            position = this.end;
        }
        String nestedIndent = this.indent + "  ";
        return new ParcelSection(parcel, dataPosition, position, nestedIndent, readCache, writeCache, classCache);
    }

    @Override
    public final boolean seekKey(int key) {
        boolean found = false;
        int position = this.position;
        int end = this.end;
        while (true) {
            // At the end, success depends only on whether the last header read carried the key.
            if (position >= end) {
                found = this.readKey == key;
                break;
            }
            int readKey = this.readKey;
            // A match leaves the parcel positioned right after that field's header, ready to read
            // its value.
            if (readKey == key) {
                found = true;
                break;
            }
            // Keys are ordered by their decimal string form.
            String valueOf = String.valueOf(readKey);
            String valueOf2 = String.valueOf(key);
            // Stops without moving once the current key sorts after the target, so a later seek
            // for a larger key can continue from here. For example, "10" sorts before "2", so
            // seeking 2 from key 10 keeps going.
            if (valueOf.compareTo(valueOf2) > 0) {
                break;
            }
            int readPosition = this.position;
            Parcel parcel = this.parcel;
            parcel.setDataPosition(readPosition);
            int readInt = parcel.readInt();
            this.readKey = parcel.readInt();
            // The stored length counts from the length slot, header included. A field at 100 with
            // 12 data bytes stores 20, so the next header is at 120.
            position = this.position + readInt;
            // The last field keeps its placeholder length 0 and runs to the end of the section.
            if (readInt == 0) {
                position = end;
            }
            this.position = position;
        }
        return found;
    }

    @Override
    public final void writeKey(int key) {
        Parcel parcel = this.parcel;
        SparseIntArray sparseIntArray = this.offsets;
        int previousKey = this.pendingKey;
        if (previousKey >= 0) {
            // Back-patches the length of the previous section.
            int sectionStart = sparseIntArray.get(previousKey);
            int dataPosition = parcel.dataPosition();
            parcel.setDataPosition(sectionStart);
            // Length from the slot to now, which includes the 8 header bytes.
            parcel.writeInt(dataPosition - sectionStart);
            parcel.setDataPosition(dataPosition);
        }
        this.pendingKey = key;
        sparseIntArray.put(key, parcel.dataPosition());
        // Placeholder length, overwritten only when another key is written in this section.
        parcel.writeInt(0);
        parcel.writeInt(key);
    }
}
