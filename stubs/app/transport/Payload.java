// Stand-in for firebase-messaging's reporting MessagingClientEvent, the event an app.transport.Envelope carries;
// the SDK reads none of its fields.
package app.transport;

public final class Payload {
}
