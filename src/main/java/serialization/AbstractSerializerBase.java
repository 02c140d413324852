/*
 * Declares an empty abstract subclass of KotlinxSerialBase, adding no members.
 */
package serialization;

import serialbase.KotlinxSerialBase;

public abstract class AbstractSerializerBase extends KotlinxSerialBase {
}
