/*
 * Sends a raw byte array to a paired Bluetooth Classic printer and reports the outcome as a
 * PrintResult instead of throwing. print checks the adapter and resolves the target to a bonded
 * device. It then opens an RFCOMM socket by service UUID, and falls back to a reflectively created
 * socket if that connect or write fails. Data goes out in paced chunks, and every socket opened is
 * closed before returning.
 */
package com.talsanex.android.printing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;

/** Bluetooth SPP (Classic) raw writer. Target may be MAC address or bonded device name. */
public final class BluetoothPrinter {

  private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

  private BluetoothPrinter() {}

  /**
   * Returns an error when the adapter is missing or disabled, or when the target does not resolve
   * to a bonded device. Any IOException from the primary connect or write triggers the fallback,
   * and a failure there reports bt_connect_failed with both messages.
   */
  public static PrintResult print(Context context, String target, byte[] data) {
    BluetoothAdapter adapter = getAdapter(context);
    if (adapter == null || !adapter.isEnabled()) {
      return PrintResult.error("bt_adapter_off", "Bluetooth is off or unavailable");
    }
    BluetoothDevice device = resolveDevice(adapter, target);
    if (device == null || device.getBondState() != BluetoothDevice.BOND_BONDED) {
      return PrintResult.error("bt_not_bonded", "Printer not paired: " + target);
    }
    // Discovery is cancelled before connecting because an active scan slows RFCOMM connections.
    adapter.cancelDiscovery();
    BluetoothSocket socket = null;
    try {
      socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
      socket.connect();
      writeChunked(socket.getOutputStream(), data);
      return PrintResult.ok("Print job sent");
    } catch (IOException primary) {
      // The primary socket is closed before a second one is opened; the finally block closes it
      // again, with errors ignored.
      closeQuietly(socket);
      BluetoothSocket fallback = null;
      try {
        // Invokes createRfcommSocket(int) with 1, which skips the UUID service lookup; any
        // reflection or connect failure lands in the Exception catch.
        Method m = device.getClass().getMethod("createRfcommSocket", int.class);
        fallback = (BluetoothSocket) m.invoke(device, 1);
        fallback.connect();
        writeChunked(fallback.getOutputStream(), data);
        closeQuietly(fallback);
        return PrintResult.ok("Print job sent (fallback)");
      } catch (Exception fb) {
        closeQuietly(fallback);
        return PrintResult.error(
            "bt_connect_failed",
            "primary=" + primary.getMessage() + "; fallback=" + fb.getMessage());
      }
    } finally {
      closeQuietly(socket);
    }
  }

  /**
   * Prefers the adapter from the system service and falls back to the default adapter; print
   * treats a null result as Bluetooth off.
   */
  private static BluetoothAdapter getAdapter(Context context) {
    BluetoothManager manager =
        (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    if (manager != null && manager.getAdapter() != null) {
      return manager.getAdapter();
    }
    return BluetoothAdapter.getDefaultAdapter();
  }

  /**
   * A valid MAC address string returns a device even if it is unbonded, leaving print's bond check
   * to reject it. Otherwise the first bonded device whose name matches case-insensitively is
   * returned.
   */
  private static BluetoothDevice resolveDevice(BluetoothAdapter adapter, String target) {
    if (target == null) return null;
    String t = target.trim();
    if (t.isEmpty()) return null;
    if (BluetoothAdapter.checkBluetoothAddress(t)) {
      return adapter.getRemoteDevice(t);
    }
    Set<BluetoothDevice> bonded = adapter.getBondedDevices();
    if (bonded != null) {
      for (BluetoothDevice d : bonded) {
        String name = d.getName();
        if (name != null && name.equalsIgnoreCase(t)) {
          return d;
        }
      }
    }
    return null;
  }

  /**
   * Writes 2048-byte slices with a 20 ms pause between them, so 5000 bytes go out as 2048, 2048
   * and 904 with two pauses. Empty data only flushes, and an interrupt during a pause is
   * swallowed.
   */
  private static void writeChunked(OutputStream out, byte[] data) throws IOException {
    int offset = 0;
    int chunk = 2048;
    while (offset < data.length) {
      int len = Math.min(chunk, data.length - offset);
      out.write(data, offset, len);
      out.flush();
      offset += len;
      if (offset < data.length) {
        try {
          Thread.sleep(20);
        } catch (InterruptedException ignored) {}
      }
    }
    out.flush();
  }

  private static void closeQuietly(BluetoothSocket s) {
    if (s != null) {
      try {
        s.close();
      } catch (IOException ignored) {}
    }
  }
}
