/*
 * Immutable LibraryVersion value with null-checked fields and value-based equality, hashing and
 * text.
 */
package app.version;

final class AutoValueLibraryVersion extends LibraryVersion {
  private final String libraryName;
  private final String version;

  AutoValueLibraryVersion(String libraryName, String version) {
    if (libraryName == null) {
      throw new NullPointerException("Null libraryName");
    }
    this.libraryName = libraryName;
    if (version == null) {
      throw new NullPointerException("Null version");
    }
    this.version = version;
  }

  @Override
  public String libraryName() {
    return this.libraryName;
  }

  @Override
  public String version() {
    return this.version;
  }

  /**
   * Compares through the accessors, so it can equal any LibraryVersion implementation with the
   * same name and version.
   */
  @Override public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LibraryVersion) {
      LibraryVersion that = (LibraryVersion) o;
      return this.libraryName.equals(that.libraryName())
          && this.version.equals(that.version());
    }
    return false;
  }

  @Override public int hashCode() {
    // Multiplies by 1000003 before XOR-ing in each field's hash, name first and then version.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.libraryName.hashCode();
    h$ *= 1000003;
    h$ ^= this.version.hashCode();
    return h$;
  }

  /**
   * Example output: LibraryVersion{libraryName=a, version=1}.
   */
  @Override public String toString() {
    return "LibraryVersion{"
        + "libraryName=" + libraryName + ", "
        + "version=" + version
        + "}";
  }
}
