// Stand-in for firebase-common's com.google.firebase.components.Component (Firebase is served only as AARs): a
// declared component, with the interfaces it provides, what it depends on and the factory that makes it.
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.HashSet;
import java.util.Set;

public final class Component<T> {
    private final String name;
    private final Set<Class<? super T>> providedInterfaces;
    private final List<Dependency> dependencies;
    private final boolean intoSet;
    private final ComponentFactory<T> factory;

    private Component(String name, Set<Class<? super T>> providedInterfaces, List<Dependency> dependencies,
                      boolean intoSet, ComponentFactory<T> factory) {
        this.name = name;
        this.providedInterfaces = Collections.unmodifiableSet(providedInterfaces);
        this.dependencies = Collections.unmodifiableList(dependencies);
        this.intoSet = intoSet;
        this.factory = factory;
    }

    public String getName() {
        return name;
    }

    public ComponentFactory<T> getFactory() {
        return factory;
    }

    /** The same component with another factory. */
    public Component<T> withFactory(ComponentFactory<T> factory) {
        return new Component<>(name, new HashSet<>(providedInterfaces), new ArrayList<>(dependencies), intoSet, factory);
    }

    @SafeVarargs
    public static <T> Builder<T> builder(Class<T> anInterface, Class<? super T>... additionalInterfaces) {
        return new Builder<>(false, anInterface, additionalInterfaces);
    }

    /** A builder of a component that adds its instance to the set of all instances of the interface. */
    public static <T> Builder<T> intoSetBuilder(Class<T> anInterface) {
        return new Builder<>(true, anInterface);
    }

    /** A set component holding the given instance. */
    public static <T> Component<T> intoSet(T value, Class<T> anInterface) {
        return intoSetBuilder(anInterface).factory(container -> value).build();
    }

    public static final class Builder<T> {
        private final Set<Class<? super T>> providedInterfaces = new HashSet<>();
        private final List<Dependency> dependencies = new ArrayList<>();
        private final boolean intoSet;
        private ComponentFactory<T> factory;

        @SafeVarargs
        private Builder(boolean intoSet, Class<T> anInterface, Class<? super T>... additionalInterfaces) {
            this.intoSet = intoSet;
            providedInterfaces.add(anInterface);
            providedInterfaces.addAll(Arrays.asList(additionalInterfaces));
        }

        public Builder<T> add(Dependency dependency) {
            // The library rejects, with IllegalArgumentException, a dependency on an interface the
            // component itself provides; this stub accepts any dependency.
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> factory(ComponentFactory<T> value) {
            factory = value;
            return this;
        }

        public Component<T> build() {
            if (factory == null) {
                throw new IllegalStateException("A component needs a factory");
            }
            // The name is always null here, since this builder has no name setter as the library's
            // does, and it keeps no eagerness setting.
            return new Component<>(null, new HashSet<>(providedInterfaces), new ArrayList<>(dependencies), intoSet, factory);
        }
    }
}
