package com.google.firebase.components;

/**
 * Lazy provider: asks the given provider once, on the first a(), and keeps the result.
 */
class s<T> implements com.google.firebase.b.a_2<T> {
    private com.google.firebase.b.a_2<T> provider;
    private T instance;

    s(com.google.firebase.b.a_2<T> provider) {
        this.provider = provider;
    }

    @Override
    public synchronized T a() {
        if (this.provider != null) {
            this.instance = this.provider.a();
            this.provider = null;
        }
        return this.instance;
    }
}
