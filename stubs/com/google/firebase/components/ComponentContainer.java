// Stand-in for firebase-common's com.google.firebase.components.ComponentContainer: where a factory gets its
// dependencies.
package com.google.firebase.components;

import java.util.Set;

public interface ComponentContainer {
    <T> T get(Class<T> anInterface);

    <T> Set<T> setOf(Class<T> anInterface);
}
