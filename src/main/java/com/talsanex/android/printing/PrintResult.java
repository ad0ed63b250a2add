/*
 * An immutable outcome of a print attempt, built only through ok or error and serialized to JSON
 * for callers.
 */
package com.talsanex.android.printing;

import org.json.JSONObject;

/** Outcome of a printer write attempt. */
public final class PrintResult {

  public final boolean success;
  public final String code;
  public final String message;

  private PrintResult(boolean success, String code, String message) {
    this.success = success;
    this.code = code;
    this.message = message != null ? message : "";
  }

  public static PrintResult ok(String message) {
    return new PrintResult(true, null, message);
  }

  public static PrintResult error(String code, String message) {
    return new PrintResult(false, code, message);
  }

  /**
   * On success the JSON has success and message keys. On failure it has success, error (holding
   * the message) and code, with a null code written as an empty string. If JSONObject throws, a
   * fixed failure string is returned.
   */
  public String toJson() {
    JSONObject o = new JSONObject();
    try {
      o.put("success", success);
      if (success) {
        o.put("message", message);
      } else {
        o.put("error", message);
        o.put("code", code != null ? code : "");
      }
    } catch (Exception e) {
      return "{\"success\":false,\"error\":\"result serialization failed\"}";
    }
    return o.toString();
  }
}
