package com.google.firebase.components;

class j {
    // Provider that builds the component through the runtime.
    static com.google.firebase.b.a_2<Object> a(i runtime, b_2<?> component) {
        return () -> i.access$800(runtime, component);
    }
}
