package com.google.firebase.components;

/**
 * A container: looks up the provider of a value, or of the set of values, that components give
 * for an interface.
 */
public abstract class a_2 {
    public abstract <T> com.google.firebase.b.a_2<T> c(Class<T> type);

    public abstract <T> com.google.firebase.b.a_2<java.util.Set<T>> d(Class<T> type);
}
