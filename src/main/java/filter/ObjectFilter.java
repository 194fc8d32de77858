package filter;

/**
 * Marks a class that filters objects.
 */
public interface ObjectFilter {
}
