package app.version;

import a3.c_2;
import a3.q_2;

import android.content.Context;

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
  public static c_2 contextualComponent(
      final String libraryName, final VersionResolver libraryVersionResolver) {
    return c_2.m(LibraryVersion.class)
        .b(q_2.l(Context.class))
        .f(
            container -> {
              Context appContext = (Context) container.a(Context.class);
              // The resolver runs inside the factory, so the version is read when the component is
              // built, not when it is declared.
              String version = libraryVersionResolver.resolve(appContext);
              return LibraryVersion.create(libraryName, version);
            })
        .d();
  }

  /**
   * Creates a component holding a {@link LibraryVersion} with a fixed version.
   */
  public static c_2 versionComponent(String libraryName, String libraryVersion) {
    // The LibraryVersion is created right away, when this method is called.
    return c_2.l(LibraryVersion.create(libraryName, libraryVersion), LibraryVersion.class);
  }
}
