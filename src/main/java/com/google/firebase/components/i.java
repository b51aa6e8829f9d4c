/*
 * Builds a component runtime: the constructor gathers one component made from the event bus q,
 * every registrar's components and the extra arguments, wraps each in an s made by j.a, then
 * indexes them into two lookup maps. Components whose g() is true go into c, one entry per
 * interface they list, and required dependencies are checked against that map alone. The rest are
 * grouped per interface into d and read back as sets. a(boolean) later calls a() on eager
 * providers and only then releases the events q has been holding.
 */
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public class i extends a_2 {
    // Handed out by d() for types that no set component provides.
    private static final com.google.firebase.b.a_2<Set<Object>> a = l.b();
    /**
     * Every component mapped to its own s; the two index maps below hold these same s objects, so
     * a provider reached through either map is the one stored here.
     */
    private final Map<b_2<?>, s<?>> b = new HashMap();
    /**
     * Keyed by interface; if two value components list the same interface, the later put replaces
     * the earlier entry.
     */
    private final Map<Class<?>, s<?>> c = new HashMap();
    /**
     * Keyed by interface, one s per interface wrapping k.a over the providers of all set
     * components that list it.
     */
    private final Map<Class<?>, s<Set<?>>> d = new HashMap();
    // Delivers events; holds them back until a(boolean) has run.
    private final q e;

    public i(Executor defaultExecutor, Iterable<ComponentRegistrar> registrars, b_2<?>... additionalComponents) {
        this.e = new q(defaultExecutor);
        List<b_2<?>> componentsToAdd = new ArrayList<>();
        // The bus itself is registered as a component under its own class and the two interfaces q
        // implements, so other components can depend on it like on any other.
        componentsToAdd.add(b_2.a(this.e, q.class, com.google.firebase.a.d.class, com.google.firebase.a.c.class));
        for (ComponentRegistrar registrar : registrars) {
            ComponentRegistrar componentRegistrar2 = registrar;
            componentsToAdd.addAll(componentRegistrar2.getComponents());
        }
        Collections.addAll(componentsToAdd, additionalComponents);
        m.a(componentsToAdd);
        for (b_2<?> component : componentsToAdd) {
            // Keyed by component, so putting an equal component twice keeps only the last
            // provider.
            this.b.put(component, new s<>(j.a(this, component)));
        }
        // a() must run before b(): it fills c and then checks dependencies, so an unsatisfied
        // required dependency throws from the constructor before any set provider is built.
        a();
        b();
    }

    static Object access$800(i runtime, b_2 component) {
        // Passes a new u holding the component and this runtime to the object returned by
        // component.c(), and returns whatever that call yields.
        return component.c().a(new u(component, runtime));
    }

    static Set access$900(Set providers) {
        // Calls a() on each provider and collects the results into a HashSet, so equal results
        // collapse into one element; the returned set cannot be modified.
        Set values = new HashSet<>();
        for (s provider : (Set<s>) providers) {
            values.add(provider.a());
        }
        return Collections.unmodifiableSet(values);
    }

    // Registers the provider of each value component under every interface it provides.
    private void a() {
        for (Map.Entry<b_2<?>, s<?>> entry : this.b.entrySet()) {
            b_2<?> component = entry.getKey();
            if (component.g()) {
                s<?> componentProvider = entry.getValue();
                for (Class<?> clazz : component.a()) {
                    this.c.put(clazz, componentProvider);
                }
            }
        }
        c();
    }

    // Groups the providers of set components by interface into one provider per type.
    private void b() {
        Map<Class<?>, Set<s<?>>> setBuilderMap = new HashMap<>();
        for (Map.Entry<b_2<?>, s<?>> entry : this.b.entrySet()) {
            b_2<?> component = entry.getKey();
            if (!component.g()) {
                s<?> componentProvider = entry.getValue();
                for (Class<?> clazz : component.a()) {
                    if (!setBuilderMap.containsKey(clazz)) {
                        setBuilderMap.put(clazz, new HashSet<>());
                    }
                    setBuilderMap.get(clazz).add(componentProvider);
                }
            }
        }
        for (Map.Entry<Class<?>, Set<s<?>>> setEntry : setBuilderMap.entrySet()) {
            Set<s<?>> providers = setEntry.getValue();
            Class<?> key = setEntry.getKey();
            this.d.put(key, new s<>(k.a(providers)));
        }
    }

    // Fails when a required dependency has no value component behind it.
    private void c() {
        for (b_2<?> component : this.b.keySet()) {
            for (n dependency : component.b()) {
                // Only dependencies whose b() is true are checked, and only against c, so a
                // required type that only set components list still throws here.
                if (dependency.b()) {
                    if (!this.c.containsKey(dependency.a())) {
                        throw new t(String.format("Unsatisfied dependency for component %s: %s", component, dependency.a()));
                    }
                }
            }
        }
    }

    public void a(boolean isEagerInDefaultApp) {
        for (Map.Entry<b_2<?>, s<?>> entry : this.b.entrySet()) {
            b_2<?> component = entry.getKey();
            s<?> lazy = entry.getValue();
            boolean isEager = component.e();
            // A component is forced when e() is true, or when f() is true and the caller passes
            // true; all others are left untouched.
            if (isEager || (component.f() && isEagerInDefaultApp)) {
                lazy.a();
            }
        }
        // Queued events are released only after the eager providers have run.
        this.e.a();
    }

    @Override // com.google.firebase.components.a_2
    public <T> com.google.firebase.b.a_2<T> c(Class<T> type) {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(type, "Null interface requested.");
        s<?> componentProvider = this.c.get(type);
        if (componentProvider == null) {
            // Returns null rather than throwing when no value component lists the type; set
            // components are never returned here.
            return null;
        }
        com.google.firebase.b.a_2<T> provider = (com.google.firebase.b.a_2<T>) componentProvider;
        return provider;
    }

    @Override // com.google.firebase.components.a_2
    public <T> com.google.firebase.b.a_2<Set<T>> d(Class<T> type) {
        s<Set<?>> provider = this.d.get(type);
        if (provider != null) {
            return (com.google.firebase.b.a_2<Set<T>>) (com.google.firebase.b.a_2) provider;
        }
        // Falls back to the shared default from l.b() when no set component lists the type, so
        // this method never returns null.
        return (com.google.firebase.b.a_2<Set<T>>) (com.google.firebase.b.a_2) a;
    }
}
