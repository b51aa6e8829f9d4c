package com.google.firebase.a;

// Publishes an event to the handlers subscribed to its type.
public interface d {
    void a(a_2<?> event);
}
