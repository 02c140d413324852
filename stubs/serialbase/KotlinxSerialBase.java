// Stand-in for the kotlinx.serialization abstract base that serialization.AbstractSerializerBase extends under this
// minified name; which real class it was can't be told from the code, and nothing calls a member of it.
package serialbase;

public abstract class KotlinxSerialBase {
}
