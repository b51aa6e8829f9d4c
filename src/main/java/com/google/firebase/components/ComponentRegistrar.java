/*
 * Declares a source of components, returned together as one list.
 */
package com.google.firebase.components;

import java.util.List;

public interface ComponentRegistrar {
    List<b_2<?>> getComponents();
}
