/*
 * Contract for a serializer that reports its descriptor and writes any value to an Encoder.
 */
package serialization;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Encoder;

public interface CustomSerializer {
    SerialDescriptor getDescriptor();

    void serialize(Encoder encoder, Object value);
}
