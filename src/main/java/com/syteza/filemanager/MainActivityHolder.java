/*
 * Keeps a MainActivity in a final field and presents it as an UpgradeChecker.UpgradeVerifier.
 */
package com.syteza.filemanager;

import app.upgrade.UpgradeChecker;

public final class MainActivityHolder implements UpgradeChecker.UpgradeVerifier {

    public final MainActivity mainActivity;

    public MainActivityHolder(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
