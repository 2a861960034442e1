// Stand-in for Amazon's in-app purchasing (a billing service that no registry serves): nothing
// is ever paid.
package com.amazon.device.iap;

import com.amazon.device.iap.b.e_2;
import com.amazon.device.iap.b.g;
import com.amazon.device.iap.b.h;
import com.amazon.device.iap.b.n;

/** The app's purchasing listener: one method per response type. */
public interface a_2 {
  void a(e_2 response);

  void a(n response);

  void a(h response);

  void a(g response);
}
