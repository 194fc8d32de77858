package di;

import factory.CombinedFactory;

import inject.GraphModule;
import inject.ModuleProvider;

import memo.MemoizedProviders;

import provide.ValueProvider;

/**
 * Builds one Graph whose providers all read from the same GraphModule.
 */
public final class GraphBuilder {

    public GraphModule source;

    public final Graph build() {

      final GraphModule module = this.source;

      // source must be assigned before build, or this throws IllegalStateException.
      if (module == null)
        throw new IllegalStateException(GraphModule.class.getCanonicalName() + " must be set");

      final Graph result = new Graph();

      result.graph = result;

      // first and second are each wrapped once, and those same instances go to all four factories below.
      ValueProvider first = MemoizedProviders.memoize(new ModuleProvider(module, 0));
      result.first = first;
      ValueProvider second = MemoizedProviders.memoize(new ModuleProvider(module, 2));
      result.second = second;

      // third goes in without memoize.
      ModuleProvider third = new ModuleProvider(module, 1);
      result.third = third;

      // The four factories share first, second and third and differ only in the final argument.
      result.binding2 =
              MemoizedProviders.memoize(new CombinedFactory(first, second, third, 2));


      result.binding3 =
              MemoizedProviders.memoize(new CombinedFactory(first, second, third, 3));



      result.binding0 =
              MemoizedProviders.memoize(new CombinedFactory(first, second, third, 0));


      result.binding1 =
              MemoizedProviders.memoize(new CombinedFactory(first, second, third, 1));


      return result;

    }

}
