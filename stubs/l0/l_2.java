// Stand-in for the Mobile Ads SDK's load error (LoadAdError)
package l0;

public class l_2 extends a_2 {
}
