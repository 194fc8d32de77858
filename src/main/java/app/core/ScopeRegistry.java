package app.core;

import di.KoinInstance;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import checks.Intrinsics;
import qualifier.Qualifier;
import scope.ParametersScope;

public final class ScopeRegistry {

    /**
     * Static, so every registry's root scope uses this same qualifier.
     */
    public static final Qualifier defaultQualifier = new Qualifier();
    public final HashSet scopes;
    public final ParametersScope rootScope;

    public ScopeRegistry(KoinInstance _koin) {
        Intrinsics.checkNotNullParameter(_koin, "_koin");
        this.scopes = new HashSet();
        // The map is only local here, so the root scope is kept through the set and the field
        ConcurrentHashMap scopeMap = new ConcurrentHashMap();
        this.rootScope = new ParametersScope(defaultQualifier, _koin);
        // The set holds qualifiers, not scope objects; rootScope itself is reachable only through
        // the field.
        this.scopes.add(this.rootScope.qualifier);
        scopeMap.put(this.rootScope.id, this.rootScope);
    }
}
