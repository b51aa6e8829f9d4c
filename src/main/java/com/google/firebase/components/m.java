/*
 * Refuses a list of components whose dependencies form a cycle. a() maps each provided interface
 * to its providers, then searches depth-first from every component through the providers of its
 * dependencies, throwing t when a component reappears on the current path.
 */
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class m {
    /**
     * Refuses the components if one depends, through the components that provide its dependencies,
     * on itself.
     */
    static void a(List<b_2<?>> components) {
        // A dependency on an interface that no component provides gets no entry and is skipped.
        Map<Class<?>, List<b_2<?>>> providers = new HashMap<>();
        for (b_2<?> component : components) {
            for (Class<?> clazz : component.a()) {
                if (!providers.containsKey(clazz)) {
                    providers.put(clazz, new ArrayList<>());
                }
                providers.get(clazz).add(component);
            }
        }
        // Shared by all searches, so each component is explored only once.
        Set<b_2<?>> checked = new HashSet<>();
        for (b_2<?> component : components) {
            visit(component, providers, new HashSet<>(), checked);
        }
    }

    private static void visit(b_2<?> component, Map<Class<?>, List<b_2<?>>> providers, Set<b_2<?>> path, Set<b_2<?>> checked) {
        if (checked.contains(component)) {
            return;
        }
        // For example, if A depends on B and B on A, A is met again here.
        if (!path.add(component)) {
            throw new t("Dependency cycle detected at component " + component);
        }
        for (n dependency : component.b()) {
            List<b_2<?>> next = providers.get(dependency.a());
            if (next != null) {
                for (b_2<?> provider : next) {
                    visit(provider, providers, path, checked);
                }
            }
        }
        path.remove(component);
        checked.add(component);
    }
}
