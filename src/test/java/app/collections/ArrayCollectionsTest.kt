package app.collections

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ArrayCollectionsTest {
    /** Keys whose hashes collide, as many real keys do. */
    private data class Key(val name: String) {
        override fun hashCode() = 7
    }

    @Test
    fun anArrayMapBehavesAsAMapAndItsViewsWriteThrough() {
        val map = ArrayMap<Any?, String>()
        map[Key("a")] = "1"
        map[Key("b")] = "2"
        map[null] = "n"
        map.putAll(mapOf(Key("c") to "3", "x" to "4"))
        assertEquals(mapOf(Key("a") to "1", Key("b") to "2", null to "n", Key("c") to "3", "x" to "4"), HashMap(map))
        assertEquals(HashMap(map).hashCode(), map.hashCode())
        assertEquals("2", map.remove(Key("b")))
        assertNull(map[Key("b")])

        map.entries.first { it.key == Key("a") }.setValue("one")
        assertEquals("one", map[Key("a")])
        val keys = map.keys.iterator()
        while (keys.hasNext()) if (keys.next() == null) keys.remove()
        assertFalse(map.containsKey(null))
        assertTrue(map.values.remove("3"))
        assertEquals(mapOf(Key("a") to "one", "x" to "4"), HashMap(map))
        assertEquals(map, ArrayMap(map))
    }

    @Test
    fun anArraySetBehavesAsASet() {
        val set = ArraySet<Any?>(0)
        assertTrue(set.addAll(listOf(Key("a"), Key("b"), null, "x")))
        assertFalse(set.add(Key("a")))
        assertTrue(set.remove(Key("b")))
        assertEquals(setOf(Key("a"), null, "x"), HashSet(set))
        assertEquals(setOf(Key("a"), null, "x"), set)
        assertTrue(set.retainAll(listOf("x", null)))
        assertEquals(setOf(null, "x"), HashSet(set))
        val it = set.iterator()
        it.next()
        it.remove()
        assertEquals(1, set.size)
    }
}
