// Stand-in for firebase-common's platforminfo LibraryVersion, which app.version copies under this name: a library's
// name and version (its AutoValue implementation is app.version.AutoValueLibraryVersion).
package app.version;

public abstract class LibraryVersion {
    LibraryVersion() {
    }

    public abstract String libraryName();

    public abstract String version();

    public static LibraryVersion create(String name, String version) {
        return new AutoValueLibraryVersion(name, version);
    }
}
