// Stand-in for the Wise network library's packet encoder: fixed-width text fields (MS949) and raw bytes into a growing buffer.
package com.wise.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public class PacketEncoder {
	public static final Charset CS = Charset.forName("MS949");
	private ByteArrayOutputStream buf = new ByteArrayOutputStream();

	public void reset() { buf.reset(); }
	public void write(int b) throws IOException { buf.write(b); }
	public void write(byte[] b) throws IOException { buf.write(b, 0, b.length); }
	public void fill(int b, int count) throws IOException { for (int i = 0; i < count; i++) buf.write(b); }

	/** The string's bytes as they are, no padding. */
	public void writeBytes(String s) throws IOException { write(s == null ? new byte[0] : s.getBytes(CS)); }

	/** The string left-aligned in a field of len bytes, cut or padded with fill. */
	public void writeBytes(String s, char fill, int len) throws IOException {
		byte[] b = s == null ? new byte[0] : s.getBytes(CS);
		int n = Math.min(b.length, len);
		buf.write(b, 0, n);
		fill(fill, len - n);
	}

	/** A number right-aligned in width bytes, padded with '0' (zeroFill) or ' '. */
	public void writeDigits(long v, int width, boolean zeroFill) throws IOException {
		String s = Long.toString(v);
		if (s.length() > width) throw new IOException("digits overflow: " + v + " in " + width);
		fill(zeroFill ? '0' : ' ', width - s.length());
		writeBytes(s);
	}

	/** Big-endian binary, as PacketDecoder.readInt reads it. */
	public void writeInt(int v) throws IOException { write(java.nio.ByteBuffer.allocate(4).putInt(v).array()); }
	public void writeLong(long v) throws IOException { write(java.nio.ByteBuffer.allocate(8).putLong(v).array()); }

	public byte[] getData() { return buf.toByteArray(); }
	public void close() throws IOException { buf.reset(); }
}
