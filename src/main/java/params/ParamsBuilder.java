package params;

/**
 * Lookup parameters: an index, an enabled flag, a value and the requester.
 */
public final class ParamsBuilder {
  public static final int KEEP_INDEX = 1;
  public static final int KEEP_ENABLED = 4;
  public static final int KEEP_VALUE = 8;
  public static final int KEEP_REQUESTER = 32;

  public final int index;
  public final boolean enabled;
  public final Object value;
  public final Object requester;

  public ParamsBuilder(int index, boolean enabled, Object value, Object requester) {
    this.index = index;
    this.enabled = enabled;
    this.value = value;
    this.requester = requester;
  }

  /**
   * A copy of {@code p}: each field whose KEEP_ bit is set in {@code mask} keeps p's value, every
   * other field takes the given argument.
   */
  public static ParamsBuilder copyWith(
      ParamsBuilder p, int index, boolean enabled, Object value, Object requester, int mask) {
    return new ParamsBuilder(
        (mask & KEEP_INDEX) != 0 ? p.index : index,
        (mask & KEEP_ENABLED) != 0 ? p.enabled : enabled,
        (mask & KEEP_VALUE) != 0 ? p.value : value,
        (mask & KEEP_REQUESTER) != 0 ? p.requester : requester);
  }
}
