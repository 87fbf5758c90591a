/*
 * Holds an offscreen ARGB bitmap and canvas of a set size, together with the surface holder and
 * scale factors, and passes them to Graphics through createGraphics. The constructor only stores
 * values, and bitmap and canvas stay null until resize allocates them, so resize must run before
 * createGraphics.
 */
package app.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;

public abstract class RenderTarget {
	public int width;
	public int height;
	public float xScale;
	public float yScale;
	public Bitmap bitmap;
	public Canvas canvas;
	public SurfaceHolder holder;
	public static final int BLACK = Graphics.rgb(0, 0, 0);
	public static final int WHITE = Graphics.rgb(255, 255, 255);

	public RenderTarget(SurfaceHolder holder, int width, int height, float xScale, float yScale) {
		this.holder = holder;
		this.width = width;
		this.height = height;
		this.xScale = xScale;
		this.yScale = yScale;
	}
	
	public Graphics createGraphics(){
		return new Graphics(this.canvas, this.holder, this.bitmap, this.xScale, this.yScale);
	}
	
	public int getHeight(){
		return this.height;
	}
	
	public int getWidth(){
		return this.width;
	}
	
	public void resize(SurfaceHolder holder, int width, int height, float xScale, float yScale){
		this.holder = holder;
		this.width = width;
		this.height = height;
		this.xScale = xScale;
		this.yScale = yScale;
		// The old bitmap is recycled before a new one of the given size is allocated and cleared
		// to transparent.
		releaseBitmap();
		this.canvas = null;
		this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		this.bitmap.eraseColor(Color.TRANSPARENT);
		this.canvas = new Canvas(this.bitmap);
	}
	
	public void releaseBitmap(){
		if(this.bitmap != null && !this.bitmap.isRecycled()){
			this.bitmap.recycle();
			this.bitmap = null;
		}
	}
}
