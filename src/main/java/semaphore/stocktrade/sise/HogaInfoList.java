package semaphore.stocktrade.sise;

import com.wise.net.PacketDecoder;

import java.io.IOException;

/**
 * A hoga (fid 61) reply: little-endian ints code, upper limit, lower limit, level count n, then n
 * (price, quantity) sell levels from the best up and n buy levels from the best down.
 */
public class HogaInfoList {
	public static class HogaInfo {
		private final int price, amount;

		public HogaInfo(int price, int amount) {
			this.price = price;
			this.amount = amount;
		}

		public int getPrice() {
			return price;
		}

		public int getAmount() {
			return amount;
		}
	}

	public int nCode;
	public HogaInfo sangHanGa, haHanGa;
	public HogaInfo[] sell = new HogaInfo[0], buy = new HogaInfo[0];

	public HogaInfoList() {
	}

	public HogaInfoList(PacketDecoder in) throws IOException {
		nCode = in.readInt_LE();
		sangHanGa = new HogaInfo(in.readInt_LE(), 0);
		haHanGa = new HogaInfo(in.readInt_LE(), 0);
		int n = in.readInt_LE();
		sell = new HogaInfo[n];
		buy = new HogaInfo[n];
		for (int i = 0; i < n; i++)
			sell[i] = new HogaInfo(in.readInt_LE(), in.readInt_LE());
		for (int i = 0; i < n; i++)
			buy[i] = new HogaInfo(in.readInt_LE(), in.readInt_LE());
	}

	/** Keeps the code and drops the levels and limits of the earlier stock. */
	public void setStockCodeOnlyResetData(int iStockCode) {
		nCode = iStockCode;
		sangHanGa = haHanGa = null;
		sell = new HogaInfo[0];
		buy = new HogaInfo[0];
	}
}
