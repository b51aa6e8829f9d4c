package com.google.firebase.components;

import java.util.Collections;
import java.util.Set;

class l {
    // Provider of the empty set.
    static com.google.firebase.b.a_2<Set<Object>> b() {
        return Collections::emptySet;
    }
}
