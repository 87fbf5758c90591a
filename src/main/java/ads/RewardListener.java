package ads;

import l0.o_2;

public abstract class RewardListener implements o_2
{
    /**
     * The reward details are dropped; subclasses learn only that a reward was earned.
     */
    @Override
    public void a(final d1.b_2 reward) {
        this.onRewarded();
    }
    
    public abstract void onRewarded();
}
