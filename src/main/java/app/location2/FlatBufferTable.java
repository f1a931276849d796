package app.location2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A FlatBuffers table as the emoji metadata reader walks it: the buffer (e), the table's position
 * (b), and a field's offset found through the table's vtable (a).
 */
public class FlatBufferTable {
    public final ByteBuffer e;
    public final int b;
    private final int vtableStart;
    private final int vtableSize;

    public FlatBufferTable(ByteBuffer buffer, int position) {
        this.e = buffer;
        this.b = position;
        this.vtableStart = position - buffer.getInt(position);
        this.vtableSize = buffer.getShort(vtableStart);
    }

    /** The root table of a FlatBuffers buffer. */
    public static FlatBufferTable root(ByteBuffer buffer) {
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return new FlatBufferTable(buffer, buffer.getInt(buffer.position()) + buffer.position());
    }

    /** The offset of a field from the table's position, or 0 when the table lacks the field. */
    public int a(int vtableOffset) {
        return vtableOffset < vtableSize ? e.getShort(vtableStart + vtableOffset) : 0;
    }
}
