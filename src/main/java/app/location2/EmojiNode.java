package app.location2;

import java.util.HashMap;
import java.util.Map;

/**
 * A node of the emoji trie: children keyed by codepoint, and the emoji whose sequence ends here.
 */
public final class EmojiNode {
    private final Map<Integer, EmojiNode> children;
    public EmojiMetadata data;

    public EmojiNode(int capacity) {
        children = new HashMap<>(capacity);
    }

    /** Adds the emoji's codepoints from start to end (inclusive) below this node. */
    public void put(EmojiMetadata metadata, int start, int end) {
        int codepoint = metadata.codepointAt(start);
        EmojiNode child = children.get(codepoint);
        if (child == null) {
            child = new EmojiNode(1);
            children.put(codepoint, child);
        }
        if (end > start) {
            child.put(metadata, start + 1, end);
        } else {
            child.data = metadata;
        }
    }

    /** The child for a codepoint, or null. */
    public EmojiNode get(int codepoint) {
        return children.get(codepoint);
    }
}
