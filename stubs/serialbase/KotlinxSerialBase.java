// Stand-in for the kotlinx.serialization abstract base that serialization.AbstractSerializerBase extends; nothing
// calls a member of it.
package serialbase;

public abstract class KotlinxSerialBase {
}
