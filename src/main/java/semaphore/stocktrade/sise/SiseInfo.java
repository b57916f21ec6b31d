package semaphore.stocktrade.sise;

import com.wise.net.PacketDecoder;

import java.io.IOException;

/**
 * A sise (fid 51) reply: little-endian ints code, current price, previous close, volume and listed
 * share count.
 */
public class SiseInfo {
	public int nCode;
	public int nowValue;
	public int prevClose;
	public int volume;
	public int capitalstock;

	public SiseInfo() {
	}

	public SiseInfo(PacketDecoder in) throws IOException {
		nCode = in.readInt_LE();
		nowValue = in.readInt_LE();
		prevClose = in.readInt_LE();
		volume = in.readInt_LE();
		capitalstock = in.readInt_LE();
	}

	/** Keeps the code and clears the figures of the earlier stock. */
	public void setStockCodeOnlyResetData(int iStockCode) {
		nCode = iStockCode;
		nowValue = prevClose = volume = capitalstock = 0;
	}
}
