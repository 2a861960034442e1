/*
 * A Runnable that hands a stored object to the matching overload of a stored a_2, testing the
 * object against four types in order.
 */
package com.amazon.device.iap.a.a;

import com.amazon.device.iap.b.g;
import com.amazon.device.iap.b.h;
import com.amazon.device.iap.b.n;

class c_2 implements Runnable
{
  final d_2 c;
  final Object a;
  final com.amazon.device.iap.a_2 b;

  c_2(d_2 owner, Object response, com.amazon.device.iap.a_2 listener)
  {
    this.c = owner;
    this.a = response;
    this.b = listener;
  }

  @Override
  public void run()
  {
    try
    {
      if ((this.a instanceof com.amazon.device.iap.b.e_2))
        this.b.a((com.amazon.device.iap.b.e_2)this.a);
      else if ((this.a instanceof n))
        this.b.a((n)this.a);
      else if ((this.a instanceof h))
        this.b.a((h)this.a);
      else if ((this.a instanceof g))
        this.b.a((g)this.a);
      else
        com.amazon.device.iap.a.d.c_2.b(d_2.a, "Unknown response type:" + this.a.getClass().getName());
    }
    catch (Exception e)
    {
      com.amazon.device.iap.a.d.c_2.b(d_2.a, "Error in sendResponse: " + e);
    }
  }
}
