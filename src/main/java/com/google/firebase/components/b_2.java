package com.google.firebase.components;

import java.util.Arrays;
import java.util.List;

/**
 * A component: the interfaces it provides, its dependencies, the factory of its instance, whether
 * it is a value (g()) or one member of a set, and whether it is eager (e()) or eager in the
 * default app (f()).
 */
public class b_2<T> {
    /** Builds a component's instance from the container it is given. */
    public interface Factory<T> {
        T a(a_2 container);
    }

    private final List<Class<?>> interfaces;
    private final List<n> dependencies;
    private final Factory<T> factory;
    private final boolean value;
    private final boolean eager;
    private final boolean eagerInDefaultApp;

    public b_2(Class<?>[] interfaces, n[] dependencies, Factory<T> factory, boolean value, boolean eager, boolean eagerInDefaultApp) {
        this.interfaces = Arrays.asList(interfaces);
        this.dependencies = Arrays.asList(dependencies);
        this.factory = factory;
        this.value = value;
        this.eager = eager;
        this.eagerInDefaultApp = eagerInDefaultApp;
    }

    // A value component that hands out the given instance.
    public static <T> b_2<T> a(T instance, Class<?>... interfaces) {
        return new b_2<>(interfaces, new n[0], container -> instance, true, false, false);
    }

    public Iterable<Class<?>> a() {
        return this.interfaces;
    }

    public Iterable<n> b() {
        return this.dependencies;
    }

    public Factory<T> c() {
        return this.factory;
    }

    public boolean e() {
        return this.eager;
    }

    public boolean f() {
        return this.eagerInDefaultApp;
    }

    public boolean g() {
        return this.value;
    }

    @Override
    public String toString() {
        return "Component" + this.interfaces;
    }
}
