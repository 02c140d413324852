package app.tracing;

import components.Component;
import components.ComponentProcessor;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link ComponentProcessor} that wraps the factory of every named {@link Component} so that its
 * creation is traced with {@link Tracer}.
 */
public class TracingComponentRegistrar implements ComponentProcessor {

  @Override
  public List<Component<?>> traceComponents(ComponentRegistrar registrar) {
    List<Component<?>> components = new ArrayList<>();
    for (Component<?> component : registrar.getComponents()) {
      Component<?> trackedComponent = component;
      String componentName = component.getName();
      // Components without a name are added unchanged and never traced.
      if (componentName != null) {
        @SuppressWarnings("unchecked")
        Component<Object> original = (Component<Object>) component;
        trackedComponent =
            original.withFactory(
                container -> {
                  // endSection sits in finally so the section is closed even when the factory
                  // throws.
                  try {
                    Tracer.beginSection(componentName);
                    return original.getFactory().create(container);
                  } finally {
                    Tracer.endSection();
                  }
                });
      }

      components.add(trackedComponent);
    }

    return components;
  }
}
