// Stand-in for the Mobile Ads SDK's reward item (RewardItem)
package d1;

public interface b_2 {
}
