/*
 * A FileFilter that logs each file it is offered and accepts only those whose names start with one
 * of the database name prefixes tested in accept; every other file is rejected.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.util.Logger;

import java.io.File;
import java.io.FileFilter;

class DispatchOtherAppDataTask implements FileFilter {

  @Override
  public boolean accept(final File pathname) {
    Logger.debug("DispatchOtherAppDataTask", "file under other app dir: " + pathname.getAbsolutePath());
    // Matching is a case-sensitive prefix test, so a name with extra characters after a listed
    // prefix is accepted as well.
    if (pathname.getName().startsWith("lenovo_reaper.db14")
        || pathname.getName().startsWith("lenovo_game.db14")) {
      return true;
    }
    if (pathname.getName().startsWith("lenovo_reaper.db3")) {
      return true;
    }
    if (pathname.getName().startsWith("lenovo_reaper.db6")) {
      return true;
    }
    if (pathname.getName().startsWith("lenovo_reaper.db11")) {
      return true;
    }
    if (pathname.getName().startsWith("lenovo_reaper.db")) {
      return true;
    }
    return false;
  }

  DispatchOtherAppDataTask(OtherAppDataDispatcher dispatcher) {}

}
