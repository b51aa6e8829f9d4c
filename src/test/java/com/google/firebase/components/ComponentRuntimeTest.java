/*
 * Checks that a registrar of four registrations, run with a direct executor, yields a
 * StringBuilder built from the registered String, gathers both Integer registrations into one set,
 * and gives an empty set for a type nothing registers. It also checks that an event sent to a
 * listener is held back until runtime.a(true) is called. Two more cases expect construction to
 * throw t: one where a required dependency is missing, and one where two registrations each
 * require the other.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.a.c;
import com.google.firebase.a.d;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

public class ComponentRuntimeTest {
    /**
     * Runs each task at once on the calling thread, so no task outlives the call that submits it.
     */
    private static final Executor DIRECT = Runnable::run;

    @Test
    public void servesValuesAndSetsAndHoldsEventsUntilRelease() {
        // The StringBuilder factory reads the String from its container, so the expected text
        // "radio" can only come from the first registration; the two Integer factories take no
        // dependencies and yield 1 and 2.
        ComponentRegistrar registrar = () -> Arrays.<b_2<?>>asList(
                b_2.a("radio", String.class),
                new b_2<>(new Class<?>[]{StringBuilder.class}, new n[]{new n(String.class, true)},
                        container -> new StringBuilder(container.c(String.class).a()), true, false, false),
                new b_2<>(new Class<?>[]{Integer.class}, new n[0], container -> 1, false, false, false),
                new b_2<>(new Class<?>[]{Integer.class}, new n[0], container -> 2, false, false, false));
        i runtime = new i(DIRECT, Collections.singletonList(registrar));

        assertEquals("radio", runtime.c(StringBuilder.class).a().toString());
        // Both Integer registrations are expected together in one set, {1, 2}, while Long, which
        // nothing registers, is expected to give an empty set rather than an error.
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), runtime.d(Integer.class).a());
        assertTrue(runtime.d(Long.class).a().isEmpty());

        List<Object> received = new ArrayList<>();
        // The listener is added before the event is sent, yet received is expected to stay empty
        // until runtime.a(true), and then to hold exactly that one event.
        runtime.c(c.class).a().a(String.class, received::add);
        com.google.firebase.a.a_2<String> event = new com.google.firebase.a.a_2<>(String.class);
        runtime.c(d.class).a().a(event);
        assertTrue(received.isEmpty());
        runtime.a(true);
        assertEquals(Collections.singletonList(event), received);
    }

    @Test(expected = t.class)
    public void refusesAnUnmetRequiredDependency() {
        // String requires Long, which nothing registers, so construction is expected to throw t.
        new i(DIRECT, Collections.emptyList(),
                new b_2<>(new Class<?>[]{String.class}, new n[]{new n(Long.class, true)}, container -> "x", true, false, false));
    }

    @Test(expected = t.class)
    public void refusesADependencyCycle() {
        // String requires Long and Long requires String, so neither can be built first;
        // construction is expected to throw t.
        new i(DIRECT, Collections.emptyList(),
                new b_2<>(new Class<?>[]{String.class}, new n[]{new n(Long.class, true)}, container -> "x", true, false, false),
                new b_2<>(new Class<?>[]{Long.class}, new n[]{new n(String.class, true)}, container -> 1L, true, false, false));
    }
}
