package com.google.firebase.a;

import java.util.concurrent.Executor;

// Subscribes handlers to an event type, on the default executor or on the given one.
public interface c {
    <T> void a(Class<T> eventType, b_2<? super T> handler);

    <T> void a(Class<T> eventType, Executor executor, b_2<? super T> handler);
}
