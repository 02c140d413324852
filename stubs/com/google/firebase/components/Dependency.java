// Stand-in for firebase-common's com.google.firebase.components.Dependency: what a component needs from its container.
package com.google.firebase.components;

public final class Dependency {
    private final Class<?> anInterface;
    private final boolean required;
    private final boolean set;

    private Dependency(Class<?> anInterface, boolean required, boolean set) {
        this.anInterface = anInterface;
        this.required = required;
        this.set = set;
    }

    /** One instance of the interface, which must be present. */
    public static Dependency required(Class<?> anInterface) {
        return new Dependency(anInterface, true, false);
    }

    /** The set of all instances of the interface, which may be empty. */
    public static Dependency setOf(Class<?> anInterface) {
        return new Dependency(anInterface, false, true);
    }
}
