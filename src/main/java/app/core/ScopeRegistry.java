package app.core;

import org.koin.core.Koin;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.internal.Intrinsics;
import org.koin.core.qualifier.Qualifier;
import org.koin.core.scope.Scope;

public final class ScopeRegistry {

    /**
     * Static, so every registry's root scope uses this same qualifier.
     */
    public static final Qualifier defaultQualifier = new org.koin.core.qualifier.StringQualifier("_root_");
    public final HashSet scopes;
    public final Scope rootScope;

    public ScopeRegistry(Koin _koin) {
        Intrinsics.checkNotNullParameter(_koin, "_koin");
        this.scopes = new HashSet();
        // The map is only local here, so the root scope is kept through the set and the field
        ConcurrentHashMap scopeMap = new ConcurrentHashMap();
        this.rootScope = new Scope(defaultQualifier, "_root_", true, _koin);
        // The set holds qualifiers, not scope objects; rootScope itself is reachable only through
        // the field.
        this.scopes.add(this.rootScope.getScopeQualifier());
        scopeMap.put(this.rootScope.getId(), this.rootScope);
    }
}
