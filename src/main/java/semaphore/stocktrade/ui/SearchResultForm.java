/*
 * Takes the session's current SearchIntent and shows a header line built from its headers. The
 * search runs on a background thread for the account at the index given by the account extra, or
 * with no account when there is no account list or the index is out of range. Results come back to
 * show on the UI thread, which filters them and adds each kept row to rows and its text to the
 * adapter in step, so a list position indexes rows. A failed search shows an alert titled with the
 * table name.
 */
package semaphore.stocktrade.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.core.SearchIntent;
import semaphore.stocktrade.core.StockData;
import semaphore.stocktrade.core.TradeAccount;
import semaphore.stocktrade.core.TradeSession;
import semaphore.stocktrade.hankook.XSearchIntent;
import semaphore.stocktrade.tradecore.R;
import semaphore.stocktrade.util.Util;

/**
 * Lists the rows of the session's current search page under the page's headers. Opened from an
 * order form ("fromOrderTab"), a click hands the row back as the selected stock.
 */
public class SearchResultForm extends Activity
{
	private final ArrayList<StockData> rows = new ArrayList<StockData>();
	private ArrayAdapter<String> adapter;
	private String[] headers;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchresult);
		final SearchIntent si = (SearchIntent) TradeSession.getInstance().getCurrentSearchIntent();
		setTitle(si.getTableName());
		headers = si.getHeaders();
		StringBuilder sb = new StringBuilder(XSearchIntent.STR_종목명);
		for (String h : headers)
			sb.append(" | ").append(label(h));
		((TextView) findViewById(R.id.txtHeaders)).setText(sb);
		ListView lst = (ListView) findViewById(R.id.lstRows);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		lst.setAdapter(adapter);
		lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
				// The row is stored on every click; only when the list was opened from an order
				// form does the activity also finish with RESULT_OK, which BaseTradeForm's
				// onActivityResult reads.
				TradeMain.setSelectedStockData(rows.get(pos));
				if (getIntent().getBooleanExtra("fromOrderTab", false)) {
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		final String field = getIntent().getStringExtra("extraFilterFieldName");
		final String filter = getIntent().getStringExtra("extraFilterString");
		List<TradeAccount> accounts = TradeSession.getInstance().getAccounts();
		int idx = getIntent().getIntExtra("account", 0);
		// An index past the end of the list, or a missing list, gives a null account rather than
		// an exception.
		final TradeAccount acc = accounts == null || accounts.size() <= idx ? null : accounts.get(idx);
		new Thread() {
			public void run() {
				try {
					final List<StockData> found = TradeSession.getInstance().search(si, acc);
					runOnUiThread(new Runnable() {
						public void run() { show(found, field, filter); }
					});
				} catch (Exception e) {
					TradeApp.showAlert(si.getTableName(), String.valueOf(e.getMessage()));
				}
			}
		}.start();
	}

	/** Header keys like "01|예수금총액" carry an ordering prefix that is not shown. */
	private static String label(String h)
	{
		// Without a '|', indexOf gives -1, so the whole key is shown.
		return h.substring(h.indexOf('|') + 1);
	}

	void show(List<StockData> found, String field, String filter)
	{
		for (StockData d : found) {
			// With both extras set, a row is kept only when its value for that field equals the
			// filter exactly; a null value never matches.
			if (field != null && filter != null && !filter.equals(d.getValue(field)))
				continue;
			rows.add(d);
			StringBuilder sb = new StringBuilder(Util.guardNull(Util.tryTrim(d.getValue(XSearchIntent.STR_종목명))));
			for (String h : headers)
				sb.append("\n").append(label(h)).append(": ").append(Util.guardNull(d.getValue(h)));
			adapter.add(sb.toString());
		}
	}
}
