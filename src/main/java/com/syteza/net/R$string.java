/*
 * Holds one int constant for the application name resource; the private constructor prevents
 * instances.
 */
package com.syteza.net;

public final class R$string {
    public static final int app_name = 2132017247;

    private R$string() {
    }
}
