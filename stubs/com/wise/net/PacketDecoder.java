// Stand-in for the Wise network library's packet decoder: reads fixed-width MS949 text, raw bytes and binary ints from a stream, within a packet size.
package com.wise.net;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class PacketDecoder {
	private final DataInputStream in;
	private int remain = Integer.MAX_VALUE;

	public PacketDecoder(InputStream is) { in = new DataInputStream(is); }

	/** Bytes of the current packet still to be read; reads past it fail. */
	public void setPacketSize(int size) { remain = size; }
	public int maxAvailable() { return remain; }

	public byte[] readBytes(int n) throws IOException {
		if (n < 0 || n > remain) throw new IOException("read " + n + " past packet end (" + remain + " left)");
		byte[] b = new byte[n];
		in.readFully(b);
		if (remain != Integer.MAX_VALUE) remain -= n;
		return b;
	}
	public String readByteString(int n) throws IOException { return new String(readBytes(n), PacketEncoder.CS); }
	/** n bytes of UTF-8, cut at the first NUL. */
	public String readUtf8(int n) throws IOException {
		byte[] b = readBytes(n);
		int len = 0;
		while (len < n && b[len] != 0) len++;
		return new String(b, 0, len, StandardCharsets.UTF_8);
	}
	/** 4-byte big-endian int. */
	public int readInt() throws IOException {
		byte[] b = readBytes(4);
		return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff);
	}
	/** 4-byte little-endian int. */
	public int readInt_LE() throws IOException {
		byte[] b = readBytes(4);
		return (b[3] & 0xff) << 24 | (b[2] & 0xff) << 16 | (b[1] & 0xff) << 8 | (b[0] & 0xff);
	}
}
