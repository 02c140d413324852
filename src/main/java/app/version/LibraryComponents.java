package app.version;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public abstract class LibraryComponents {
  /**
   * Called with the Android Context taken from the container and returns that library's version.
   */
  public interface VersionResolver {

    String resolve(final Object context);
  }

  /**
   * Creates a component for a {@link LibraryVersion} whose version the given resolver reads from
   * the {@link Context}.
   */
  public static Component<LibraryVersion> contextualComponent(
      final String libraryName, final VersionResolver libraryVersionResolver) {
    return Component.intoSetBuilder(LibraryVersion.class)
        .add(Dependency.required(Context.class))
        .factory(
            container -> {
              Context appContext = container.get(Context.class);
              // The resolver runs inside the factory, so the version is read when the component is
              // built, not when it is declared.
              String version = libraryVersionResolver.resolve(appContext);
              return LibraryVersion.create(libraryName, version);
            })
        .build();
  }

  /**
   * Creates a component holding a {@link LibraryVersion} with a fixed version.
   */
  public static Component<LibraryVersion> versionComponent(String libraryName, String libraryVersion) {
    // The LibraryVersion is created right away, when this method is called.
    return Component.intoSet(LibraryVersion.create(libraryName, libraryVersion), LibraryVersion.class);
  }
}
