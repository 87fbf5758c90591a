/*
 * Holds shared static helpers for fitting text, formatting numbers, random ordering, timing and
 * big-endian byte conversion.
 */
package app.engine;

import android.graphics.Paint;

import java.util.Random;

/**
 * ゲーム全体で共通利用する各種ユーティリティ関数をまとめたクラス。
 */
public abstract class MiscUtils {
	
	/** 共有の乱数生成器。 */
	public static Random	rand=new Random();
	
	/** 計測開始時刻(ms)を保持。 */
	public static long	startTime=0;

	/** UTF-8 バイト長を参照しながら文字列を切り詰める。 */
	public static	String	truncateBytes(String text,int byteLimit) {
		byte[] buff;
		while(true) {
		try {
			 // Drops one char per pass until the UTF-8 length fits; for example, "あい" (6 bytes)
			 // with a limit of 4 becomes "あ" (3 bytes).
			 buff = text.getBytes("UTF-8");
		} catch (Exception e1) {
			// Encoding errors give an empty string.
			return "";
		}
		 if(buff.length<=byteLimit){
			return	new String(buff); 
		 }else {
			 int n=text.length()-1;
			 text=text.substring(0, n);
		 }
		}
	}

	/** 文字列の描画幅を測りながら切り詰める。 */
	 public static	String	fitText(String text, int maxWidth, Paint p) {
        // The measured width is cut to an int before the comparison, and characters are dropped
        // from the end one at a time.
        while ((int)p.measureText(text) > maxWidth) {
            text = text.substring(0, text.length() - 1);
        }
        return	text;
	 }
	 
	/** 指定した書式と桁数で整数を整形する。 */
	 public static	String	padNumber(int value,int maxsize,boolean bZeroPadding) {

		 int digitCount=0;
		 int remaining=value;
		 	// Zero and negative values count 0 digits and append no number below, so the result is
		 	// only maxsize padding characters.
		 	while(remaining>0) {
		 		remaining=remaining/10;
		 		++digitCount;
		 	}	 	

		 	StringBuffer sb=new StringBuffer();
		 	// For example, padNumber(42, 5, true) counts 2 digits and adds 3 zeros, giving
		 	// "00042"; a value with more digits than maxsize gets no padding.
		 	for(int s=0;s<(maxsize-digitCount);s++) {
		 		sb.append((bZeroPadding)? "0" :" ");
		 	}
		 	if(value>0) {
		 		sb.append(""+value);
		 	}
		 	return	sb.toString();
	 }

	 /** 0 以上 n 未満の乱数を返す。 */
	 public static int		nextRandom(int n){
	    	if(n<=0)return	0;
	 		// The remainder of a signed int can be negative, and abs maps it into 0..n-1.
	 		return	Math.abs(rand.nextInt() %n);
	 }
	 
	 /** スタート位置からサイズ分の番号列をランダム順に返す。 */
	 public static	int[]	shuffledRange(int size, int start) {
		 int[]	ret	=new int[size];
		 for(int i=0;i<ret.length;i++) {
			 ret[i]=start+i;
		 }

		 // Fisher–Yates shuffle: each slot i swaps with a random slot in 0..i, so size 3 with
		 // start 10 gives some order of 10, 11 and 12.
		 for(int i=1;i<size;i++) {
			 int	j=nextRandom(i+1);
			 int	temp=ret[i];
			 ret[i]=ret[j];
			 ret[j]=temp;
		 }
		 
		 
		 return ret;
	 }
	 
	/** 読み込み時間や FPS 測定の起点を現在時刻で記録する。 */
	 public static void markStart() {
		 startTime = System.currentTimeMillis();
	 }
	
	/** int値からバイト列を生成する。 */
	 public static byte[]  intToBytes(int val) {
		 return new byte[]{ 
				 (byte)((val >> 24) & 0xff), (byte)((val >> 16) & 0xff), 
				 (byte)((val >> 8) & 0xff),  (byte)(val & 0xff) 
				 };	 
	 }

	/** 文字列が半角文字だけで構成されているかを判定する。 */
	 public	static	boolean	isHalfWidth(String text) {
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				// Every char up to '~' counts, control characters included.
				if(c>'~') {
					//~ までは有効文字。¥ と ‾ も半角として扱う
					if(c=='¥')continue;
					if(c=='‾')continue;
					return false;
				}
			}
			return true;
	 }

    /** 指定ミリ秒だけスレッドを待機させる。 */
    public static void sleepMillis(int intervalMillis) {
        try {
        	Thread.sleep(intervalMillis);
        }
        catch(Exception e) {}
    }

    /** バイト列から符号付き 32bit 整数を読み出す。 */
    public static int readInt(byte[] source, int startIndex) {
        // Big-endian, so source bytes 00 00 01 02 give 258.
        int result  = ((source[startIndex+0] & 0xff) << 24)
                    | ((source[startIndex+1] & 0xff) << 16)
                    | ((source[startIndex+2] & 0xff) << 8)
                    | (source[startIndex+3] & 0xff);    
        return result;
    }

    /** バイト列から符号付き 64bit 整数を読み出す。 */
    public static long readLong(byte[] source, int startIndex) {
        long result = ((long)(source[startIndex + 0] & 0xFF) << 56)
                | ((long)(source[startIndex + 1] & 0xFF) << 48)
                | ((long)(source[startIndex + 2] & 0xFF) << 40)
                | ((long)(source[startIndex + 3] & 0xFF) << 32)
                | ((long)(source[startIndex + 4] & 0xFF) << 24)
                | ((long)(source[startIndex + 5] & 0xFF) << 16)
                | ((long)(source[startIndex + 6] & 0xFF) << 8)
                | ((long)(source[startIndex + 7] & 0xFF));

        return result;
    }

}
