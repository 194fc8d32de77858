package app.support;

/**
 * The bookshelf sorting orders, numbered from 1: title ascending, title descending, author
 * ascending, author descending.
 */
public final class SortingOrderUtils {
    private static final String[] NAMES = {"TITLE_ASC", "TITLE_DESC", "AUTHOR_ASC", "AUTHOR_DESC"};

    private SortingOrderUtils() {
    }

    /**
     * Rejects the unset order 0 as a null argument named name.
     */
    public static void check(int order, String name) {
        if (order == 0) {
            throw new NullPointerException("Parameter specified as non-null is null: method " + name);
        }
    }

    /**
     * The order's name for logs and analytics.
     */
    public static String describe(int order) {
        if (order >= 1 && order <= NAMES.length) {
            return NAMES[order - 1];
        }
        return "null";
    }
}
