/*
 * Stand-in for the CyberGarage HTTP library (org.cybergarage.http), which no registry serves:
 * called by HTTPServer for each request, on the request's own thread.
 */
package org.cybergarage.http;

public interface HTTPRequestListener {
    void httpRequestRecieved(HTTPRequest httpReq);
}
