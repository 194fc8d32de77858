package backstack;

import org.koin.core.qualifier.Qualifier;

import params.ParamsBuilder;

/**
 * A source of values looked up by qualifier with the given parameters.
 */
public interface ConfigData {
  Object resolve(Qualifier key, ParamsBuilder params);
}
