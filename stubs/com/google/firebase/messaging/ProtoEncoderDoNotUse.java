// Stand-in for firebase-messaging's ProtoEncoderDoNotUse, the protobuf encoder of its reporting messages, here of
// app.transport.Envelope: field 1 is the carried event, written as a length-delimited message (the Payload stand-in
// has no fields, so its body is empty); an envelope without an event is empty.
package com.google.firebase.messaging;

import app.transport.Envelope;

public final class ProtoEncoderDoNotUse {
    private ProtoEncoderDoNotUse() {
    }

    public static byte[] encode(Object value) {
        if (!(value instanceof Envelope)) {
            throw new IllegalArgumentException("No encoder for " + (value == null ? null : value.getClass()));
        }
        if (((Envelope) value).getPayload() == null) {
            return new byte[0];
        }
        // Tag (1 << 3) | 2 for a length-delimited field 1, then the length 0 of the empty event.
        return new byte[] {0x0A, 0x00};
    }
}
