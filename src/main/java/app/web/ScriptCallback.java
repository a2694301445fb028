/*
 * Callback taking any number of untyped arguments.
 */
package app.web;

public interface ScriptCallback {
  void invoke(Object... args);
}
