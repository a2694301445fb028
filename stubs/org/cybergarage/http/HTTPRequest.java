/*
 * Stand-in for the CyberGarage HTTP library (org.cybergarage.http), which no registry serves:
 * a request read from its socket, and the answer to it. A response body goes out chunked, and
 * AES-encrypted with the server's key while UUIDUtils.isNeedEnctypt is set.
 */
package org.cybergarage.http;

import org.cybergarage.util.ChunkedOutputStream;
import org.cybergarage.util.UUIDUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HTTPRequest {
    private final HTTPSocket socket;
    private String method;
    private String uri;
    private final List<HTTPHeader> headers = new ArrayList<>();

    private HTTPRequest(HTTPSocket socket) {
        this.socket = socket;
    }

    /**
     * Reads the request line and the headers; null when the connection ends first.
     */
    static HTTPRequest read(HTTPSocket socket) throws IOException {
        InputStream in = socket.getInputStream();
        String line = readLine(in);
        if (line == null || line.isEmpty()) {
            return null;
        }
        String[] parts = line.split(" ");
        if (parts.length < 2) {
            return null;
        }
        HTTPRequest request = new HTTPRequest(socket);
        request.method = parts[0];
        request.uri = parts[1];
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                request.headers.add(new HTTPHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim()));
            }
        }
        return request;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    public String getMethod() {
        return method;
    }

    public String getURI() {
        return uri;
    }

    public HTTPSocket getSocket() {
        return socket;
    }

    /**
     * The header of that name (any case), or null.
     */
    public HTTPHeader getHeader(String name) {
        for (HTTPHeader header : headers) {
            if (header.getName().equalsIgnoreCase(name)) {
                return header;
            }
        }
        return null;
    }

    /**
     * The value of the header, or "" when there is none.
     */
    public String getHeaderValue(String name) {
        HTTPHeader header = getHeader(name);
        return header != null ? header.getValue() : "";
    }

    /**
     * Answers with the status code and no content.
     */
    public boolean returnResponse(int statusCode) {
        try {
            OutputStream out = socket.getOutputStream();
            out.write((statusLine(statusCode) + "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean returnBadRequest() {
        return returnResponse(400);
    }

    /**
     * Sends the response: its content stream (at most its content length) goes out chunked, and
     * encrypted with aesKey while UUIDUtils.isNeedEnctypt is set; false when the connection fails.
     */
    public boolean post(HTTPResponse response, String aesKey) {
        InputStream content = response.getContentInputStream();
        try {
            OutputStream out = socket.getOutputStream();
            StringBuilder head = new StringBuilder(statusLine(response.getStatusCode()));
            if (response.getContentType() != null) {
                head.append("Content-Type: ").append(response.getContentType()).append("\r\n");
            }
            for (Map.Entry<String, String> header : response.getHeaders().entrySet()) {
                head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            head.append(content != null ? "Transfer-Encoding: chunked\r\n" : "Content-Length: 0\r\n");
            head.append("Connection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            if (content != null) {
                OutputStream body = new ChunkedOutputStream(out);
                if (UUIDUtils.isNeedEnctypt && aesKey != null) {
                    body = UUIDUtils.encodeOutputStream(body, aesKey);
                }
                long remaining = response.getContentLength();
                byte[] buffer = new byte[Math.max(1, HTTP.getChunkSize())];
                while (remaining != 0) {
                    int want = remaining < 0 ? buffer.length : (int) Math.min(buffer.length, remaining);
                    int n = content.read(buffer, 0, want);
                    if (n == -1) {
                        break;
                    }
                    body.write(buffer, 0, n);
                    if (remaining > 0) {
                        remaining -= n;
                    }
                }
                body.close();
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String statusLine(int code) {
        return "HTTP/1.1 " + code + " " + reason(code) + "\r\n";
    }

    private static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 206: return "Partial Content";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 416: return "Range Not Satisfiable";
            case 429: return "Too Many Requests";
            case 500: return "Internal Server Error";
            default: return "Status";
        }
    }
}
