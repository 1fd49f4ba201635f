/*
 * A Parcelable holder of a Bundle, a b3.c_2 array, an int and a c_2, with c0_2 as its CREATOR. The
 * package-private constructor sets all four fields, while the public no-argument one leaves them
 * null and zero.
 */
package d3;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class b0_2 extends e3.a_2 {

  public static final Parcelable.Creator<b0_2> CREATOR = new c0_2();

  Bundle c;
  b3.c_2[] d;
  int q;
  c_2 x;

  public b0_2() {
  }

  @Override
  public final void writeToParcel(Parcel out, int flags) {
    // Fields 1 to 4 are written between the header and its closing call.
    int sz = e3.b_2.a(out);
    e3.b_2.e(out, 1, c, false);
    e3.b_2.t(out, 2, d, flags, false);
    e3.b_2.k(out, 3, q);
    e3.b_2.p(out, 4, x, flags, false);
    e3.b_2.b(out, sz);
  }

  b0_2(Bundle c, b3.c_2[] d, int q, c_2 x) {
    this.c = c;
    this.d = d;
    this.q = q;
    this.x = x;
  }
}
