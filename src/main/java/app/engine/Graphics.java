/*
 * Draws images, shapes and text onto a Canvas and moves finished frames to a SurfaceHolder. All
 * draw calls share one static Paint, Matrix and pair of Rects, so calls must not overlap across
 * threads, and each call sets only the paint settings it needs. A static back buffer sized to the
 * canvas times the scale is built on first construction; drawToBackBuffer scales this bitmap into
 * it. clearAndDraw and present draw only after relockCanvas has locked the surface canvas.
 */
package app.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;

public class Graphics {
	public static final int BLACK = Color.rgb(0, 0, 0);
	public static final int WHITE = Color.rgb(255, 255, 255);
	public static final int GRAY = Color.rgb(128, 128, 128);

	public static SurfaceHolder surfaceHolder;
	public static BitmapImage backBuffer;
	public static Canvas backCanvas;
	public static Graphics backGraphics;
	public Canvas canvas;
	public Canvas surfaceCanvas;
	public int color;
	public static Rect srcRect = new Rect();
	public static Rect dstRect = new Rect();
	public static Paint paint = new Paint();
	public static Matrix matrix = new Matrix();
	public static float[] matrixValues = new float[9];
	public TextStyle textStyle;
	public Paint textPaint;
	public Bitmap bitmap;
	public float scaleX;
	public float scaleY;

	/**
	 * The back buffer is rebuilt when none exists or when a non-null holder differs from the
	 * stored one. A null holder never replaces the stored holder.
	 */
	public Graphics(Canvas canvas, SurfaceHolder holder, Bitmap bitmap, float scaleX, float scaleY) {
		this.canvas = canvas;
		this.surfaceCanvas = null;
		this.bitmap = bitmap;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		if(backBuffer==null || (holder != null && holder!=this.surfaceHolder)){
			this.createBuffers();
		}
		if(holder != null) this.surfaceHolder = holder;

		
		this.textStyle = TextStyle.create(1912602624);
		// Text size is 12 times scaleX, so at a scale of 2 the text is 24 pixels.
		textStyle.setTextSize(12 * this.scaleX);
		this.textPaint = this.textStyle.paint;

	}

	public static void drawBitmap(Canvas canvas, Bitmap bitmap, int x, int y){
		drawBitmapRects(canvas, bitmap, x, y, bitmap.getWidth(), bitmap.getHeight(), 0, 0, bitmap.getWidth(), bitmap.getHeight());	
	}
	
	public static void drawBitmapRegionAlpha(Canvas canvas, Bitmap bitmap, int x, int y, int left, int top, int width, int height, int alpha)
	{
		drawBitmapRectsAlpha(canvas, bitmap, x, y, width, height, left, top, width, height, alpha);
	}
	
	/**
	 * The destination is position plus size: x 10 with w 32 gives left 10 and right 42. A source
	 * of a different size stretches the bitmap. With a null paint the bitmap is drawn fully
	 * opaque.
	 */
	public static void drawBitmapRects(Canvas canvas, Bitmap bitmap, int x, int y, int w, int h, int sx, int sy, int sw, int sh){
		//draw bitmap rectangles on canvas
		srcRect.left = sx;
		srcRect.top = sy;
		srcRect.right = sx+sw;
		srcRect.bottom = sy+sh;
		dstRect.left = x;
		dstRect.top = y;
		dstRect.right = x+w;
		dstRect.bottom = y+h;
		canvas.drawBitmap(bitmap, srcRect, dstRect, null);
	}
	
	public static void drawBitmapRectsAlpha(Canvas canvas, Bitmap bitmap, int x, int y, int w, int h, int sx, int sy, int sw, int sh, int alpha){
		//draw bitmap rectangles on canvas
		srcRect.left = sx;
		srcRect.top = sy;
		srcRect.right = sx+sw;
		srcRect.bottom = sy+sh;
		dstRect.left = x;
		dstRect.top = y;
		dstRect.right = x+w;
		dstRect.bottom = y+h;
		// Only the alpha of this white colour matters, because the bitmap draw uses it as opacity;
		// alpha 128 draws about half transparent.
		paint.setColor(Color.argb(alpha, 255, 255, 255));
		paint.setAntiAlias(true);
		canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
	}

	public static void drawBitmapRotated(Canvas canvas, Bitmap bitmap, int x, int y, int angle4, int alpha)
	{
		paint.setColor(Color.argb(alpha, 255, 255, 255));
		// Degrees are angle4 times 90 over MathUtil.SIN_ANGLES, so an angle4 equal to SIN_ANGLES
		// gives a quarter turn.
		matrix.setRotate(angle4*90f/MathUtil.SIN_ANGLES, bitmap.getWidth()/2, bitmap.getHeight()/2);
		matrix.getValues(matrixValues);
		// The translation replaces the centre-pivot offset from setRotate with one built from the
		// sine entries (the skews) and the bitmap width. At angle 0 those are 0, so the top-left
		// lands at (x, y).
		matrixValues[Matrix.MTRANS_X] = x-(bitmap.getWidth()*matrixValues[Matrix.MSKEW_X])/2;
		matrixValues[Matrix.MTRANS_Y] = y-(bitmap.getWidth()*matrixValues[Matrix.MSKEW_Y])/2;
		matrix.setValues(matrixValues);
		canvas.drawBitmap(bitmap, matrix, paint);
	}

	public static void drawImageRectsTo(Canvas canvas, BitmapImage src,	int dx, int dy, int dw, int dh, int sx, int sy, int sw, int sh) 
	{
		Graphics.drawBitmapRectsAlpha(canvas, src.getBitmap(), dx, dy, dw, dh, sx, sy, sw, sh, src.getAlpha());
	}
	
	/**
	 * Paints the whole surface black, then draws this bitmap at the top-left, scaled by scaleX and
	 * scaleY.
	 */
	public void clearAndDraw(){
		if(this.surfaceCanvas!=null){
			paint.setStyle(Paint.Style.FILL);      
			paint.setColor(Color.BLACK);
			this.surfaceCanvas.drawRect(0, 0, this.surfaceCanvas.getWidth(), this.surfaceCanvas.getHeight(), paint);
			Graphics.drawBitmapRects(this.surfaceCanvas, this.bitmap, 0, 0, (int)(this.bitmap.getWidth() * this.scaleX), (int)(this.bitmap.getHeight() * this.scaleY), 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
		}
	}
	/**
	 * Clears the surface the same way, then copies the back buffer unscaled, because it was
	 * already built at the scaled size.
	 */
	public void present(){
		if(this.surfaceCanvas!=null){
			paint.setStyle(Paint.Style.FILL);      
			paint.setColor(Color.BLACK);
			this.surfaceCanvas.drawRect(0, 0, this.surfaceCanvas.getWidth(), this.surfaceCanvas.getHeight(), paint);
			Graphics.drawBitmap(this.surfaceCanvas, backBuffer.getBitmap(), 0, 0);
		}
	}
	/**
	 * The old buffer is recycled first. The new one is the canvas size times the scale, so a 320
	 * by 240 canvas at scale 2 gives 640 by 480.
	 */
	public void createBuffers(){
		this.releaseBackBuffer();
		this.backBuffer = BitmapImage.createEmpty((int)(this.canvas.getWidth()*this.scaleX),(int)(this.canvas.getHeight()*this.scaleY));
		// The nested Graphics gets a null holder and finds backBuffer already set, so its
		// constructor does not call createBuffers again.
		this.backGraphics = this.backBuffer.createGraphics();
		this.backCanvas = new Canvas(this.backBuffer.getBitmap());
	}
	
	public void drawImage(BitmapImage img, int x, int y){
		Graphics.drawBitmapRectsAlpha(this.canvas, img.getBitmap(), x, y, img.getWidth(), img.getHeight(), 0, 0, img.getWidth(), img.getHeight(), img.getAlpha());
	}
	public void drawImageRegion(BitmapImage img, int x, int y, int left, int top, int width, int height){
		Graphics.drawBitmapRegionAlpha(this.canvas, img.getBitmap(), x, y, left, top, width, height, img.getAlpha());
	}
	public void drawImageRotated(BitmapImage img, int x, int y, int angle4)
	{
		Graphics.drawBitmapRotated(this.canvas, img.getBitmap(), x, y, angle4, img.getAlpha());
	}
	
	
	public void drawLine(int sx, int sy, int ex, int ey){
		paint.setColor(this.color);
		this.canvas.drawLine(sx, sy, ex, ey, paint);
	}
	public void fillRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.FILL);      
		paint.setColor(this.color);
		this.canvas.drawRect(x, y, x+width, y+height, paint); 		
	}
	public void strokeRect(int x, int y, int width, int height){
		paint.setStyle(Paint.Style.STROKE);      
		paint.setColor(this.color);
		this.canvas.drawRect(x, y, x+width, y+height, paint); 		
	}
	
	public void drawImageRects(BitmapImage img, int dx, int dy, int dw, int dh, int sx, int sy, int sw, int sh) {
		Graphics.drawBitmapRectsAlpha(this.canvas, img.getBitmap(), dx, dy, dw, dh, sx, sy, sw, sh, img.getAlpha());
	}
	public void drawText(String s, int dx, int dy) {
		textPaint.setColor(this.color);
		this.canvas.drawText(s, dx, dy, textPaint);
	}
	/**
	 * Nothing is drawn until a back-buffer Graphics exists.
	 */
	public void drawToBackBuffer(){
		if(backGraphics!=null)
			Graphics.drawBitmapRects(backGraphics.canvas, this.bitmap, 0, 0, (int)(this.bitmap.getWidth() * this.scaleX), (int)(this.bitmap.getHeight() * this.scaleY), 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
	}
	public void releaseBackBuffer(){
		if(backBuffer !=null && !backBuffer.isRecycled()){
			backBuffer.recycle();
			backBuffer = null;
		}
	}
	/**
	 * Any canvas already held is posted before a new one is locked, so each frame is shown before
	 * the next begins. A Graphics with no bitmap never touches the surface.
	 */
	public void relockCanvas() {
		if(this.bitmap==null)return;
		if(this.surfaceCanvas!=null)  this.surfaceHolder.unlockCanvasAndPost(this.surfaceCanvas);
		this.surfaceCanvas = this.surfaceHolder.lockCanvas();
	}
	public void setColor(int color){
		this.color = color;
	}

	/**
	 * Posting and then clearing the held canvas stops the next relockCanvas from posting it again.
	 */
	public void unlockCanvas(boolean forceUnlock) {
		if(this.bitmap==null)return;
		if(this.surfaceCanvas!=null)  {
			this.surfaceHolder.unlockCanvasAndPost(this.surfaceCanvas);
			this.surfaceCanvas = null;
		}
	}

	public TextStyle getTextStyle() {
		return this.textStyle;
	}
	
	public static int rgb(int r,int g,int b){
		return Color.rgb(r, g, b);
	}
	
	/**
	 * Takes alpha last, while Color.argb takes it first.
	 */
	public static int argb(int r,int g,int b,int alpha){
		return Color.argb(alpha, r, g, b);
	}
	
}
