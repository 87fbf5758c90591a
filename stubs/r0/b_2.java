// Stand-in for the Mobile Ads SDK's initialization status (InitializationStatus)
package r0;

public interface b_2 {
}
