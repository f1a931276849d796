package app.location2;

/** A row of WorkManager's SystemIdInfo table: the system id a work spec's generation runs under. */
public final class g {
    public final int generation;
    public final int systemId;
    public final String workSpecId;

    public g(int generation, int systemId, String workSpecId) {
        this.generation = generation;
        this.systemId = systemId;
        this.workSpecId = workSpecId;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof g)) {
            return false;
        }
        g that = (g) other;
        return generation == that.generation && systemId == that.systemId
                && java.util.Objects.equals(workSpecId, that.workSpecId);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(generation, systemId, workSpecId);
    }
}
