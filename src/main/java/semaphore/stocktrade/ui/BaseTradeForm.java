/*
 * Builds the order form from the handler chosen by the tab and handler extras: account and option
 * spinners, plus amount, price and (for credit orders only) date fields. The stock comes from the
 * host app's stock and price, or, when the handler has a picker, from the row the picker page
 * leaves in TradeMain's selected stock data, which onActivityResult reads. The order button first
 * asks once for the account password through the secure keyboard, then calls the handler's
 * processOrder, which reads the form through its getters. While the form is resumed, SiseAgent is
 * subscribed to its stock, and each message redraws the price and hoga panel.
 */
package semaphore.stocktrade.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import semaphore.stocktrade.SecureActivity;
import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.core.OrderArgs;
import semaphore.stocktrade.core.OrderOption;
import semaphore.stocktrade.core.StockData;
import semaphore.stocktrade.core.TradeAccount;
import semaphore.stocktrade.core.TradeSession;
import semaphore.stocktrade.hankook.XOrderOption;
import semaphore.stocktrade.hankook.XSearchIntent;
import semaphore.stocktrade.sise.HogaInfoList;
import semaphore.stocktrade.sise.SiseAgent;
import semaphore.stocktrade.sise.SiseConnection;
import semaphore.stocktrade.tradecore.R;
import semaphore.stocktrade.util.Util;

/**
 * The order form of one handler of one tab (extras "tab" and "handler"). The order button runs the
 * handler's processOrder; a handler with a stock picker fills the stock from the picked row.
 */
public class BaseTradeForm extends SecureActivity implements View.OnClickListener
{
	public static final SimpleDateFormat dfDate = new SimpleDateFormat("yyyy/MM/dd");

	public EditText edtAmount;
	public EditText edtPrice;
	/** Credit orders only (the loan date); null on other forms. */
	public EditText edtDate;

	private int tab;
	private TradeHandler handler;
	private Spinner spnAccount, spnOption;
	private String stockCode, stockName;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tradeform);
		tab = getIntent().getIntExtra("tab", TradeMain.getTabIndex_매수());
		// The handler extra indexes the list returned for the tab; the default 0 picks the tab's
		// first handler.
		handler = TradeMain.getTradeHandlers(this, tab).get(getIntent().getIntExtra("handler", 0));
		setTitle(handler.toString());
		edtAmount = (EditText) findViewById(R.id.edtAmount);
		edtPrice = (EditText) findViewById(R.id.edtPrice);
		edtDate = (EditText) findViewById(R.id.edtDate);
		// Hiding the field and nulling edtDate lets onActivityResult and the handlers tell a
		// credit form by edtDate != null.
		if (!handler.getOrderType().isCredit()) {
			edtDate.setVisibility(View.GONE);
			edtDate = null;
		}
		spnAccount = (Spinner) findViewById(R.id.spnAccount);
		List<TradeAccount> accounts = TradeSession.getInstance().getAccounts();
		spnAccount.setAdapter(new ArrayAdapter<TradeAccount>(this, android.R.layout.simple_spinner_item
				, accounts == null ? new ArrayList<TradeAccount>() : accounts));
		spnOption = (Spinner) findViewById(R.id.spnOption);
		// The option spinner is hidden on the 정정 tab, and getOrderOption then returns null because
		// it checks the spinner's visibility.
		if (tab == TradeMain.getTabIndex_정정()) {
			spnOption.setVisibility(View.GONE);
		} else {
			spnOption.setAdapter(new ArrayAdapter<OrderOption>(this, android.R.layout.simple_spinner_item, XOrderOption.getOptionList()));
			spnOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> p, View v, int pos, long id) { updatePriceEnabled(); }
				public void onNothingSelected(AdapterView<?> p) {}
			});
		}
		// Called here as well, because on the 정정 tab no selection listener is set and nothing else
		// would run it.
		updatePriceEnabled();
		if (handler.getStockPicker() == null) {
			findViewById(R.id.btnSelectStock).setVisibility(View.GONE);
			stockCode = TradeMain.getHostStockCode();
			stockName = TradeMain.getHostStockName();
			edtPrice.setText(Util.guardNull(TradeMain.getHostPrice()));
		} else {
			// A row picked earlier for another page must not carry into this order.
			TradeMain.setSelectedStockData(null);
			findViewById(R.id.btnSelectStock).setOnClickListener(this);
		}
		findViewById(R.id.btnMax).setOnClickListener(this);
		findViewById(R.id.btnOrder).setOnClickListener(this);
		handler.initOrderPanel(this);
		showStock();
	}

	private void updatePriceEnabled()
	{
		OrderOption opt = getOrderOption();
		// The price is editable only if the order type allows it and the selected option, if any,
		// allows it too; with a null option (정정 tab) the order type decides alone.
		edtPrice.setEnabled(handler.getOrderType().isPriceEditable() && (opt == null || opt.isPriceEditable()));
	}

	private void showStock()
	{
		((TextView) findViewById(R.id.txtStock)).setText(stockCode == null ? "" : getStockInfo());
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.btnOrder) {
			TradeAccount acc = getSelectedAccount();
			// When the account already holds a password, the keyboard is skipped; otherwise
			// handleSecureDataInput stores the entry and continues with processOrder.
			if (acc != null && Util.isEmpty(acc.getPlainPassword()))
				TradeSession.getInstance().showSecureKeyboard(this, R.id.btnOrder, true, "계좌 비밀번호");
			else
				handler.processOrder(this);
		} else if (id == R.id.btnSelectStock) {
			// The account spinner position goes to the picker page, so SearchResultForm searches
			// with the same account index.
			handler.getStockPicker().putExtra("account", spnAccount.getSelectedItemPosition());
			handler.selectStockForOrder(this);
		} else if (id == R.id.btnMax) {
			maximizeOrderAmount();
		}
	}

	/** The account password asked before the first order on an account. */
	@Override
	public void handleSecureDataInput(int reqCode, String pwd, String enc)
	{
		getSelectedAccount().setPlainPassword(pwd);
		handler.processOrder(this);
	}

	/** A picked row carries its own orderable amount; otherwise the session's max-amount query is asked. */
	void maximizeOrderAmount()
	{
		// A non-null value from the picked row lets the handler fill the amount without a query.
		if (handler.getMaxOrderAmount$() != null) {
			handler.maximizeOrderAmount(this);
			return;
		}
		// Commas are removed before parsing, so "12,300" becomes "12300".
		int price = Util.tryParseInt0(edtPrice.getText().toString().replace(",", ""));
		final OrderArgs args = new OrderArgs(getSelectedAccount(), getOrderOption(), getStockCode(), getStockName(), 0, price, getExtData());
		// The query runs off the UI thread, and only the text update goes back through
		// runOnUiThread.
		new Thread() {
			public void run() {
				try {
					final long n = TradeSession.getInstance().queryMaxAmount(args, handler.getOrderType());
					runOnUiThread(new Runnable() {
						public void run() { edtAmount.setText(TradeMain.dfPrice.format(n)); }
					});
				} catch (Exception e) {
					TradeApp.showAlert("주문가능수량", String.valueOf(e.getMessage()));
				}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		StockData row = TradeMain.getSelectedStockData();
		// Any other request code (the form uses 34564), a cancelled picker, or no stored row goes
		// to the base class, and the form keeps its current stock.
		if (requestCode != 34564 || resultCode != RESULT_OK || row == null) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		stockCode = row.getStockNo();
		stockName = Util.tryTrim(row.getValue(XSearchIntent.STR_종목명));
		// A 정정 row supplies its order price and any other row its current price; a missing value
		// leaves the price field as it was.
		String price = row.getValue(tab == TradeMain.getTabIndex_정정() ? XSearchIntent.STR_주문단가 : "현재가");
		if (price != null)
			edtPrice.setText(price);
		handler.setOrderAmount(this);
		String date = handler.getCreditDate$();
		// The first eight characters are taken as year, month and day and joined with slashes to
		// match dfDate's pattern; shorter strings leave the field unchanged.
		if (edtDate != null && date != null && date.length() >= 8)
			edtDate.setText(date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6, 8));
		showStock();
	}

	public int getAlertTitleColor()
	{
		// ARGB title colours chosen by tab: red for 매수, blue for 매도, and green for any other tab.
		return tab == TradeMain.getTabIndex_매수() ? 0xFFFF4040 : tab == TradeMain.getTabIndex_매도() ? 0xFF4080FF : 0xFF40C040;
	}

	/** The credit loan date of the picked row, when the handler reads one. */
	public HashMap<String, String> getExtData()
	{
		HashMap<String, String> ext = new HashMap<String, String>();
		String date = handler.getCreditDate$();
		if (date != null)
			ext.put(XSearchIntent.STR_신용대출일, date);
		return ext;
	}

	public OrderOption getOrderOption()
	{
		return spnOption.getVisibility() == View.VISIBLE ? (OrderOption) spnOption.getSelectedItem() : null;
	}

	public TradeAccount getSelectedAccount()
	{
		return (TradeAccount) spnAccount.getSelectedItem();
	}

	/** No 대주 serial number is looked up on this form. */
	public int getSerialNumber()
	{
		return -1;
	}

	/** Price and hoga of the form's stock, as SiseAgent receives them. */
	final Handler siseHandler = new Handler(Looper.getMainLooper()) {
		// Any message redraws the whole panel from SiseAgent's latest values, so the message
		// content is not read.
		@Override
		public void handleMessage(Message msg) { showSise(); }
	};

	@Override
	protected void onResume()
	{
		super.onResume();
		SiseConnection.openDefault();
		// onActivityResult runs before onResume, so a stock just picked on the picker page is
		// subscribed here when the form comes back; with no stock, nothing is subscribed.
		if (stockCode != null)
			SiseAgent.getInstance().startSiseHogaReceive(stockCode, siseHandler, siseHandler);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		SiseAgent.getInstance().stopSiseHogaReceive();
	}

	void showSise()
	{
		StringBuilder sb = new StringBuilder("현재가 " + TradeMain.dfPrice.format(SiseAgent.getCurrentPrice()));
		HogaInfoList hoga = SiseAgent.getLastHogaPacket();
		// Only as many levels as both sides have are shown; with empty arrays, as after a reset,
		// only the current price line appears.
		for (int i = 0; i < hoga.sell.length && i < hoga.buy.length; i++)
			sb.append("\n매도 ").append(TradeMain.dfPrice.format(hoga.sell[i].getPrice())).append(" (").append(hoga.sell[i].getAmount())
				.append(")  매수 ").append(TradeMain.dfPrice.format(hoga.buy[i].getPrice())).append(" (").append(hoga.buy[i].getAmount()).append(")");
		((TextView) findViewById(R.id.txtSise)).setText(sb);
	}

	public String getStockCode()
	{
		return stockCode;
	}

	public String getStockName()
	{
		return stockName;
	}

	public String getStockInfo()
	{
		return Util.guardNull(stockName) + "(" + Util.guardNull(stockCode) + ")";
	}

	public int getTradeTabId()
	{
		return tab;
	}

	/** On the 정정 tab, true for a modify (the price can change), false for a cancel. */
	public boolean isOnlyModifyOrder()
	{
		return tab == TradeMain.getTabIndex_정정() && handler.getOrderType().isPriceEditable();
	}

	TradeHandler getHandler()
	{
		return handler;
	}
}
