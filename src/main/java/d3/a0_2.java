/*
 * An m_2 subclass tied to its b_2 owner. f reports b3.b_2.y to the owner's i and returns true. On
 * failure, g either calls access$2100 with 16 or passes the result to i and y.
 */
package d3;

import android.os.Bundle;

public final class a0_2 extends m_2 {

    final b_2 g;

    public a0_2(b_2 owner, int code, Bundle data) {
        super(owner, code, null);
        this.g = owner;
    }

    @Override
    protected final boolean f() {
        g.i.a(b3.b_2.y);
        return true;
    }

    @Override
    protected final void g(b3.b_2 failedResult) {
        if (g.f() && b_2.access$2500(g)) {
            b_2.access$2100(g, 16);
        } else {
            g.i.a(failedResult);
            g.y(failedResult);
        }
    }
}
