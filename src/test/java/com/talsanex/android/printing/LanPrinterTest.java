package com.talsanex.android.printing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/** A ServerSocket on 127.0.0.1 stands in for a network printer. */
public class LanPrinterTest {

  @Test
  public void printSendsEveryByteToTheListener() throws Exception {
    byte[] data = new byte[10_000];
    for (int i = 0; i < data.length; i++) data[i] = (byte) i;
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      Future<byte[]> received = Executors.newSingleThreadExecutor().submit(() -> {
        try (Socket s = server.accept()) {
          return s.getInputStream().readAllBytes();
        }
      });
      PrintResult result = LanPrinter.print("127.0.0.1", server.getLocalPort(), data);
      assertTrue(result.success);
      assertArrayEquals(data, received.get(10, TimeUnit.SECONDS));
    }
  }

  @Test
  public void missingHostIsABadTarget() {
    assertEquals("bad_target", LanPrinter.print(null, 9100, new byte[1]).code);
    assertEquals("bad_target", LanPrinter.print("  ", 9100, new byte[1]).code);
  }

  @Test
  public void portWithNoListenerFailsTheWrite() throws Exception {
    int port;
    try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = closed.getLocalPort();
    }
    PrintResult result = LanPrinter.print("127.0.0.1", port, new byte[1]);
    assertEquals("lan_write_failed", result.code);
  }
}
