/*
 * Buffers and dispatches events: a(event) queues each event while the queue b exists, and a()
 * hands that queue over once, after which events go straight to subscribers. Subscribers register
 * per event type with an executor, either the default one from the constructor or their own, and
 * each delivery is posted to that executor as r.a(entry, event).
 */
package com.google.firebase.components;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class q implements com.google.firebase.a.c, com.google.firebase.a.d {
    // Subscribers per event type, each with the executor it is notified on.
    private final Map<Class<?>, ConcurrentHashMap<com.google.firebase.a.b_2<Object>, Executor>> a = new HashMap();
    // Events published before a() ran; null once they have been drained.
    private Queue<com.google.firebase.a.a_2<?>> b = new ArrayDeque();
    private final Executor c;

    q(Executor defaultExecutor) {
        this.c = defaultExecutor;
    }

    static void access$800(Map.Entry entry, com.google.firebase.a.a_2 event) {
        ((com.google.firebase.a.b_2) entry.getKey()).a(event);
    }

    /**
     * Returns the live entry set of a ConcurrentHashMap, which callers can iterate outside this
     * lock without ConcurrentModificationException even while new handlers subscribe.
     */
    private synchronized Set<Map.Entry<com.google.firebase.a.b_2<Object>, Executor>> b(com.google.firebase.a.a_2<?> event) {
        Map<com.google.firebase.a.b_2<Object>, Executor> subscribers;
        subscribers = this.a.get(event.a());
        return subscribers == null ? Collections.emptySet() : subscribers.entrySet();
    }

    void a() {
        Queue<com.google.firebase.a.a_2<?>> localQueue;
        // Swapping the queue out under the lock means only one call gets it; any later call finds
        // null and does nothing.
        synchronized (this) {
            if (this.b != null) {
                localQueue = this.b;
                this.b = null;
            } else {
                localQueue = null;
            }
        }
        if (localQueue != null) {
            // Each queued event goes back through a(event), which now dispatches directly because
            // b is already null.
            for (com.google.firebase.a.a_2<?> event : localQueue) {
                a(event);
            }
        }
    }

    public void a(com.google.firebase.a.a_2<?> event) {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(event);
        synchronized (this) {
            // Checking and adding under one lock keeps an event from being added to a queue that
            // a() has already taken and is draining, where it would never be delivered.
            if (this.b != null) {
                this.b.add(event);
                return;
            }
        }
        // Dispatch runs after the lock is released, so execute calls happen without holding this
        // object's monitor.
        for (Map.Entry<com.google.firebase.a.b_2<Object>, Executor> entry : b(event)) {
            entry.getValue().execute(r.a(entry, event));
        }
    }

    @Override // com.google.firebase.a.c
    public <T> void a(Class<T> eventType, com.google.firebase.a.b_2<? super T> handler) {
        a(eventType, this.c, handler);
    }

    @Override // com.google.firebase.a.c
    public synchronized <T> void a(Class<T> eventType, Executor executor, com.google.firebase.a.b_2<? super T> handler) {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(eventType);
        com.google.android.gms.common.internal.Preconditions.checkNotNull(handler);
        com.google.android.gms.common.internal.Preconditions.checkNotNull(executor);
        if (!this.a.containsKey(eventType)) {
            this.a.put(eventType, new ConcurrentHashMap<>());
        }
        ConcurrentHashMap<com.google.firebase.a.b_2<Object>, Executor> subscribers = this.a.get(eventType);
        // Subscribing the same handler again for the same type replaces its executor instead of
        // adding a second delivery.
        subscribers.put((com.google.firebase.a.b_2<Object>) handler, executor);
    }
}
