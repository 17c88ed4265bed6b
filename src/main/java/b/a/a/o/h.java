package b.a.a.o;

/**
 * String checks.
 */
public class h {

    private h() {
    }

    /**
     * True when the text is null, empty or only blanks.
     */
    public static boolean a(String text) {
        return text == null || text.trim().length() == 0;
    }
}
