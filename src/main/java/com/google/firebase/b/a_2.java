package com.google.firebase.b;

// Provides an instance.
public interface a_2<T> {
    T a();
}
