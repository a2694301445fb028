/*
 * Reads a whole stream into a String. readToString calls readWithCharset, which calls readAll,
 * which pumps characters through copy into a StringWriter. None of these methods closes the stream
 * or the writer; the caller owns them.
 */
package device.identity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class StreamUtils {

    public static void copy(Reader in, Writer out, int bufferSize)
            throws IOException {
        // A bufferSize of -1 selects 4096 characters; any other value is used as given.
        char[] buffer = new char[bufferSize == -1 ? 4096 : bufferSize];
        int read;
        // Reader.read returns -1 at end of input, so the loop runs until the source is exhausted.
        while ((read = in.read(buffer)) >= 0) {
            out.write(buffer, 0, read);
        }
    }

    public static String readWithCharset(InputStream input, String charsetName,
                                          int bufferSize) throws IOException {
        InputStreamReader r;
        // A null charset name means the platform default charset, which is what readToString asks
        // for.
        if (charsetName == null) {
            r = new InputStreamReader(input);
        } else {
            r = new InputStreamReader(input, charsetName);
        }
        return readAll(r, bufferSize);
    }

    public static String readAll(Reader reader, int bufferSize)
            throws IOException {
        StringWriter writer = new StringWriter();
        copy(reader, writer, bufferSize);
        return writer.toString();
    }


    public static String readToString(InputStream inputStream) throws IOException {
        return readWithCharset(inputStream, null, -1);
    }

}
