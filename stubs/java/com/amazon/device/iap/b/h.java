// Stand-in for Amazon's in-app purchasing (a billing service that no registry serves): nothing
// is ever paid.
package com.amazon.device.iap.b;

/** The purchase response: the sku asked for and the status of the purchase. */
public class h {
  public static final String NOT_PAID = "NOT_PAID";
  public final String sku;
  public final String status;

  public h(String sku, String status) {
    this.sku = sku;
    this.status = status;
  }
}
