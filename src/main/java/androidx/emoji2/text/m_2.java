package androidx.emoji2.text;

import U.b_2;
import app.location2.LocationResolver;

/**
 * One emoji of a metadata table: the item at index in the list (field 1) of the LocationResolver's
 * metadata list, with its codepoints (item field 6). The library's own class has no public
 * constructor.
 */
public final class m_2 {
    private final b_2 item;

    public m_2(LocationResolver repo, int index) {
        b_2 list = (b_2) repo.first;
        int vector = vector(list, list.a(6));
        int element = vector + 4 + index * 4;
        this.item = new b_2(list.e, element + list.e.getInt(element));
    }

    /** The metadata item table. */
    public b_2 c() {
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

    private static int vector(b_2 table, int fieldOffset) {
        int position = table.b + fieldOffset;
        return position + table.e.getInt(position);
    }
}
