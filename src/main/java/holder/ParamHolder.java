package holder;

/**
 * Holds the enabled flag applied to lookup parameters.
 */
public interface ParamHolder {
  boolean enabled();
}
