// Stand-in for the Mobile Ads SDK's error (AdError)
package l0;

public class a_2 {
}
