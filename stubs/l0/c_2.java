// Stand-in for the Mobile Ads SDK's banner listener (AdListener)
package l0;

public abstract class c_2 {
    // closed
    public void d() {
    }

    // failed to load
    public void e(l_2 error) {
    }

    // impression
    public void f() {
    }

    // loaded
    public void g() {
    }

    // opened
    public void o() {
    }
}
