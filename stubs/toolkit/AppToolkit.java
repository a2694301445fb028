/*
 * Stand-in for the utility toolkit (toolkit.AppToolkit) that the application initialises with
 * itself at start; no registry serves it. It keeps the application context for the toolkit's
 * helpers.
 */
package toolkit;

import android.app.Application;

public final class AppToolkit {
    private static volatile Application application;

    private AppToolkit() {
    }

    public static void init(Application app) {
        application = app;
    }
}
