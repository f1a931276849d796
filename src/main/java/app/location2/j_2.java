package app.location2;

/** Which work a system id belongs to: the work spec's id (a) and its generation (b). */
public final class j_2 {
    public final String a;
    public final int b;

    public j_2(String a, int b) {
        this.a = a;
        this.b = b;
    }
}
