/*
 * Carries an app error as a numeric code that indexes the shared message table, together with a
 * colon-joined trace of where it passed and the text of any wrapped throwable. The static version
 * and tag strings are process-wide and appear in every message, so loadVersion should run once
 * early with a Context. getMessage then joins the code, trace, cause, tags and version into one
 * tab-separated line.
 */
package app.engine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * アプリ内例外を表すクラス。
 * 例外コード、発生箇所（trace）、原因（cause）を保持する。
 */
public class AppException extends Exception {
	
	/** アプリ全体で共通して使う例外コードと、その説明文。 */
	public	static	final	String[]	messages=new String[] {
										"",
										"\u4e88\u671f\u305b\u306c\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f",					//1
										"\u30c7\u30fc\u30bf\u306e\u8aad\u307f\u8fbc\u307f\u306b\u5931\u6557\u3057\u307e\u3057\u305f",				//2
										"\u30c7\u30fc\u30bf\u306e\u4fdd\u5b58\u306b\u5931\u6557\u3057\u307e\u3057\u305f",				//3
										"\u30b5\u30a6\u30f3\u30c9\u306e\u8aad\u307f\u8fbc\u307f\u306b\u5931\u6557\u3057\u307e\u3057\u305f",			//4
										"BGM\u306e\u30ed\u30fc\u30c9\u306b\u5931\u6557\u3057\u307e\u3057\u305f",				//5
										"SE\u306e\u30ed\u30fc\u30c9\u306b\u5931\u6557\u3057\u307e\u3057\u305f",				//6
										"\u753b\u50cf\u306e\u8aad\u307f\u8fbc\u307f\u306b\u5931\u6557\u3057\u307e\u3057\u305f",				//7
										"\u901a\u4fe1\u306b\u5931\u6557\u3057\u307e\u3057\u305f",					//8
										"\u3054\u5229\u7528\u306e\u643a\u5e2f\u96fb\u8a71\u306f\u8ff7\u60d1\u884c\u70ba\u7b49\u306e\u7406\u7531\u3067\u30a2\u30af\u30bb\u30b9\u898f\u5236\u3055\u308c\u3066\u3044\u308b\u53ef\u80fd\u6027\u304c\u3042\u308a\u307e\u3059",				//9
										"\u30e9\u30f3\u30ad\u30f3\u30b0\u9001\u4fe1\u306b\u306f\u7aef\u672b\u8b58\u5225\u5b50\u304c\u5fc5\u8981\u3067\u3059",	//10
										"\u30ea\u30bd\u30fc\u30b9\u30c7\u30fc\u30bf\u306e\u8aad\u307f\u8fbc\u307f\u306b\u5931\u6557\u3057\u307e\u3057\u305f"		//11
										};
	/** 例外を識別するための接頭辞・接尾辞。 */
	public	static	String	tagPrefix="";
	public	static	String	tagSuffix="";
	/** アプリバージョン文字列。 */
	public	static  String	appVersion="";
	
	/** アプリ例外の例外コード。 */
	public	int		code;
	/** 例外が発生した箇所を追記するための文字列。 */
	public	String	trace="";
	/** 外部例外の原因を追記するための文字列。 */
	public	String	cause="";
	
	
	/** アプリ例外を初期化する。 */
	public	AppException(int code) {
		// getMessage uses code directly as an index into messages, so it must lie in 0..11.
		this.code=code;
	}


	public	static	void	loadVersion(Context context) {
		try {
			PackageManager	pm=context.getPackageManager();
			PackageInfo		pi=pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// For example, versionName "1.2" with versionCode 5 gives "1.2.5".
			appVersion= pi.versionName +"."+pi.versionCode;
		}catch(PackageManager.NameNotFoundException e){
			appVersion="x.x.x";
		}
	}

	
	
	/** 外部例外を、対応するアプリ例外として初期化する。 */
	public	AppException(Throwable t, int code) {
		this(code);
		// Only the throwable's toString text is kept; it is not passed to the superclass, so
		// getCause() stays unset.
		this.cause	=t.toString();
	}

	/** trace に整数の例外コードを追記する。 */
	public	void	addTraceCode(int code) {
		addTrace(String.valueOf(code));
	}
	
	/** trace にメッセージを追記する。 */
	public	void	addTrace(String trace) {
		// Each call adds a leading colon, so addTrace("load") then addTraceCode(3) on an empty
		// trace gives ":load:3".
		this.trace	= new StringBuffer(this.trace)
			.append(":").append(trace).toString();
	}
	
	/** 例外コード、trace、cause、接頭辞、接尾辞、バージョンを用いて、親のメソッドをオーバーライドする。*/
	@Override
	public	String	getMessage() {
		StringBuffer	sb	= new StringBuffer();
		// The layout is message(code):trace, tab, cause, tab, prefix.suffix, tab, version.
		sb.append(messages[code]).append("(").append(code).append(")").append(":");
		sb.append(trace).append("\t"); 
		sb.append(cause).append("\t"); 
		sb.append(tagPrefix).append(".").append(tagSuffix).append("\t"); 
		sb.append(appVersion);	
		return	sb.toString();
	}
}
