package com.google.firebase.a;

// An event; a() is its type, which subscribers are looked up by.
public class a_2<T> {
    private final Class<T> type;

    public a_2(Class<T> type) {
        this.type = type;
    }

    public Class<T> a() {
        return this.type;
    }
}
