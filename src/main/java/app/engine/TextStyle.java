package app.engine;

import android.graphics.Paint;
import android.graphics.Typeface;

public class TextStyle {
	public Paint paint;
	public int color;
	public float textSize;
	public TextStyle(int color) {
		this.color = color;
		this.paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
		this.setTextSize(24);
	}
	
	public static TextStyle create(int color){
		return new TextStyle(color);
	}
	
	public float getAscent(){
		// Paint reports ascent as negative, so abs gives the distance above the baseline.
		return Math.abs(paint.ascent());
	}
	public float getDescent(){
		return Math.abs(paint.descent());
	}
	public float getLineHeight(){
		return this.getAscent() + this.getDescent();
	}
	public float breakText(String s, int start, int count, int width){
		// Measures s from start to start+count and adds start, so the result is an index into s.
		// With start=10 and 6 chars fitting, it returns 16.
		return paint.breakText(s.subSequence(start, start+count), 0, count, true, width, null) + start;
	}
	
	public void setTextSize(float size){
		this.textSize = size;
		paint.setTextSize(size);
	}
	
	public float measureWidth(String s){
		return paint.measureText(s);
	}
}
