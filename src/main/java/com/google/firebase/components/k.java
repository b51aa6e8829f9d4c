package com.google.firebase.components;

import java.util.Set;

class k {
    // Provider of the set of values that the given providers give.
    static com.google.firebase.b.a_2<Set<?>> a(Set<s<?>> providers) {
        return () -> i.access$900(providers);
    }
}
