// Stand-in for firebase-common's platforminfo UserAgentPublisher, under the name app.version gives it.
package app.version;

public interface UserAgent {
    String getUserAgent();
}
