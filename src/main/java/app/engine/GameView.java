/*
 * An abstract SurfaceView base that feeds key and touch events into an InputHandler and runs one
 * pass of update then render on a new thread each time its surface is created. The static
 * gameThread and threadIdle are shared by all instances: surfaceCreated waits until both show the
 * previous run has ended, run sets threadIdle when it returns, and surfaceDestroyed clears
 * gameThread. Subclasses supply update and render.
 */
package app.engine;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

public abstract class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	public static Thread gameThread;
	public Context context;
	public Handler handler;
	public static int frameDelay = 1000/40;
	public static boolean threadIdle = true;
	public InputHandler input;
	public SurfaceHolder holder;

	public float screenWidth;
	public float screenHeight;
	public float xdpi=0;
	public float ydpi=0;
	
	public GameView(Context context) {
		super(context);
		this.context = context;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		this.xdpi = metrics.xdpi;
		this.ydpi = metrics.ydpi;
		holder = this.getHolder();
		holder.addCallback(this);
		this.input = new InputHandler();
		// The context must be a DialogActivity. Any other Context makes this cast throw
		// ClassCastException.
		this.handler = ((DialogActivity)this.context).handler;
	}

	/**
	 * Starts from the full display size, then outside full screen trims the height to the visible
	 * frame. For example, a height of 1920 with a frame from top 0 to bottom 1800 leaves 1800, and
	 * a frame top of 75 leaves 1845.
	 */
	public void updateScreenSize(){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		this.screenWidth = metrics.widthPixels;
		this.screenHeight = metrics.heightPixels;

		// subtract the area hidden by system bars when not in full screen
		if(!DialogActivity.display.fullscreen){ 
			Rect visibleFrame= new Rect();
			getWindowVisibleDisplayFrame(visibleFrame); 

			if(visibleFrame.top==0 && visibleFrame.bottom<this.screenHeight){
				
				this.screenHeight-=(this.screenHeight-visibleFrame.bottom);
			}else{
				this.screenHeight-=visibleFrame.top; 
			}
			
		}

		if(holder!=null)
			holder.setFixedSize((int)this.screenWidth, (int)this.screenHeight);
	}
	
	/**
	 * Reads the static thread, so every view gives the same answer, and it is true after
	 * surfaceDestroyed.
	 */
	public boolean isStopped() {
		if(this.gameThread==null || this.gameThread.isInterrupted()){
			return true;
		}
		return false;
	}
	
	public void exit(){ 
		((DialogActivity)(this.context)).finish(); 
	}
	
	public void vibrate(long ms){
		Vibrator vibrator = (Vibrator) (this.context).getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(ms);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		input.keyPressed(keyCode);
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		input.keyReleased(keyCode);
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		input.touched(event);
		
		// Consuming every touch keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// wait until the previous game thread has finished
		while(!threadIdle || gameThread!=null){
			try{ Thread.sleep(500); }catch(Exception e){}
		}
		// The idle flag is claimed before the thread starts, so a later surfaceCreated waits until
		// this run has finished.
		threadIdle = false;
		gameThread = new Thread(this);
		gameThread.start();		
	}
	

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) {
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	
		gameThread = null;

	}
	
	/**
	 * In state 0, a passed startup check moves to state 1 and stores it. Otherwise the check is
	 * disposed and the activity finished, and update and render are skipped because the state is
	 * still 0. Either way threadIdle is set on return.
	 */
	public void run(){

		if(DialogActivity.state==0){

			if(DialogActivity.startupCheck!=null && DialogActivity.startupCheck.isPassed()){
				DialogActivity.state = 1;
				try {
					DialogActivity.lib.setValue(0, 56, DialogActivity.state);
				} catch (Exception e) {
				}
			}else{
				if(DialogActivity.startupCheck!=null)DialogActivity.startupCheck.dispose();
				DialogActivity.startupCheck=null;
				((DialogActivity)this.context).finish();
			}
		}
		
		if(DialogActivity.state==1){

			update();
			render();
		}
		
		threadIdle = true;
	}

	public abstract void update();
	
	public abstract void render();

}
