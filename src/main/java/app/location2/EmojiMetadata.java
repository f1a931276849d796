package app.location2;

/**
 * One emoji of a metadata table: the item at index in the list (field 1) of the LocationResolver's
 * metadata list, with its codepoints (item field 6).
 */
public final class EmojiMetadata {
    private final FlatBufferTable item;

    public EmojiMetadata(LocationResolver repo, int index) {
        FlatBufferTable list = (FlatBufferTable) repo.first;
        int vector = vector(list, list.a(6));
        int element = vector + 4 + index * 4;
        this.item = new FlatBufferTable(list.e, element + list.e.getInt(element));
    }

    /** The metadata item table. */
    public FlatBufferTable c() {
        return item;
    }

    /** How many codepoints the emoji has. */
    public int b() {
        int offset = item.a(16);
        return offset == 0 ? 0 : item.e.getInt(vector(item, offset));
    }

    /** The codepoint at index i of the emoji's sequence. */
    public int codepointAt(int i) {
        return item.e.getInt(vector(item, item.a(16)) + 4 + i * 4);
    }

    private static int vector(FlatBufferTable table, int fieldOffset) {
        int position = table.b + fieldOffset;
        return position + table.e.getInt(position);
    }
}
