// Stand-in for firebase-common's platforminfo GlobalLibraryVersionRegistrar, under the name app.version gives it: the
// process-wide set of library versions registered outside the component system.
package app.version;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class LibraryRegistry {
    private static final LibraryRegistry INSTANCE = new LibraryRegistry();
    private final Set<LibraryVersion> versions = new HashSet<>();

    public static LibraryRegistry getInstance() {
        return INSTANCE;
    }

    public Set<LibraryVersion> getRegisteredVersions() {
        synchronized (versions) {
            return Collections.unmodifiableSet(new HashSet<>(versions));
        }
    }
}
