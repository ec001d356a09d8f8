/*
 * Inflates zlib data in 1 KB steps until the stream ends.
 */
package com.zenmemex.net;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * zlib 解压
 */
public class ZLibUtil {

	public static byte[] decompress(byte[] data) throws DataFormatException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
		byte[] buf = new byte[1024];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				// If the inflater produces nothing and wants more input, the data ended before the
				// stream did; throwing stops an endless loop.
				if (n == 0 && inflater.needsInput()) {
					throw new DataFormatException("truncated zlib stream");
				}
				out.write(buf, 0, n);
			}
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}
}
