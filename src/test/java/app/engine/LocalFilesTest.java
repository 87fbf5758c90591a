/*
 * Checks LocalFiles against the app's private storage. A file is absent until it is written, write
 * replaces its contents, and saveWithMode with MODE_APPEND adds to them.
 */
package app.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {

	@Test
	public void writeReplacesAndAppendModeAdds() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Robolectric gives each test a fresh application data directory, so the file starts out
		// absent.
		assertFalse(LocalFiles.exists(context, "championnum.dat"));
		LocalFiles.write(context, new byte[] { 1, 2, 3 }, "championnum.dat");
		LocalFiles.write(context, new byte[] { 4, 5 }, "championnum.dat");
		assertTrue(LocalFiles.exists(context, "championnum.dat"));
		// The second write replaced the three bytes instead of adding to them.
		assertArrayEquals(new byte[] { 4, 5 }, LocalFiles.read(context, "championnum.dat"));

		LocalFiles.saveWithMode(context, Context.MODE_APPEND, new byte[] { 6 }, "championnum.dat");
		assertArrayEquals(new byte[] { 4, 5, 6 }, LocalFiles.read(context, "championnum.dat"));
	}
}
