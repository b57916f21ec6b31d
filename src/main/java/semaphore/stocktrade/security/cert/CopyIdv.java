/*
 * Copies a certificate and its private key onto this device in two background steps, reporting to
 * the user through one main-thread handler. On creation, import1Start asks the relay for a code,
 * and the handler shows it split into three groups. The button then runs import2Start, which
 * reuses the protocol object from the first step to fetch and save the certificate and key. Worker
 * threads write result codes and messages into shared fields before posting a message number, and
 * the handler reads those fields. The second step depends on the first, because its protocol
 * object is created there.
 */
package semaphore.stocktrade.security.cert;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lumensoft.icrp.KSICRProtocol;
import com.lumensoft.ks.KSCertificate;

import java.io.IOException;
import java.util.Hashtable;

import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.hankook.R;

public class CopyIdv extends Activity {
	
	
	/**
	 * Set by every run of the first step and read by the second; it stays null until the first
	 * step's constructor succeeds.
	 */
	KSICRProtocol icrp;
	KSCertificate userCert;//사용자 인증서 파일
	byte[] userCertByte;//사용자 인증서
	byte[] userKeyByte;//사용자 개인키
	EditText edittext_ip;
	EditText edittext_port;
	Button btnGetCNum;
	Button btnGetCert;
	TextView cnum;
	/**
	 * Filled from the first response; the handler's success branch slices it, so it must hold at
	 * least 12 characters.
	 */
	String userRandomNumber;
	static final String CODE_SUCC_R1 = "SC200";
	static final String CODE_SUCC_R2 = "SC201";
	/** 인증서없을경우  코드 **/
	static final String CODE_FAIL_NULL_CERT = "PT115";
	AlertDialog alertDialog;
	
	int position = 0;	
	/**
	 * The next four fields are written by worker threads and read by the handler for notices; they
	 * stay empty until a response arrives.
	 */
	String codeR1="";
	String messageR1="";
	String codeR2="";
	String messageR2="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.copyidv_page);
		
		cnum = (TextView) findViewById(R.id.cnum);
		
		btnGetCert = (Button) findViewById(R.id.btnGetCert);
		btnGetCert.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				import2Start();
			}
		});
	
		import1Start();
		// The handler has no branch for 9, nor for the 10 sent after a code is shown, so these
		// messages change nothing there.
		handler.sendMessage(handler.obtainMessage(9));
	}
	
	/**
	 * Created on the main thread, so every branch runs there. Workers post 1 for code shown, 2 for
	 * copied, 3, 4 and 5 for failures, 6 to request a new code, and 8 when the exporting device
	 * has no certificate ready.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1) {
				//인증번호 생성 성공
				
				String cnum_1 = userRandomNumber.substring(0, 4);
				// For example, "123456789012" is shown as "1234-5678-9012".
				String cnum_2 = userRandomNumber.substring(4,8);
				String cnum_3 = userRandomNumber.substring(8,12);
				cnum.setText(cnum_1 +"-"+cnum_2+"-"+cnum_3);
				handler.sendMessage(handler.obtainMessage(10));
			} else if(msg.what == 2) {
				//인증서 가져오기 성공
				TradeApp.showNotify(codeR2 + "  인증서가 복사되었습니다.");
				// The screen closes only after a successful save; on any failure it stays open so
				// the user can retry.
				finish();
			} else if(msg.what == 3) {
				//인증번호 생성 실패
				TradeApp.showNotify(codeR1 + " " + messageR1);
			} else if(msg.what == 4) {
				//인증서 가져오기 실패
				TradeApp.showNotify(codeR2 + " " + messageR2);
			} else if(msg.what == 5) {
				TradeApp.showNotify("인증서 저장에 문제가 생겼습니다.");
			} else if(msg.what == 6) {
				//인증번호 재요청
				import1Start();
			} else if(msg.what == 8) {
				TradeApp.showNotify(codeR2 + " 인증서 내보내기를 하는 기기의 인증서 내보내기 과정을 먼저 수행하세요."+ messageR2);
			}
		}
	};
	
	public void import1Start() {
		// Network calls run off the main thread; their results reach the user only through handler
		// messages.
		Thread thd = new Thread(new Runnable() {
			public void run() {
				Hashtable<String, Object> response = new Hashtable<String, Object>();
				try {
					icrp =new KSICRProtocol("203.0.113.1", 10500);
					
					response = icrp.import1();
					
					codeR1 = (String) response.get("CODE");
					messageR1 = (String) response.get("MESSAGE");
					userRandomNumber = (String) response.get("RANDOMNUMBER");
					// If the response has no CODE, calling equals on null throws, and the catch
					// below reports a failed first step.
					if(codeR1.equals(CODE_SUCC_R1)) {
						handler.sendMessage(handler.obtainMessage(1));
					} else if(codeR1.equals("PT118")){
						// Each PT118 reply makes the handler call import1Start again, which starts
						// another request on a new thread.
						handler.sendMessage(handler.obtainMessage(6));
					} else {
						handler.sendMessage(handler.obtainMessage(3));
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(3));
				}
			}
		});
		thd.start();
	}
	
	public void import2Start() {
		
		Thread thd = new Thread(new Runnable() {
			public void run() {
				Hashtable<String, Object> response = new Hashtable<String, Object>();
				// Without the first step's protocol object (not made yet, or its constructor
				// failed) this reports the first step as failed.
				if (icrp == null) {
					handler.sendMessage(handler.obtainMessage(3));
					return;
				}
				response = icrp.import2();

				codeR2 = (String) response.get("CODE");
				messageR2 = (String) response.get("MESSAGE");
				// CERT and KEY are read only when the success code is returned.
				if(codeR2.equals(CODE_SUCC_R2)) {
					userCertByte = (byte[]) response.get("CERT");
					userKeyByte = (byte[]) response.get("KEY");
					try {
						// The Activity is passed as the Android context for saving; a failed save
						// reports 5 instead of 2.
						icrp.saveCertAndKey(userCertByte, userKeyByte, CopyIdv.this); // 인증서,키파일 저장
						handler.sendMessage(handler.obtainMessage(2));
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(5));
					}
				} else if(codeR2.equals(CODE_FAIL_NULL_CERT)) {
					handler.sendMessage(handler.obtainMessage(8));
				} else {
					handler.sendMessage(handler.obtainMessage(4));
				}
			}
		});
		thd.start();
	}
}
