package com.google.firebase.components;

import java.util.Set;

/**
 * The container a component's factory receives; lookups go to the runtime. The component is not
 * used: undeclared interfaces are not refused.
 */
class u extends a_2 {
    private final a_2 runtime;

    u(b_2<?> component, a_2 runtime) {
        this.runtime = runtime;
    }

    @Override
    public <T> com.google.firebase.b.a_2<T> c(Class<T> type) {
        return this.runtime.c(type);
    }

    @Override
    public <T> com.google.firebase.b.a_2<Set<T>> d(Class<T> type) {
        return this.runtime.d(type);
    }
}
