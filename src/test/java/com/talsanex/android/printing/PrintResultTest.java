package com.talsanex.android.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class PrintResultTest {

  @Test
  public void successJsonHoldsTheMessageAndNoError() throws Exception {
    JSONObject o = new JSONObject(PrintResult.ok("Print job sent").toJson());
    assertTrue(o.getBoolean("success"));
    assertEquals("Print job sent", o.getString("message"));
    assertFalse(o.has("error"));
    assertFalse(o.has("code"));
  }

  @Test
  public void errorJsonHoldsErrorAndCode() throws Exception {
    JSONObject o = new JSONObject(PrintResult.error("bt_not_bonded", null).toJson());
    assertFalse(o.getBoolean("success"));
    assertEquals("", o.getString("error"));
    assertEquals("bt_not_bonded", o.getString("code"));
    assertFalse(o.has("message"));
  }
}
