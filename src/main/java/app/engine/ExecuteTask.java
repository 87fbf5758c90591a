/*
 * Rewards a finished ad by resetting the lives bar and loading the next rewarded ad.
 */
package app.engine;

import ads.AdControls;
import ads.RewardListener;
import app.game2.LivesBar;

/**
 * 広告の視聴完了を受け取り、LivesBar をリセットして次の広告を読み込む。
 */
public class	ExecuteTask extends RewardListener{
	
	public	static	GameView	view;
	public	static	LivesBar	livesBar;
	
	
	/**
	 * Both fields are static, so each new instance replaces the references that every instance
	 * uses.
	 */
	public	ExecuteTask(GameView gameView,LivesBar bar) {
		 view=gameView;
		 livesBar=bar;
	}
	
	/** 広告視聴が完了したときに呼ばれ、LivesBar をリセットして次の広告を読み込む。 */
	@Override
	public void onRewarded() {
		livesBar.reset();
		AdControls.loadRewardedAd(view);
	}


}
