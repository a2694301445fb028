/*
 * Accepts files whose names begin with any of several fixed database file prefixes, logging every
 * path it is asked about. The constructor takes an UpgradeDispatchTask but keeps nothing from it.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.util.Logger;

import java.io.File;
import java.io.FileFilter;

class UpgradeFileFilter implements FileFilter {
    @Override
    public boolean accept(File pathname) {
        Logger.debug("UpgradeDispatchTask", "file under other app dir: " + pathname.getAbsolutePath());
        // Matching is by prefix only, so a longer name that starts with one of these strings, such
        // as one with more digits added, is also accepted.
        if (pathname.getName().startsWith("lenovo_reaper.db14") || pathname.getName().startsWith("lenovo_game.db14")) {
            return true;
        } else if (pathname.getName().startsWith("lenovo_reaper.db3")) {
            return true;
        } else if (pathname.getName().startsWith("lenovo_reaper.db6")) {
            return true;
        } else if (pathname.getName().startsWith("lenovo_reaper.db11")) {
            return true;
        }
        return false;
    }

    UpgradeFileFilter(UpgradeDispatchTask task) {}
}
