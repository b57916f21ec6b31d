/*
 * Logs byte arrays as a hex dump under one log tag, controlled by a static switch. The labelled
 * printHex logs its description and then hands off to the plain one. Each logged row shows up to
 * 16 bytes as uppercase hex pairs, then padding, then a text column where control characters
 * become dots.
 */
package semaphore.stocktrade.security.cert;

import android.util.Log;

public class KSDebug {
	/**
	 * Public and mutable; when it is false, both printHex methods log nothing.
	 */
	public static boolean shouldLogging = true;
	public static String LOGKEY = "lumen";
	
	public static void printHex(String description, byte [] data) {
		if(shouldLogging) {
			Log.v(LOGKEY, description);
			printHex(data);
		}
	}
	
	public static void printHex(byte [] data) {
		if(shouldLogging) {
			int dataLength = data.length;
			int blockLength = 16;
			// Counts full 16-byte rows, and the loop runs one extra time for the remainder: with
			// 20 bytes this is 1, so rows start at offsets 0 and 16, and the second row ends at
			// 20.
			int length = dataLength/blockLength;
			
			Log.v(LOGKEY, data.length+"bytes");
			Log.v(LOGKEY, "> 00 01 02 03 04 05 06 07 08 09 10 11 12 13 14 15    0123456789abcdef");
			Log.v(LOGKEY, "> ===============================================    ================");

			for (int count = 0; count <= length; count++) {
				StringBuffer sb = new StringBuffer(83);
				int offset = count * blockLength;
				int end = offset + Math.min(blockLength, dataLength - offset);

				int blankCount = 0;
				for (int n = offset; n < end; n++) {
					// The mask drops sign bits from negative bytes: (byte)0xAB >> 4 is -6, and &
					// 0x0f gives 10, which becomes 'a' and then 'A'.
					sb.append(Character.toUpperCase(forDigit((data[n] >> 4) & 0x0f, 16)));
					sb.append(Character.toUpperCase(forDigit(data[n] & 0x0f, 16)));
					sb.append(' ');

					blankCount++;
				}

				// pad blanks
				for (int m = blankCount; m <= blockLength; m++) {
					sb.append("   ");
				}

				for (int n = offset; n < end; n++) {
					if (isISOControl((char) data[n])) {
						sb.append('.');
					} else {
						sb.append((char) data[n]);
					}
				}

				Log.v(LOGKEY, "> " + sb.toString());
			}
		}
	}
	
	/**
	 * Returns the digit character for a value below the radix, or '\0' when the value is out of
	 * range or the radix is outside 2 to 36.
	 */
	public static char forDigit(int diget, int radix) {
		char [] digits = {
		        '0', '1', '2', '3', '4', '5',
		        '6', '7', '8', '9', 'a', 'b',
		        'c', 'd', 'e', 'f', 'g', 'h',
		        'i', 'j', 'k', 'l', 'm', 'n',
		        'o', 'p', 'q', 'r', 's', 't',
		        'u', 'v', 'w', 'x', 'y', 'z'
		};
		
	    if ((diget >= radix) || (diget < 0) ||
	        (radix < 2) || (radix > 36)) {
	        return '\0';
	    }
	    return digits[diget];

	}

	public static boolean isISOControl(char ch) {
		// True for 0x00–0x1F and 0x7F–0x9F. Negative bytes cast to char sign-extend to values
		// above 0x9F, so they are printed as they are.
		return (ch <= 0x9F && (ch <= 0x1F || ch >= 0x7F));
	}
}
