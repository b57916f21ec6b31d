/*
 * Holds an electronic-signature response parsed with attributes and exposes its status flag, its
 * message and the public key trimmed to its stated length.
 */
package semaphore.stocktrade.hankook.protocol;

import java.io.IOException;

import semaphore.stocktrade.hankook.common.DataRow;
import semaphore.stocktrade.hankook.common.MyHelper;

public class TREletronicSignRes extends TRResBase {
	static boolean hasAttr = true;
	
	static String[] fields = {
		//output fields
		"USID|12|고객ID",
		"SIGN_LEN|4|서명값길이",
		"SIGN_DATA|3072|로그인서명",
		"PUB_KEY|270|공개키",
		"PKEY_LEN|4|공개키길이",
		"FLAG|1|FLAG",
		"MSG|128|MSG",
	};

	public static int getOutputSize() throws IOException {
		return DataRow.getFieldsSize(fields, hasAttr);
	}

	public static TREletronicSignRes parse(byte[] data) throws IOException {
		TREletronicSignRes tr = new TREletronicSignRes();
		tr.parseAttrEx(fields, data);
		return tr;
	}

	public String get_MSG() {
		return getString("MSG");

	}

	public String get_FLAG() {
		return getString("FLAG");

	}

	public boolean isOK() {
		// Success means FLAG is exactly "0".
		return (get_FLAG().equals("0")) ? true : false;
	}

	public byte[] get_PUB_KEY() throws IOException {
		// PUB_KEY is a 270-byte slot, and PKEY_LEN says how many leading bytes are the key; a
		// length of 256 returns the first 256 bytes.
		int len = getInt32("PKEY_LEN");
		return MyHelper.copyByte(getBytes("PUB_KEY"), 0, len);
	}
}
