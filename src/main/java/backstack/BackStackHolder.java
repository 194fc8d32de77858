package backstack;

/**
 * Gives the current back stack entry, or null when the back stack is empty.
 */
public interface BackStackHolder {
  Entry current();

  interface Entry {
    /** The object that asked for this entry. */
    Object requester();
  }
}
