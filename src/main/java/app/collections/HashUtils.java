package app.collections;

final class HashUtils {
    private HashUtils() {
    }

    /** The index of hash among the first size sorted hashes, or ~(insertion point) when absent. */
    static int binarySearch(int size, int hash, int[] hashes) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int value = hashes[mid];
            if (value < hash) {
                lo = mid + 1;
            } else if (value > hash) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return ~lo;
    }
}
