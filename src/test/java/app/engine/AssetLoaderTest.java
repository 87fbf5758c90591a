/*
 * Checks AssetLoader on PNG bytes built in memory and on a numbered asset that does not exist.
 * png() lays out a full chunk stream, so injectChunk must step past IHDR and tEXt to reach PLTE.
 * The expected results are built by the same helper, so they carry CRCs computed the same way.
 */
package app.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetLoaderTest {

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		CRC32 crc = new CRC32();
		// The CRC covers the type and the data but not the length, as PNG defines it.
		crc.update(type.getBytes());
		crc.update(data);
		// ByteBuffer writes big-endian by default, which is the byte order PNG uses for the length
		// and the CRC.
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(type.getBytes());
		out.writeBytes(data);
		// The cast keeps the low 32 bits of the CRC value.
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	private static byte[] png(byte[] palette) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[13]);
		chunk(out, "tEXt", "a note".getBytes());
		chunk(out, "PLTE", palette);
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	@Test
	public void injectChunkSwapsThePaletteAndItsCrc() {
		byte[] source = png(new byte[] { 1, 2, 3, 4, 5, 6 });
		byte[] copy = source.clone();
		// a short payload is padded with zeros
		assertArrayEquals(png(new byte[] { 9, 8, 7, 0, 0, 0 }), AssetLoader.injectChunk(source, new byte[] { 9, 8, 7 }));
		// a long payload is cut to the chunk's size
		byte[] swapped = AssetLoader.injectChunk(source, new byte[] { 6, 5, 4, 3, 2, 1, 0, 0 });
		assertArrayEquals(png(new byte[] { 6, 5, 4, 3, 2, 1 }), swapped);
		assertEquals(source.length, swapped.length);
		// injectChunk must leave its input alone: the source still equals the clone taken before
		// either call.
		assertArrayEquals(copy, source);
	}

	@Test
	public void aMissingAssetFailsWithCode11AndItsName() {
		try {
			AssetLoader.readNumberedAsset(RuntimeEnvironment.getApplication(), "NONE", 3);
			// fail() throws AssertionError, which is an Error, so the catch below does not swallow
			// it.
			fail();
		} catch (Exception e) {
			// Any other exception type makes this cast throw, which also fails the test.
			AppException thrown = (AppException) e;
			assertEquals(11, thrown.code);
			// The trace is a colon, then the asset name, then the number: ":" + "NONE" + "3".
			assertEquals(":NONE3", thrown.trace);
		}
	}
}
