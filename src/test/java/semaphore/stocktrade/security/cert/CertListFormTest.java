/*
 * Opens CertListForm in select-only mode over two stored certificates and checks that tapping one
 * returns its index as the result code and closes the form.
 */
package semaphore.stocktrade.security.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import semaphore.stocktrade.hankook.R;
import standin.relay.MakeCert;

@RunWith(RobolectricTestRunner.class)
public class CertListFormTest
{
	@Test
	public void selectOnlyReturnsTheChosenIndex() throws Exception
	{
		Context ctx = RuntimeEnvironment.getApplication();
		MakeCert.make(new File(ctx.getFilesDir(), "NPKI/0"), "CN=first,O=Test,C=KR", "pw0");
		// NPKI/1 sorts after NPKI/0, so "second" is item 1 in the list.
		MakeCert.make(new File(ctx.getFilesDir(), "NPKI/1"), "CN=second,O=Test,C=KR", "pw1");
		CertListForm f = Robolectric.buildActivity(CertListForm.class,
				new Intent(ctx, CertListForm.class).putExtra("selectOnly", true)).setup().get();
		ListView lst = (ListView) f.findViewById(R.id.lstCerts);
		assertEquals(2, lst.getAdapter().getCount());
		assertTrue(lst.getAdapter().getItem(1).toString().contains("CN=second"));
		shadowOf(lst).performItemClick(1);
		// The result code is the tapped position, 1.
		assertEquals(1, shadowOf(f).getResultCode());
		assertTrue(f.isFinishing());
	}
}
