/*
 * Callback receiving a result as an int code and a string value.
 */
package ui.callback;

public interface IntStringCallback {

    void onResult(int code,String value);
}
