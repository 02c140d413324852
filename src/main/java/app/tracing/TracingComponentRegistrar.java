/*
 * Returns a registrar's components in their original order, substituting a traced copy for each
 * one that has a name.
 */
package app.tracing;

import android.os.Trace;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link ComponentRegistrarProcessor} that wraps the factory of every named {@link Component} so that its
 * creation is traced with {@link Trace}.
 */
public class TracingComponentRegistrar implements ComponentRegistrarProcessor {

  @Override
  public List<Component<?>> processRegistrar(ComponentRegistrar registrar) {
    List<Component<?>> components = new ArrayList<>();
    for (Component<?> component : registrar.getComponents()) {
      Component<?> trackedComponent = component;
      String componentName = component.getName();
      // Components with a null name are added unchanged, since there is no label for a trace
      // section.
      if (componentName != null) {
        @SuppressWarnings("unchecked")
        Component<Object> original = (Component<Object>) component;
        trackedComponent =
            original.withFactory(
                container -> {
                  try {
                    Trace.beginSection(componentName);
                    return original.getFactory().create(container);
                  } finally {
                    Trace.endSection();
                  }
                });
      }

      components.add(trackedComponent);
    }

    return components;
  }
}
