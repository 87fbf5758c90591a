package app.engine;

import android.content.Context;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Whole-file reads and writes of the app's private files.
 */
public class LocalFiles {

	public static boolean exists(Context context, String name) {
		return context.getFileStreamPath(name).exists();
	}

	public static byte[] read(Context context, String name) throws IOException {
		try (DataInputStream in = new DataInputStream(context.openFileInput(name))) {
			byte[] data = new byte[(int) context.getFileStreamPath(name).length()];
			in.readFully(data);
			return data;
		}
	}

	public static void write(Context context, byte[] data, String name) throws IOException {
		saveWithMode(context, Context.MODE_PRIVATE, data, name);
	}

	/** mode is an openFileOutput mode: MODE_PRIVATE (0) replaces the file, MODE_APPEND adds to it. */
	public static void saveWithMode(Context context, int mode, byte[] data, String name) throws IOException {
		try (FileOutputStream out = context.openFileOutput(name, mode)) {
			out.write(data);
		}
	}
}
