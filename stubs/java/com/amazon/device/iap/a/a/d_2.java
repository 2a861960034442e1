// Stand-in for Amazon's in-app purchasing (a billing service that no registry serves): nothing
// is ever paid.
package com.amazon.device.iap.a.a;

import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.a_2;
import com.amazon.device.iap.b.h;

/** Sends each response to the app's purchasing listener on the main thread. */
public class d_2 {
  static final String a = "PurchasingDispatcher";
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final a_2 listener;

  public d_2(a_2 listener) {
    this.listener = listener;
  }

  /** Posts response to the listener. */
  public void a(Object response) {
    handler.post(new c_2(this, response, listener));
  }

  /** Asks to buy sku: answered with a purchase response that is not paid. */
  public void purchase(String sku) {
    a(new h(sku, h.NOT_PAID));
  }
}
