/*
 * Asks a server for the latest release number and posts error messages to it over HTTP, keeping
 * results in static flags shared by all instances. checkForUpdate reads prefs key 1 as a sticky
 * "update found" flag and key 2 as a counter cycling from 0 to 4, and it contacts the server only
 * when the counter is 0. fetchLatestVersion and reportError both go through request, which sends a
 * form-encoded POST or a GET and returns the whole response body.
 */
package app.game2;

import app.engine.AppException;
import app.engine.FrameClock;
import app.engine.GameView;
import app.engine.HudOverlay;
import app.engine.Palette;
import app.game.Engine;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the server whether a newer release exists and reports errors to it.
 * 
 */
public class ReleaseChecker {
	
	public static boolean checkDone = false;
	public static boolean updateAvailable = false;
	public static int latestVersion = 0;
	public static String baseUrl;
	
	/**
	 * Sets the shared base URL and clears both shared flags for every instance.
	 */
	public ReleaseChecker(String baseUrl, boolean enabled) {
		this.baseUrl = baseUrl;
		this.checkDone = false;
		this.updateAvailable = false;
	}
	
	public int fetchLatestVersion() {

		
		// request always deletes the body's last character, so the POST carries one placeholder
		// field to keep the body non-empty.
		String[] dummyName = {"dummy"};
		String[] dummyValue = {""};
		
		byte[] response = null;
		
		try {
			response = request(baseUrl + "releaseChecker.php", 1, dummyName, dummyValue);
		} catch(Exception e) {
			// A failed request reads as version 0, which checkForUpdate treats as no update.
			response = "0".getBytes();
		}
		
		String strResponse = new String(response);
		int latestVersion;
		try {
			// Any reply that is not a plain integer also yields 0.
			latestVersion = Integer.parseInt(strResponse);
		} catch (Exception e) {
			latestVersion = 0;
		}
		
		System.gc();
		
		return latestVersion;
	}
	
	public void checkForUpdate(GameView config, HudOverlay hud, FrameClock clock, Palette prefs, 
			Engine engine) {

		if(prefs.getValue(0, 1) != 0) {
			checkDone = true;
			return;
		}
		
		int checkedCount = prefs.getValue(0, 2);

		if (checkedCount == 0) { // the server is only asked on every fifth call
			// Any non-zero reply counts as an update. It is stored in key 1 so later calls return
			// at once, and the counter is left unchanged.
			if(fetchLatestVersion()!= 0)
			{
				prefs.setValue(0, 1, 1);
				updateAvailable=true;
				checkDone = true;
				return;
			}			
		}

		// The counter runs 0, 1, 2, 3, 4, 0; a stored 4 becomes 0, so the next call queries the
		// server.
		prefs.setValue(0, 2, (checkedCount + 1) % 5);
	}

	public final byte[] request(String url, int type, String[] name, String[] value) throws AppException {
		HttpURLConnection http = null;
		InputStream in = null;
		ByteArrayOutputStream out = null;
		URL address;
		String method = "GET";
		// Type 1 selects a POST with a form body; any other value sends a plain GET with no body.
		if (type == 1)
			method = "POST"; // GET / POST

		try {
			try {
				address = new URL(url);
				http = (HttpURLConnection) address.openConnection();
				http.setRequestMethod(method);

				if (type == 1) {
					http.setDoOutput(true);
					http.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");

					OutputStream os = http.getOutputStream();

					StringBuffer body = new StringBuffer();

					for (int i = 0; i < name.length; i++) {
						body.append(name[i]);
						body.append("=");
						// Values are URL-encoded as UTF-8, while names are appended as given.
						body.append(URLEncoder.encode(value[i], "UTF-8"));
						body.append("&");
					}

					// Removes the trailing "&" left by the loop; an empty name array would make
					// this index -1 and throw.
					body.deleteCharAt(body.length() - 1);

					os.write(body.toString().getBytes());
					os.close();
				}

				http.connect();

				out = new ByteArrayOutputStream();
				in = http.getInputStream();
				int bytesRead = 0;

				byte[] buffer = new byte[1024];

				// Copies the body in 1 KB chunks until read returns -1 at the end of the stream.
				while ((bytesRead = in.read(buffer)) != -1) {
					out.write(buffer, 0, bytesRead);
				}

				return out.toByteArray();

			} catch (Exception e) {
				// Any failure, including an HTTP error status raised by getInputStream, is wrapped
				// in AppException code 8 with the URL added to its trace.
				AppException ex = new AppException(e, 8);
				ex.addTrace(url);				
				throw ex;
			}

		} finally {
			// Close errors are swallowed so they cannot replace the returned bytes or the thrown
			// AppException.
			try {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
				if (http != null)
					http.disconnect();
			} catch (Exception e) {
			}
		}
	}

	public boolean isCheckDone() {
		return checkDone;
	}
	
	public void reportError(AppException ae) {
		String[] names = {"url", "errmsg" };
		String[] values = { baseUrl , ae.getMessage() };
		
		// A failed report is dropped silently, so reportError never throws.
		try {
			request(baseUrl + "error.php", 1, names,
				values);
		} catch(AppException aae) {	}
		
		System.gc();
		
	}

}
