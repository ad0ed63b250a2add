/*
 * Sends raw bytes to a network printer over a single TCP connection, returning a PrintResult
 * instead of throwing. A blank host is rejected before any socket is opened, and the socket is
 * closed on every path after that.
 */
package com.talsanex.android.printing;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/** RAW TCP print (default port 9100). */
public final class LanPrinter {

  private static final int CONNECT_TIMEOUT_MS = 4000;
  private static final int WRITE_TIMEOUT_MS = 6000;

  private LanPrinter() {}

  public static PrintResult print(String host, int port, byte[] data) {
    if (host == null || host.trim().isEmpty()) {
      return PrintResult.error("bad_target", "Missing printer IP");
    }
    // A zero or negative port falls back to 9100, so print(host, 0, data) connects to host:9100.
    int p = port > 0 ? port : 9100;
    Socket socket = new Socket();
    try {
      socket.connect(new InetSocketAddress(host.trim(), p), CONNECT_TIMEOUT_MS);
      socket.setSoTimeout(WRITE_TIMEOUT_MS);
      OutputStream out = socket.getOutputStream();
      out.write(data);
      out.flush();
      return PrintResult.ok("Print job sent");
    } catch (SocketTimeoutException e) {
      return PrintResult.error("lan_connect_timeout", "Printer did not respond: " + host + ":" + p);
    } catch (IOException e) {
      return PrintResult.error("lan_write_failed", String.valueOf(e.getMessage()));
    } finally {
      try {
        socket.close();
      } catch (IOException ignored) {}
    }
  }
}
