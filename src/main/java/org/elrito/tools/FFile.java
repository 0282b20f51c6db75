package org.elrito.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * File operations helper class
 */
public class FFile {
	/**
	 * Read one line of text.
	 * 
	 * @param dis
	 *            stream where the text is
	 * @return a String containing the read line, empty if nothing could be read
	 */
	public static String readLine(DataInputStream dis) {
		// readChar reads two bytes per character, matching writeChars in writeScrambledText. At
		// most 128 characters are read. The '\r' or '\n' is consumed and left out, and at end of
		// stream whatever was read is returned, possibly empty.
		int c;
		int lineLength = 128;
		String theLine = null;
		StringBuffer line = new StringBuffer(lineLength);

		while (lineLength > 0) {
			try {
				c = dis.readChar();
			}
			catch (IOException e) {
				EOFException eofe = new EOFException();
				// End of stream is the normal way to stop, so only other I/O errors are printed.
				if (!e.getClass().equals(eofe.getClass())) {
					System.out.println("Tools:readLineC() exception");
					System.out.println("\t" + e.getMessage());
				}
				break;
			}

			switch (c) {
				case'\r':
				case'\n':
					lineLength = 0; // to break loop
					break;
				default:
					line.append((char) c);
					break;
			}
			lineLength--;
		} // while
		theLine = new String(line);
		return theLine;
	}

	/**
	 * Modified invertable read line.
	 * 
	 * @param inputStream
	 *            the text stream to read
	 * @param key
	 *            the scrambling key
	 * 
	 * @return a String containing the unscrambled line
	 */
	public static String readScrambledText(DataInputStream inputStream,
			int key) {
		String theLine = readLine(inputStream);

		if (key < 0) {
			key = -key;
		}

		if (key == 0) {
			return theLine;
		}

		int keyMaxBits = 31;
		// This finds the highest set bit of key; key 5 (binary 101) gives keyMaxBits 2.
		for (int mask = 1 << keyMaxBits; (key & mask) == 0; mask = 1 << keyMaxBits) {
			keyMaxBits--;
		}

		// The shift starts at key and halves per character, restarting after keyMaxBits
		// characters. Key 5 gives shifts 5, 2, 5, 2...
		int keyWorker = key;

		int j = keyMaxBits;
		int nb = theLine.length();
		char[] characters = new char[nb];

		theLine.getChars(0, nb, characters, 0);

		for (int i = 0; i < nb; i++) {
			// This undoes (c - 32 + shift) % 223 + 32. With key 5, 'F' (70) becomes 70 - 32 - 5 +
			// 32 = 65, 'A'.
			int shift = keyWorker % 223;
			int c = characters[i];
			c -= 32;
			int diff = c - shift;
			if (diff < 0) {
				// wrap around the 223 printable characters
				c += 223 - shift;
			}
			else {
				c = diff;
			}
			c += 32;
			characters[i] = (char) c;

			j--;

			if (j == 0) {
				keyWorker = key;
				j = keyMaxBits;
			}
			else {
				keyWorker >>= 1;
			}

		}

		String result = new String(characters);

		return result;
	} // readScrambledText

	/**
	 * Writes one line of text to the specified stream
	 * 
	 * @param dos
	 *            the stream to write to
	 * @param str
	 *            the string to write
	 * @param key
	 *            the scrambling key
	 * @return true if writing was successful
	 */
	public static boolean writeScrambledText(DataOutputStream dos,
			String str, int key) {
				String strBlock=null;

		if (key < 0) {
			key = -key;
		}

		// Key 0 writes plain text, which matches the reader returning the line unchanged. The sign
		// of the key is ignored on both sides.
		if (key == 0) {
			strBlock = str;
		} else { 
		int keyMaxBits = 31;
		for (int mask = 1 << keyMaxBits; (key & mask) == 0; mask = 1 << keyMaxBits) {
			keyMaxBits--;
		}

		int keyWorker = key;

		int j = keyMaxBits;
		int nb = str.length();
		char[] characters = new char[nb];

		str.getChars(0, nb, characters, 0);

		for (int i = 0; i < nb; i++) {
			int c = characters[i];
			c -= 32;
			// Only characters 32..254 map back exactly; 'A' (65) with shift 5 becomes (33 + 5) %
			// 223 + 32 = 70.
			c += keyWorker;
			c = c % 223;
			c += 32;
			characters[i] = (char) c;

			j--;

			if (j == 0) {
				keyWorker = key;
				j = keyMaxBits;
			}
			else {
				keyWorker >>= 1;
			}

		}

		strBlock = new String(characters);
		}

		try {
			dos.writeChars(strBlock);
			// The '\r' ends the line for readLine.
			dos.writeChar('\r');
		}
		catch (IOException exc) {
			System.out.println("writeScrambledText() error.");
			System.out.println(exc.getMessage());
			return false;
		}

		return true;
	} // writeScrambledText

}
