/*
 * Abstract base class that keeps a private enabled flag, initially true.
 */
package app.base

abstract class ToggleBase {

    private var enabled = true

}
