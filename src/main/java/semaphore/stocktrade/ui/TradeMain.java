/*
 * Runs the main trade screen of the module, and holds in static fields the stock the host app
 * passed in, so any screen can read it. setSelectedStock must run before this activity is created,
 * since onCreate shows the stock name and code from those fields. Each tab click calls showTab,
 * which rebuilds the order list from getTradeHandlers for that tab and records the tab. A click on
 * an order row starts BaseTradeForm with the tab and row position. A click on a search page
 * registers that page with TradeSession and then starts it.
 */
package semaphore.stocktrade.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import semaphore.stocktrade.core.SearchIntent;
import semaphore.stocktrade.core.StockData;
import semaphore.stocktrade.core.TradeSession;
import semaphore.stocktrade.hankook.XOrderType;
import semaphore.stocktrade.hankook.XSearchIntent;
import semaphore.stocktrade.tradecore.R;

/**
 * The main trade screen: the 매수, 매도 and 정정 tabs list the order kinds of XOrderType, and below
 * them the search pages of XSearchIntent.
 */
public class TradeMain extends Activity
{
	public static final int NO_PAGE = -1;
	/** Key of the order kind code that the search pages put into each row. */
	public static final String orderType = "orderType";
	/**
	 * Groups thousands with no decimals, so 1234567 prints as "1,234,567"; dfRate keeps two
	 * decimals, so 3.5 prints as "3.50".
	 */
	public static final DecimalFormat dfPrice = new DecimalFormat("#,##0");
	public static final DecimalFormat dfRate = new DecimalFormat("#,##0.00");

	/**
	 * These are static, so they outlive any one TradeMain and are shared by all of them; each is
	 * null when the launch intent lacked its extra.
	 */
	private static String stockCode, stockName, price;
	private static StockData selectedStockData;

	private int tab;
	private ListView lstHandlers;

	public static int getTabIndex_매수() { return 0; }
	public static int getTabIndex_매도() { return 1; }
	public static int getTabIndex_정정() { return 2; }

	public static String getCommaDigits(long v)
	{
		return dfPrice.format(v);
	}

	/** Takes the stock that the host app passes in its launch intent (int stockCode, companyName, int price). */
	public static void setSelectedStock(Intent it)
	{
		if (it == null)
			return;
		// Pads the numeric code to six digits, so 5930 becomes "005930".
		stockCode = it.hasExtra("stockCode") ? String.format("%06d", it.getIntExtra("stockCode", 0)) : null;
		stockName = it.getStringExtra("companyName");
		price = it.hasExtra("price") ? String.valueOf(it.getIntExtra("price", 0)) : null;
		// Clears the data of any earlier stock, so that getSelectedStockData never returns data
		// for a stock other than the new one.
		selectedStockData = null;
	}

	public static StockData getSelectedStockData()
	{
		return selectedStockData;
	}

	static void setSelectedStockData(StockData data)
	{
		selectedStockData = data;
	}

	static String getHostStockCode() { return stockCode; }
	static String getHostStockName() { return stockName; }
	static String getHostPrice() { return price; }

	/** The search pages are built first, because the handler lists read their static pages. */
	static ArrayList<TradeHandler> getTradeHandlers(Activity a, int tab)
	{
		XSearchIntent.getSearchItems(a.getApplication(), SearchResultForm.class, SearchResultForm.class);
		return XOrderType.getTradeHandlers(tab);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trademain);
		((TextView) findViewById(R.id.txtStock)).setText(stockName == null ? "" : stockName + " (" + stockCode + ")");
		lstHandlers = (ListView) findViewById(R.id.lstHandlers);
		// The order of this array matches the tab indexes 0, 1 and 2 that showTab receives.
		final int[] tabs = { R.id.tabMaesu, R.id.tabMaedo, R.id.tabJungjung };
		for (int i = 0; i < tabs.length; i++) {
			final int idx = i;
			findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { showTab(idx); }
			});
		}
		lstHandlers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
				Intent it = new Intent(TradeMain.this, BaseTradeForm.class);
				// The row position only has meaning together with the tab, because each tab's list
				// comes from getTradeHandlers for that tab.
				it.putExtra("tab", tab);
				it.putExtra("handler", pos);
				startActivity(it);
			}
		});
		final XSearchIntent[] pages = XSearchIntent.getSearchItems(getApplication(), SearchResultForm.class, SearchResultForm.class);
		ArrayList<String> names = new ArrayList<String>();
		for (XSearchIntent si : pages)
			names.add(si.getTableName());
		ListView lstPages = (ListView) findViewById(R.id.lstPages);
		lstPages.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		lstPages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
				SearchIntent si = pages[pos];
				// The same page object is reused on every click, so this extra is set again each
				// time before the page is registered and started.
				si.putExtra("fromOrderTab", false);
				TradeSession.getInstance().setCurrentSearchIntent(si);
				startActivity(si);
			}
		});
		// The screen opens on tab 0, so the first click on a handler row before any tab switch
		// refers to that tab's list.
		showTab(getTabIndex_매수());
	}

	void showTab(int idx)
	{
		// The tab is stored before the adapter changes, so a row click always sends the tab whose
		// list is on screen.
		tab = idx;
		lstHandlers.setAdapter(new ArrayAdapter<TradeHandler>(this, android.R.layout.simple_list_item_1, getTradeHandlers(this, idx)));
	}

	int getTab()
	{
		return tab;
	}
}
