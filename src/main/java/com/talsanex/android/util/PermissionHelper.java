/*
 * Reports the Bluetooth runtime permission that printing needs, based on the running Android
 * version.
 */
package com.talsanex.android.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/** Runtime permission checks for Bluetooth printing. */
public final class PermissionHelper {

  private PermissionHelper() {}

  /**
   * Before Android 12 (API S), BLUETOOTH_CONNECT is not a runtime permission, so this returns true
   * and the array method returns an empty array.
   */
  public static boolean hasBluetoothConnect(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
      return true;
    }
    return context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)
        == PackageManager.PERMISSION_GRANTED;
  }

  public static String[] requiredBluetoothPermissions() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      return new String[] { Manifest.permission.BLUETOOTH_CONNECT };
    }
    return new String[0];
  }
}
