package semaphore.stocktrade.core;

import android.app.Application;
import android.content.Intent;

import com.wise.net.PacketDecoder;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.HashMap;

/** An Intent that opens a search result page: its TR, table name, headers and row layout. */
public class SearchIntent extends Intent {
	/** One fixed-width column of a result row; kind says how its bytes are read (see readColumns). */
	public static class ColumnInfo {
		public final String name;
		public final int size;
		public final int kind;
		public final boolean signed;

		public ColumnInfo(String name, int size) { this(name, size, 0, false); }
		public ColumnInfo(String name, int size, int kind) { this(name, size, kind, false); }
		public ColumnInfo(String name, int size, int kind, boolean signed) {
			this.name = name;
			this.size = size;
			this.kind = kind;
			this.signed = signed;
		}
	}

	/** The inputs shown above a page (kind of entries, date range, one stock). */
	public static class TopInputOption {
		private boolean enabled;
		private String[] types;
		private int typeIndex;
		private String startDate, endDate;
		private boolean jongmokChoice;
		private String jongmokCode;

		public void setEnable(boolean e) { enabled = e; }
		public void setDisplayType(String[] items, int index) { types = items; typeIndex = index; }
		public String getType() { return types == null || typeIndex < 0 || typeIndex >= types.length ? null : types[typeIndex]; }
		public void setDisplayDate(String start, String end, int unused) { startDate = start; endDate = end; }
		public String getStartDate() { return startDate; }
		public String getEndDate() { return endDate; }
		public void setDisplayJongmok() { jongmokChoice = false; jongmokCode = null; }
		public boolean isUseJongmokChoice() { return jongmokChoice; }
		public String getJongmokCode() { return jongmokCode; }
	}

	public final TopInputOption topInputOption = new TopInputOption();
	private final String tableName;
	private final String trCode;
	private final String[] headers;
	private final ColumnInfo[] columns;
	private final int nameIndex;
	private final boolean isNameShared;
	private boolean addFavlistMenu;
	private String favAmountField, favPriceField;

	public SearchIntent(String name, String trcode, Application app, Class<?> cls, String[] headers, ColumnInfo[] infos) {
		this(name, trcode, app, cls, headers, infos, -1, false);
	}
	public SearchIntent(String name, String trcode, Application app, Class<?> cls, String[] headers, ColumnInfo[] infos, int nameIndex) {
		this(name, trcode, app, cls, headers, infos, nameIndex, false);
	}
	public SearchIntent(String name, String trcode, Application app, Class<?> cls, String[] headers, ColumnInfo[] infos, int nameIndex, boolean isNameShared) {
		super(app, cls);
		this.tableName = name;
		this.trCode = trcode;
		this.headers = headers;
		this.columns = infos;
		this.nameIndex = nameIndex;
		this.isNameShared = isNameShared;
	}

	public String getTableName() { return tableName; }
	public String getTrCode() { return trCode; }
	public String[] getHeaders() { return headers; }

	/** Rows of this page offer "add to favourites" with the given quantity and price columns. */
	public void setAddFavlistMenu(boolean on, String amountField, String priceField) {
		addFavlistMenu = on;
		favAmountField = amountField;
		favPriceField = priceField;
	}

	/**
	 * Reads one row in layout order. Kinds: 0 text (trimmed), 4 date text (YYYYMMDD -> YYYY/MM/DD),
	 * 1 digit text, 18 digit text with decimals (both normalised, e.g. "  0012" -> "12"), 7/8 big-endian
	 * int32/int64, 11 big-endian double; binary fields fill the column size. Unsigned int32 columns
	 * read as unsigned.
	 */
	public HashMap<String, String> readColumns(PacketDecoder d) throws IOException {
		HashMap<String, String> row = new HashMap<String, String>();
		for (ColumnInfo c : columns) {
			String v;
			switch (c.kind) {
			case 7: case 8: case 11: {
				ByteBuffer b = ByteBuffer.wrap(d.readBytes(c.size));
				if (c.kind == 7) {
					int i = b.getInt();
					v = String.valueOf(c.signed ? i : i & 0xffffffffL);
				} else if (c.kind == 8) {
					v = String.valueOf(b.getLong());
				} else {
					v = String.valueOf(b.getDouble());
				}
				break;
			}
			case 1: case 18: {
				v = d.readByteString(c.size).trim();
				if (v.length() > 0) {
					try {
						v = new BigDecimal(v.replace(",", "")).stripTrailingZeros().toPlainString();
					} catch (NumberFormatException e) {
						throw new IOException("column " + c.name + " is not a number: " + v);
					}
				}
				break;
			}
			case 4:
				v = d.readByteString(c.size).trim();
				if (v.length() == 8)
					v = v.substring(0, 4) + "/" + v.substring(4, 6) + "/" + v.substring(6);
				break;
			default:
				v = d.readByteString(c.size).trim();
			}
			row.put(c.name, v);
		}
		return row;
	}
}
