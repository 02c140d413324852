package body;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The body of a request: its content type, its content as text and the bytes written.
 */
public interface RequestBody {

    String getContentType();

    String getContent();

    void writeTo(OutputStream out) throws IOException;
}
