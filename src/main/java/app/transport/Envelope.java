/*
 * Wraps one Payload in an immutable envelope and serializes it to bytes. Instances come from an
 * EnvelopeBuilder obtained through newBuilder, because both constructors are package-private, and
 * toByteArray hands the whole envelope to the encoder.
 */
package app.transport;

import com.google.firebase.messaging.ProtoEncoderDoNotUse;

public final class Envelope {
    private final Payload payload;
    /**
     * Created during class initialization by a builder whose payload was never set, so it holds a
     * null payload.
     */
    private static final Envelope EMPTY = new EnvelopeBuilder().build();

    Envelope(Payload payload) {
        this.payload = payload;
    }

    public static EnvelopeBuilder newBuilder() {
        return new EnvelopeBuilder();
    }

    public Payload getPayload() {
        return payload;
    }

    /**
     * The bytes come from ProtoEncoderDoNotUse.encode, which receives this whole envelope.
     */
    public byte[] toByteArray() {
        return ProtoEncoderDoNotUse.encode(this);
    }

    public static final class EnvelopeBuilder {
        /**
         * Starts null, so calling build without setPayload gives an envelope whose getPayload
         * returns null.
         */
        private Payload payload = null;

        EnvelopeBuilder() {
        }

        public Envelope build() {
            return new Envelope(this.payload);
        }

        public EnvelopeBuilder setPayload(Payload payload) {
            this.payload = payload;
            return this;
        }
    }
}
