// Stand-in for the Mobile Ads SDK's initialization listener (OnInitializationCompleteListener)
package r0;

public interface c_2 {
    void a(b_2 status);
}
