// Stand-in for Amazon's in-app purchasing (a billing service that no registry serves): nothing
// is ever paid.
package com.amazon.device.iap.a.d;

import android.util.Log;

/** The purchasing logger. */
public class c_2 {
  /** Logs an error message under tag. */
  public static void b(String tag, String message) {
    Log.e(tag, message);
  }
}
