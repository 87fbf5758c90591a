/*
 * Wraps an Android Bitmap with its own alpha value, which the Graphics draw calls apply as paint
 * opacity. After recycle the bitmap reference is null, isRecycled reports true, and the size
 * getters can no longer be called.
 */
package app.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BitmapImage {
	public Bitmap bitmap;
	public boolean flagged = false;
	public int alpha;

	public BitmapImage(Bitmap bitmap) {
		alpha = 255;
		this.bitmap = bitmap;
	}
	public BitmapImage() {
		alpha = 255;
		this.bitmap = null;
	}
	
	/**
	 * Uses the no-argument constructor so alpha starts at 255, then allocates a width by height
	 * ARGB_8888 bitmap.
	 */
	public static BitmapImage createEmpty(int width, int height) {
		BitmapImage image = new BitmapImage();
		image.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		return image;
	}

	/**
	 * The isRecycled guard makes a second call, or a call on an image with no bitmap, do nothing.
	 */
	public void recycle(){
		if(this.isRecycled() == false){
			this.bitmap.recycle();
			this.bitmap = null;
		}
	}

	public int getAlpha(){
		return this.alpha;
	}

	public Bitmap getBitmap(){
		return this.bitmap;
	}

	public Graphics createGraphics(){
		return new Graphics(new Canvas(this.bitmap), null, null, 1.0f, 1.0f);
	}
	
	public int getHeight(){
		return this.bitmap.getHeight();
	}

	public int getWidth(){
		return this.bitmap.getWidth();
	}

	public boolean isRecycled(){
		if(this.bitmap == null || this.bitmap.isRecycled())
			return true;
		else 
			return false;
	}

	public void setAlpha(int alpha){
		this.alpha = alpha;
	}
}
