package com.google.firebase.components;

import java.util.Map;

class r {
    // Runs the handler stored as the entry's key on the event.
    static Runnable a(Map.Entry entry, com.google.firebase.a.a_2 event) {
        return () -> q.access$800(entry, event);
    }
}
