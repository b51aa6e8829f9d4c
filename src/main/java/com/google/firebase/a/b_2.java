package com.google.firebase.a;

// Handles the events of one type.
public interface b_2<T> {
    void a(a_2<T> event);
}
