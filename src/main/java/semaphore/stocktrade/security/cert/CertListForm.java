/*
 * Lists the user certificates held by KSCertificateLoader, one three-line row each (subject DN,
 * issuer, serial number in hex), and shows the empty-list notice when there are none. When the
 * loader throws, an alert shows its message and any rows added so far stay listed. Only with the
 * selectOnly extra does a click end the activity. Rows are added in the loader's order, so the
 * clicked position equals the certificate's index in that list.
 */
package semaphore.stocktrade.security.cert;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lumensoft.ks.KSCertificate;
import com.lumensoft.ks.KSCertificateLoader;
import com.lumensoft.ks.KSException;

import java.util.ArrayList;
import java.util.Vector;

import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.hankook.R;

/**
 * Lists the stored certificates. With the "selectOnly" extra a click returns the certificate's
 * index in KSCertificateLoader's list as the result code, which LoginForm reads.
 */
public class CertListForm extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.certlist);
		ArrayList<String> items = new ArrayList<String>();
		try {
			Vector certs = KSCertificateLoader.getUserCertificateList(this);
			for (Object o : certs) {
				KSCertificate c = (KSCertificate) o;
				items.add(c.getSubjectDn() + "\n발급자: " + c.getIssuerName() + "\n일련번호: " + c.getSerialNumberHex());
			}
		} catch (KSException e) {
			TradeApp.showAlert("인증서", String.valueOf(e.getMessage()));
		}
		findViewById(R.id.txtCertEmpty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
		ListView lst = (ListView) findViewById(R.id.lstCerts);
		lst.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
		if (getIntent().getBooleanExtra("selectOnly", false)) {
			lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
					// A click on the third row gives result code 2, the index of the third
					// certificate in the loader's list.
					setResult(pos);
					finish();
				}
			});
		}
	}
}
