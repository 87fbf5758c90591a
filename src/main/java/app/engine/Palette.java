package app.engine;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Save store: byte values under (block, key), block 0 the settings and records, block 1 the team
 * records. Each block is one file in the app's private storage. Every write saves its block at
 * once; the clear methods change memory only until commit.
 */
public class Palette {
	public static final int BLOCKS = 2;
	public Context context;
	/** Values by block << 16 | key. */
	public TreeMap<Integer, byte[]> values = new TreeMap<Integer, byte[]>();

	public Palette(Context context) {
		this.context = context;
	}

	public File blockFile(int block) {
		return new File(context.getFilesDir(), "palette" + block + ".dat");
	}

	/** Makes sure the private storage folder exists. */
	public void open() {
		context.getFilesDir().mkdirs();
	}

	/** Reads every block file; a block with no file starts empty. */
	public void load() {
		values.clear();
		for (int block = 0; block < BLOCKS; block++) {
			File file = blockFile(block);
			if (!file.exists())
				continue;
			try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
				for (int n = in.readInt(); n > 0; n--) {
					int key = in.readInt();
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					values.put(block << 16 | key, data);
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Writes one block's values to its file. */
	public void save(int block) {
		Map<Integer, byte[]> part = values.subMap(block << 16, (block + 1) << 16);
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(blockFile(block)))) {
			out.writeInt(part.size());
			for (Map.Entry<Integer, byte[]> e : part.entrySet()) {
				out.writeInt(e.getKey() & 0xffff);
				out.writeInt(e.getValue().length);
				out.write(e.getValue());
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void commit() {
		for (int block = 0; block < BLOCKS; block++)
			save(block);
	}

	/** A copy of the stored bytes, or null when the key holds nothing. */
	public byte[] readBlock(int block, int key) {
		byte[] data = values.get(block << 16 | key);
		return data == null ? null : data.clone();
	}

	public void writeBlock(int block, int key, byte[] data) {
		values.put(block << 16 | key, data.clone());
		save(block);
	}

	/** 0 when the key holds nothing. */
	public int getValue(int block, int key) {
		byte[] data = values.get(block << 16 | key);
		return data == null ? 0 : MiscUtils.readInt(data, 0);
	}

	public void setValue(int block, int key, int value) {
		writeBlock(block, key, MiscUtils.intToBytes(value));
	}

	public boolean isSet(int block, int key) {
		return getValue(block, key) != 0;
	}

	public void putBoolean(int block, int key, boolean value) {
		setValue(block, key, value ? 1 : 0);
	}

	/** "" when the key holds nothing. */
	public String readString(int block, int key) {
		byte[] data = values.get(block << 16 | key);
		return data == null ? "" : new String(data);
	}

	public void writeString(int block, int key, String value) {
		writeBlock(block, key, value.getBytes());
	}

	/** True when the version saved under block 0, key 0 is this one. */
	public boolean hasVersion(String version) {
		return readString(0, 0).trim().equals(version);
	}

	/** Drops every value of block 0; commit saves it. */
	public void clearScores() {
		values.subMap(0, 1 << 16).clear();
	}

	/** Drops every team record (block 1); commit saves it. */
	public void clearTeams() {
		values.subMap(1 << 16, 2 << 16).clear();
	}
}
