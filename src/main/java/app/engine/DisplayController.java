/*
 * Holds the fullscreen and orientation state for one activity and applies changes to its window.
 * Each apply method ends by asking the activity's surface to recompute its size and then clearing
 * pending, which is the signal a waiting caller polls for. For that reason markPending must be set
 * before such a change is posted.
 */
package app.engine;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.WindowManager;

/**
 * フルスクリーンと画面回転の状態を管理する。
 */
public class DisplayController {
	
    public DialogActivity activity;
	
    /** 現在のフルスクリーン状態。 */
    public boolean fullscreen;
    
    /** 画像や入力判定に使う現在の向き。0=横、1=縦。 */
    public int orientationState;
    
    /** UI スレッドでの変更処理中を示す。 */
    public boolean pending;
	
    public DisplayController(DialogActivity activity) {
		this.fullscreen=false;
		this.activity=activity;   
		this.pending = false;
	    this.orientationState=computeOrientation();
	}
	
    /**
     * Landscape maps to 0; portrait, square or undefined all map to 1.
     */
    public	int	computeOrientation() {
	    switch (activity.getResources().getConfiguration().orientation) {
	    case Configuration.ORIENTATION_LANDSCAPE: return 0;
	    case Configuration.ORIENTATION_PORTRAIT:
	    default: return 1;
	    }
    }
	    
    public boolean isPending() { return pending; }
    public void markPending()  { pending = true; }    
	
    /** activity の差し替えを受け入れる。 */
    public void setActivity(DialogActivity newActivity) {
        this.activity = newActivity;
    }
    
    /** フルスクリーン状態を UI スレッドで適用する。force なら状態が同じでも適用し直す。 */
    public void applyFullscreen(boolean on, boolean force) {
    	
        if (fullscreen != on || force) {
            if (on) {
            	activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
            	activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        // The state and surface size are updated even when no window flag changed.
        fullscreen = on;
        activity.surface.updateScreenSize();
        // Cleared last, so a waiting thread resumes only after the surface size is updated.
        pending = false;
    }

    /** 画面向きを UI スレッドで適用する。force なら現在と同じ向きでも設定し直す。 */
    public void applyOrientation(int wanted, boolean force) {
        // The request codes differ from orientationState: 2 is landscape, 1 portrait and 0
        // sensor-driven. Any other value changes nothing but still refreshes the state and clears
        // pending.
        switch (wanted) {
        case 2: // landscape
            if (force || activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            break;
        case 1: // portrait
            if (force || activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            break;
        case 0: // auto
            if (force || activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            break;
        }
        // Read back from the current configuration, so in sensor mode it reflects the device
        // position at this moment.
        orientationState = computeOrientation();
        activity.surface.updateScreenSize();
        pending = false;
    }


}
