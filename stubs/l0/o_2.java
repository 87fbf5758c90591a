// Stand-in for the Mobile Ads SDK's earned-reward listener (OnUserEarnedRewardListener)
package l0;

public interface o_2 {
    void a(d1.b_2 reward);
}
