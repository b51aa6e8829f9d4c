package com.google.firebase.components;

// Thrown when the components cannot be wired: an unmet required dependency or a dependency cycle.
public class t extends RuntimeException {
    public t(String message) {
        super(message);
    }
}
