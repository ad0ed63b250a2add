package com.talsanex.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

  @Test
  public void bluetoothConnectIsCheckedAndRequested() {
    Application app = RuntimeEnvironment.getApplication();
    assertFalse(PermissionHelper.hasBluetoothConnect(app));
    shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    assertTrue(PermissionHelper.hasBluetoothConnect(app));
    assertArrayEquals(
        new String[] {Manifest.permission.BLUETOOTH_CONNECT},
        PermissionHelper.requiredBluetoothPermissions());
  }
}
