package com.google.firebase.components;

/**
 * A dependency of a component on an interface; b() tells whether it is required.
 */
public class n {
    private final Class<?> anInterface;
    private final boolean required;

    public n(Class<?> anInterface, boolean required) {
        this.anInterface = anInterface;
        this.required = required;
    }

    public Class<?> a() {
        return this.anInterface;
    }

    public boolean b() {
        return this.required;
    }
}
