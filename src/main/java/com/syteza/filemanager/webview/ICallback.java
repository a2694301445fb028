/*
 * Single-method callback contract taking any number of untyped arguments.
 */
package com.syteza.filemanager.webview;

public interface ICallback {
    void run(Object... args);
}
