package app.transport;

import com.google.firebase.messaging.i0_2;

public final class Envelope {
    private final Payload payload;
    /**
     * Shared instance built once when the class loads, with a null payload, so getPayload on it
     * returns null.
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
     * The bytes come from i0_2.a, which receives this whole envelope.
     */
    public byte[] toByteArray() {
        return i0_2.a(this);
    }

    public static final class EnvelopeBuilder {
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
