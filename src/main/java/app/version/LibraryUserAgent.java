package app.version;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/**
 * Implementation for {@link UserAgent} that's backed by the library register in {@link
 * LibraryRegistry}; also includes any libraries passed in the provided {@code baseLibraries} set.
 */
public class LibraryUserAgent implements UserAgent {
  private final String baseUserAgent;
  private final LibraryRegistry registry;

  LibraryUserAgent(Set baseLibraries, LibraryRegistry registry) {
    // The base string is built once here, so later changes to the baseLibraries set never show up
    // in the user agent.
    this.baseUserAgent = formatLibraries(baseLibraries);
    this.registry = registry;
  }

  /** Creates the component that provides a {@link LibraryUserAgent} as {@link UserAgent}. */
  public static Component<UserAgent> component() {
    return Component.builder(UserAgent.class)
        .add(Dependency.setOf(LibraryVersion.class))
        .factory(
            container ->
                new LibraryUserAgent(container.setOf(LibraryVersion.class), LibraryRegistry.getInstance()))
        .build();
  }

  /**
   * Joins entries as name/version with single spaces, in the set's iteration order. For example, a
   * 1.0 and b 2 give "a/1.0 b/2", and an empty set gives "". Every element must be a
   * LibraryVersion, or the cast throws ClassCastException.
   */
  private static String formatLibraries(final Set libraries) {
    final StringBuilder result = new StringBuilder();
    Iterator iterator = libraries.iterator();
    while (iterator.hasNext()) {
      LibraryVersion library = (LibraryVersion) iterator.next();
      result.append(library.libraryName()).append('/').append(library.version());
      if (iterator.hasNext()) {
        result.append(' ');
      }
    }
    return result.toString();
  }

  /**
   * Construct a user-agent. The user agent ie constructed with a base string, which comes from the
   * set of libraries passed in the provided {@code baseLibraries}, then additional libraries
   * registered in the {@code library registry} are added.
   *
   * @return the user-agent for the library
   */
  @Override
  public String getUserAgent() {
    // With nothing registered the base is returned alone, without a trailing space.
    if (registry.getRegisteredVersions().isEmpty()) return baseUserAgent;
    return baseUserAgent + " " + formatLibraries(registry.getRegisteredVersions());
  }
}
