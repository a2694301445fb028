/*
 * Declares two package-private static hooks taking upgrade info, one for start and one for finish,
 * both with empty bodies.
 */
package app.upgrade;

import com.syteza.filemanager.upgrade.SelfUpgradeInfo;

public class UpgradeListener {

  static void onUpgradeFinished(final SelfUpgradeInfo upgradeInfo) {

  }

  static void onUpgradeStarted(final SelfUpgradeInfo upgradeInfo) {

  }
}
