/*
 * Stand-in for the CyberGarage HTTP library (org.cybergarage.http), which no registry serves:
 * one header line of a request.
 */
package org.cybergarage.http;

public class HTTPHeader {
    private final String name;
    private final String value;

    public HTTPHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
