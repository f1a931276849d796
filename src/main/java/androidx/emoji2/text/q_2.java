package androidx.emoji2.text;

import java.util.HashMap;
import java.util.Map;

/**
 * A node of the emoji trie: children keyed by codepoint, and the emoji whose sequence ends here.
 * The library's own node class is package-private.
 */
public final class q_2 {
    private final Map<Integer, q_2> children;
    public m_2 data;

    public q_2(int capacity) {
        children = new HashMap<>(capacity);
    }

    /** Adds the emoji's codepoints from start to end (inclusive) below this node. */
    public void a(m_2 metadata, int start, int end) {
        int codepoint = metadata.codepointAt(start);
        q_2 child = children.get(codepoint);
        if (child == null) {
            child = new q_2(1);
            children.put(codepoint, child);
        }
        if (end > start) {
            child.a(metadata, start + 1, end);
        } else {
            child.data = metadata;
        }
    }

    /** The child for a codepoint, or null. */
    public q_2 get(int codepoint) {
        return children.get(codepoint);
    }
}
