// Stand-in for firebase-common's com.google.firebase.components.ComponentRegistrarProcessor: rewrites a registrar's
// components before they are registered.
package com.google.firebase.components;

import java.util.List;

public interface ComponentRegistrarProcessor {
    List<Component<?>> processRegistrar(ComponentRegistrar registrar);
}
