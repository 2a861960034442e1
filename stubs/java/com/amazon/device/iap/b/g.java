// Stand-in for Amazon's in-app purchasing (a billing service that no registry serves): nothing
// is ever paid.
package com.amazon.device.iap.b;

/** The purchase-updates response. */
public class g {
}
