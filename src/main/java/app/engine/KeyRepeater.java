/*
 * Turns the InputHandler's pointer arrays into a press signal for one on-screen control whose area
 * a subclass defines with contains. poll works by mode. Mode 0 is true while held. Mode 1 is true
 * on the first press and again each time a 100 countdown runs out. Mode 2 is true on the first
 * poll and on every poll after a 500 countdown is used up. Each tick subtracts delay, so the
 * control expects one poll per frame.
 */
package app.engine;

public abstract class KeyRepeater {
	public int activeIndex;
	public InputHandler input;
	public int lastIndex;
	public float offsetX;
	public float offsetY;
	public int remaining;
	public boolean waiting;
	public int delay;
	public int mode;

	public KeyRepeater(InputHandler input, int mode, int delay) {
		this.input = input;
		this.mode = mode;
		this.reset(delay);
	}

	/**
	 * Ends a finished hold. Once no pointer is bound, waiting drops, and on the next call the
	 * countdown returns to 0, which mode 2 needs before it can fire a first press again.
	 */
	public void update(){
		if(this.waiting == false)
			this.remaining = 0;
		if(this.isActive() == false)
			this.waiting = false;
	}
	

	public void reset(int delay){
		this.activeIndex = -1;
		this.lastIndex = -1;
		this.waiting = false;
		this.remaining = 0;
		this.delay = delay;
		this.offsetX = 0;
		this.offsetY = 0;

	}
	public boolean poll(){
		switch(this.mode){
		case 0:
			return this.isActive();
		case 1:
			return this.tickRepeat();
		case 2:
			return this.tickInitialRepeat();
		}
		return false;
	}
	
	public boolean isActive(){
		this.track();
		boolean flag = (this.activeIndex != -1);
		if(flag)
			this.lastIndex = this.activeIndex;	//지금꺼 저장
		return flag;
	}
	public boolean isReleased(){
		this.track();
		boolean flag = this.activeIndex == -1 && this.lastIndex != -1;
		if(flag)
			this.lastIndex = -1;
		return flag;		
	}
	
	public abstract boolean contains(float x, float y);

	/**
	 * Binds the first pointer that is down inside the control, follows it while it stays down and
	 * lets it go when it lifts, wherever it has moved.
	 */
	public void track(){
		int i = this.activeIndex;
		if(i != -1){
			this.follow(this.input.pointerX[i], this.input.pointerY[i]);
			if(this.input.down[i] == false)
				this.activeIndex = -1;
			return;
		}
		for(i = 0; i < InputHandler.POINTERS; i++){
			if(this.input.down[i] && this.contains(this.input.pointerX[i], this.input.pointerY[i])){
				this.activeIndex = this.lastIndex = i;
				this.follow(this.input.pointerX[i], this.input.pointerY[i]);
				return;
			}
		}
	}

	/** Called with the bound pointer's position; controls that track it override this. */
	public void follow(float x, float y){
	}

	public void clearWaiting(){
		this.waiting = false;
	}

	/**
	 * With delay 25, the first poll returns true and sets 500. The next 19 return false as the
	 * countdown falls to 25. The 20th reaches 0 and is pinned at 1, and from then on every poll
	 * returns true.
	 */
	public boolean tickInitialRepeat() {
		if(this.isActive() == false)
			return false;
		if(this.remaining== 0 && this.waiting == false){
			this.remaining = 500;
			this.waiting = true;
			return true;
		}else{
			this.remaining = this.remaining - this.delay;
			if(this.remaining < 1){
				this.remaining = 1;
				return true;
			}else{
				return false;
			}
		}
	}
	public boolean tickRepeat() {
		if(this.remaining > 0){
			this.remaining = this.remaining - this.delay;
			if(this.remaining > 0){
				this.waiting = true;
				return false;
			}
			this.remaining = 0;
			this.waiting = false;
		}
		if(this.waiting)
			return false;
		if(this.isActive()){
			this.remaining = 100;
			this.waiting = true;
			return true;
		}else{
			return false;
		}
	}
	
	public void setMode(int mode) {
		this.mode = mode;
		this.clearWaiting();
	}
}
