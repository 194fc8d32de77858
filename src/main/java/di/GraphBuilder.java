package di;

import android.support.v4.media.p_2;

import factory.CombinedFactory;

import inject.GraphModule;
import inject.ModuleProvider;

import memo.MemoizedProviders;

import provide.ValueProvider;

/**
 * Builds one p_2 whose providers all read from the same GraphModule.
 */
public final class GraphBuilder {

    public GraphModule source;

    public final p_2 build() {

      final GraphModule $source = this.source;

      // source must be assigned before build, or this throws IllegalStateException.
      if ($source == null)
        throw new IllegalStateException(GraphModule.class.getCanonicalName() + " must be set");

      final p_2 result = new p_2();

      result.c = result;

      // a and b are each wrapped once, and those same instances go to all four factories below.
      ValueProvider a = MemoizedProviders.memoize(new ModuleProvider($source, 0));
      result.d = a;
      ValueProvider b = MemoizedProviders.memoize(new ModuleProvider($source, 2));
      result.e = b;

      // c goes in without memoize.
      ModuleProvider c = new ModuleProvider($source, 1);
      result.f = c;

      // The four factories share a, b and c and differ only in the final argument.
      result.g_3 =
              MemoizedProviders.memoize(new CombinedFactory(a, b, (ValueProvider) c, 2));


      result.h =
              MemoizedProviders.memoize(new CombinedFactory(a, b, (ValueProvider) c, 3));



      result.i =
              MemoizedProviders.memoize(new CombinedFactory(a, b, (ValueProvider) c, 0));


      result.j =
              MemoizedProviders.memoize(new CombinedFactory(a, b, (ValueProvider) c, 1));


      return result;

    }

}
