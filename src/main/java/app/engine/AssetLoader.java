/*
 * Reads asset files into byte arrays or bitmaps and turns any failure into an AppException that is
 * thrown unchecked. The decoded-bitmap path reads the raw PNG bytes, replaces the contents of the
 * PLTE chunk with a palette supplied by the caller and fixes that chunk's CRC before decoding.
 * This lets a single image asset be drawn with different palettes. The CRC table is built on first
 * use and kept in a shared static field.
 */
package app.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * アセットからバイト列や画像を読み出すローダ。
 */
public	abstract	class	AssetLoader {

	/** アセット内容の PNG PLTE チャンクに payload を書き込み、CRC を計算し直す。 */
	public static byte[]  injectChunk(byte[] buff, byte[]  payload) {
		// Works on a copy, so the caller's buffer is left unchanged.
		byte[]  data = new byte[buff.length];
		System.arraycopy(buff, 0, data, 0, buff.length);
		
		// 33 skips the 8-byte PNG signature and the fixed 25-byte IHDR chunk (4 length, 4 type, 13
		// data, 4 CRC), landing on the length field of the next chunk.
		int idx = 33;
		int size;
		int dataStart;
		while (true) {
		    size = ((data[idx+0] & 0xff) << 24)
		             | ((data[idx+1] & 0xff) << 16)
		             | ((data[idx+2] & 0xff) << 8)
		             | (data[idx+3] & 0xff);

		    int tag = ((data[idx+4] & 0xff) << 24)
		            | ((data[idx+5] & 0xff) << 16)
		            | ((data[idx+6] & 0xff) << 8)
		            | (data[idx+7] & 0xff);

		    dataStart = idx + 8;
		    // 0x504C5445 is the ASCII chunk type PLTE.
		    if (tag == 0x504C5445) {
		        break;
		    }
		    // 長さ・種別(8 バイト)、データ、CRC(4 バイト)を読み飛ばす
		    idx = dataStart + size + 4;
		}

		// A shorter payload is zero-padded to the chunk length, so 6 bytes written into a 12-byte
		// PLTE leave the last 6 bytes zero. A longer payload is cut to the chunk length, so the
		// chunk size never changes.
		if(size>payload.length) {
			byte[] padded=new byte[size];
			System.arraycopy(payload, 0, padded, 0, payload.length);
			payload=padded;
		}
		
		int dataLen = (size<payload.length) ? size : payload.length;
		System.arraycopy(payload, 0, data, dataStart, dataLen);
		
		// Builds the standard reflected CRC-32 table with polynomial 0xEDB88320, as PNG uses.
		if(crcTable==null) {
			crcTable = new int[256];
	        for (int n = 0; n < 256; n++) {
	            int c = n;
	            for (int k = 0; k < 8; k++) {
	                if ((c & 1) != 0) {
	                    c = 0xEDB88320 ^ (c >>> 1);
	                } else {
	                    c = c >>> 1;
	                }
	            }
	            crcTable[n] = c;
	        }
		}

	    // A PNG chunk CRC covers the 4-byte type field plus the data, so it starts 4 bytes before
	    // dataStart.
	    int crcStart = dataStart - 4; 
	    int crcEnd   = dataStart + dataLen;

	    int crc = 0xFFFFFFFF;
	    for (int i = crcStart; i < crcEnd; i++) {
	        int b = data[i] & 0xFF;
	        crc = crcTable[(crc ^ b) & 0xFF] ^ (crc >>> 8);
	    }
	    crc ^= 0xFFFFFFFF;

	    // dataLen equals size here, so the new CRC overwrites the old one directly after the chunk
	    // data.
	    int crcPos = dataStart + dataLen;
	    data[crcPos+0] = (byte)((crc >>> 24) & 0xFF);
	    data[crcPos+1] = (byte)((crc >>> 16) & 0xFF);
	    data[crcPos+2] = (byte)((crc >>> 8) & 0xFF);
	    data[crcPos+3] = (byte)(crc & 0xFF);

		return data;
	}

	
	
	/** このクラスで使う共有 CRC 計算テーブル。 */
	public	static	int[]	crcTable=null;

	/** 指定したアセットの中身をバイト配列として読み出す。 */
	public static byte[] readAsset(Context context, String assetName) {
		byte[]                  ret     = null;
		InputStream             in      = null;
		ByteArrayOutputStream   baos    = null;
		try {
			in = context.getResources().getAssets().open(assetName);
			baos = new ByteArrayOutputStream();
			byte[] buff = new byte[256];
			while (true) {
				int len = in.read(buff);
				if (len == -1) {
					break;
				}
				baos.write(buff, 0, len);
			}
			ret = baos.toByteArray();
		} catch (Exception e) {
			// sneakyThrow lets the checked AppException leave without a throws clause. The throw
			// keyword only satisfies flow analysis, since sneakyThrow never returns.
			AppException error=new AppException(e,11);error.addTrace(assetName);throw sneakyThrow(error);
		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			// Runs whether or not reading succeeded, and close errors are ignored.
			System.gc();
		}
		return  ret;
	}

	/** 末尾に連番を付けたアセット名から単一ビットマップを読み出す。 */
	public static Bitmap loadBitmap(Context context, String name, int index) {
		Bitmap ret = null;
		InputStream in = null;
		String assetName = name + index;
		try {
			in = context.getResources().getAssets().open(assetName);
			ret = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			AppException error=new AppException(e,11);error.addTrace(assetName);throw sneakyThrow(error);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			System.gc();
		}
		return ret;
	}

	/** 連番アセット名の画像データを読み出し、PLTE チャンクを差し替えてビットマップを生成する。 */
	public static Bitmap loadDecodedBitmap(Context context, String name, int index, byte[] palette) {
		Bitmap  bmp     = null;
		String	assetName    = name + index;
		try {
			byte[] buff = readAsset(context, assetName);
			buff = injectChunk(buff, palette);
			bmp = BitmapFactory.decodeByteArray(buff, 0, buff.length);
		} catch (Exception e) {
			// Failures from readAsset (code 11) are caught here too and rewrapped as code 7, with
			// the inner exception's text as cause and the index as trace.
			AppException error=new AppException(e,7);error.addTraceCode(index);throw sneakyThrow(error);
		}
		return  bmp;
	}


	/** 連番付きアセット名の生バイト列を読み出す。 */
	public static byte[] readNumberedAsset(Context context, String name, int index){
		return readAsset(context, name + index);
	}

	/** 検査例外を throws 宣言なしで送出する。 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site and the cast is erased, so the
		// original checked throwable is thrown unchanged.
		throw (T) thrown;
	}
	
}
