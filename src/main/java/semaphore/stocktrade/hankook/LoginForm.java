/*
 * Collects a user ID, trading password, certificate password and certificate, then hands them to
 * the shared TradeSession for login on a background task. onCreate checks the launch intent, root
 * status and certificate-library setup, wires the widgets, may go straight to TradeMain when a
 * session already exists, and ends by calling initTradeApp, whose result puts the window title
 * into tvVersionName. Every login start is gated on that title containing a fixed marker text;
 * until it does, startLogin re-polls through handler message 111. Passwords reach XPassport
 * through handleSecureDataInput, either typed on the secure keyboard or restored from preferences
 * or saved state, and a restore sets loginRestored so login starts by itself once the notice check
 * finishes.
 */
package semaphore.stocktrade.hankook;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lumensoft.ks.KSCertificate;
import com.lumensoft.ks.KSCertificateLoader;
import com.lumensoft.ks.KSCertificateManager;
import com.lumensoft.ks.KSException;
import com.lumensoft.kslog.KSLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;

import semaphore.stocklib.Etc;
import semaphore.stocktrade.Globals;
import semaphore.stocktrade.SecureActivity;
import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.core.TradeSession;
import semaphore.stocktrade.security.cert.CertListForm;
import semaphore.stocktrade.security.cert.CopyIdv;
import semaphore.stocktrade.ui.Preferences;
import semaphore.stocktrade.ui.TradeMain;
import semaphore.stocktrade.util.BaseTask;
import semaphore.stocktrade.util.Util;
import semaphore.stocktrade.util.ZCrypto;
import semaphore.stocktrade.util.mlog;

public class LoginForm extends SecureActivity implements View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * Request code for CertListForm in select-only mode; onActivityResult reads the chosen
	 * certificate's index from the result code.
	 */
	private static final int SELECT_CERT = 100;
	/**
	 * Same selection, but onActivityResult then opens the secure keyboard for the certificate
	 * password instead of only rechecking the button.
	 */
	private static final int SELECT_CERT_and_EDIT_PASSWORD = 101;
	
	private TextView edtId;
	private TextView pwdTrade;
	private TextView pwdCert;
	private Button btnLogin;
	TextView tvVersionName, tvSetting;
	private TradeSession session;
	String versionName;
	/**
	 * Loaded in onCreate and reloaded in onActivityResult; both restore paths fall back to its
	 * sole element when no serial was stored.
	 */
	private Vector userCerts;
	/**
	 * Holds the ID, both password pairs and the chosen certificate; tryEnableLogin treats a null
	 * certificate as incomplete input.
	 */
	private XPassport passport;
	EditText edtLoginPwd;
	
	Activity hostActivity, mActivity;
	
	ZCrypto crypto;
	int count = 0;
	
	/**
	 * Set only by restoreLoginState when every field could be filled; startLogin and
	 * doFinishedTestCheck clear it, so a restore triggers at most one automatic login.
	 */
	private boolean loginRestored = false;
	
	/**
	 * Also handed to the reflected method in initTradeApp, so messages can arrive here from
	 * outside this class: 412 ends the process, 411 starts a restored login, 111 polls for
	 * readiness, 535 shows a toast before exiting, 414 reapplies the selected stock.
	 */
	Handler handler = new Handler() { 
		@Override
		public void handleMessage(Message msg) {
	        switch (msg.what) {
	        case 412: // test check finished
				mlog.h("received MSG_FINISHED_TESTCHECK");
				doFinishedTestCheck((String)msg.obj);
	        	break;
	        case 411: // new notice check finished
				Log.d("lcw", "received MSG_FINISHED_NEWNOTICECHECK");
				if (loginRestored)
				{
					Log.d("lcw", "MSG_FINISHED_NEWNOTICECHECK : startLogin...");
					startLogin("Handler():MSG_FINISHED_NEWNOTICECHECK");
				}
				break;
	        case 111: // wait until the server info has been received
	        	{
	        		// Readiness test shared with onClick and startLogin: tvVersionName only gets
	        		// this text once initTradeApp succeeds and sets the title.
	        		if ( Util.isEmpty( tvVersionName.getText().toString() ) == false && tvVersionName.getText().toString().contains("한국투자증권") )
	        		{
	        			// Drops any other queued 111 polls so that readiness starts login only
	        			// once.
	        			handler.removeMessages(111);
	        					        			
	        			if ( loginRestored )
	        			{
		            		startLogin("MSG_AUTO_LOGIN");
	        			}
	        		}
	        		else
	        		{
	            		mlog.h("startLogin not yet.."+(count++));
	            		// Re-queues itself every 10 ms until the title arrives; count only feeds
	            		// this log line.
	            		handler.sendEmptyMessageDelayed(111, 10L);
	        		}
	        		break;
	        	}
	        case 535: { // invalid device: show the message, then finish
	    		Toast.makeText(hostActivity, msg.obj.toString(), Toast.LENGTH_LONG).show();
				// Gives the toast a second on screen before message 412 ends the process through
				// doFinishedTestCheck.
				handler.sendEmptyMessageDelayed(412, 1000L);
				break;
	        	}
	        case 414: // selected stock changed
	        	doSetSelectedStock();
	        	break;
	        }
		}
	};
	
	/**
	 * Confirm-dialog listener that opens the certificate import screen through addCert.
	 */
	private TradeApp.ConfirmListener certRegisterListener = new TradeApp.ConfirmListener() {
		@Override
		public synchronized void onClick(DialogInterface dialog, int which) {
			addCert();
		}
	};
	
	
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
		this.crypto = TradeApp.cr;
		
        mActivity = this; hostActivity = this;
        
        // The certificate library is set up here, before any KSCertificateLoader call further
        // down.
        checkNewSecurityLibrary();
        
        //save this instance.
        XApp.loginFormContext = this;

        String macAddress = Util.getMACAddress(null, true);
        String macAddress_mq = macAddress;
        // With no MAC available, two distinct 12-digit defaults are used, one for each XApp field.
        if ( Util.isEmpty( macAddress ) )
        {
        	macAddress = "000000000000";
        	macAddress_mq = "020000000000"; //default
        }
        
        // %-12s left-justifies and pads with spaces to at least 12 characters, e.g. "a1b2c3"
        // becomes "A1B2C3      "; longer values are not cut.
        XApp.macAddress = String.format("%-12s", macAddress.toUpperCase() );
        XApp.macAddress_myMq = String.format("%-12s", macAddress_mq.toUpperCase() );
        
        mlog.h("XApp.macAddress="+XApp.macAddress);
        mlog.h("XApp.macAddress_myMq="+XApp.macAddress_myMq);
        
        // For a test user the launch intent is filled with the extras a calling app would normally
        // pass, so the rest of onCreate runs as if launched normally.
        if ( XApp.testUserID != null )
        {
            Intent intent = getIntent();
            intent.putExtra("fireLogout", false);
            intent.putExtra("userId", XApp.INU_UID);
            intent.putExtra("tabIndex", 0);
            intent.putExtra("stockCode", 5930); //samsung
            intent.putExtra("companyName", "삼성전자");
            intent.putExtra("currentFavoritePage", 1);

            //test컬러
            intent.putExtra("colorUp", -44976);
            intent.putExtra("colorDown", -9408257);
            
			if ( XApp.isStageServerMode )
				intent.putExtra("serverAddr", "203.0.113.10"); //stage server
			else
	            intent.putExtra("serverAddr", "203.0.113.10"); //real server
            intent.putExtra("serverPort", 8001);

            intent.putExtra("price", 0);

            intent.putExtra("isDeveloper", true);
            intent.putExtra("isStageServerMode", XApp.isStageServerMode);
        }
                
        String key1 = "";
        // The extra's name comes from crypto; when the intent lacks it, message 535 is posted and
        // the activity finishes.
        String val = getIntent().getStringExtra( crypto.decrypt( key1 ) );
        if ( Util.isEmpty( val ) )
        {
        	Message msg = new Message();
        	msg.what = 535;
    		msg.obj = crypto.decrypt( key1 );

    		// The message is still delivered after finish(), because it is already queued on the
    		// handler.
    		handler.sendMessage(msg);
    		finish();
            return;
        }
        
    	tvVersionName = (TextView) findViewById(R.id.tvVersionName);
    	tvVersionName.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
        		return false;
			}
        });
        
    	ImageView imgTitle = (ImageView) findViewById(R.id.imgTitle);
        imgTitle.setImageResource(R.drawable.ci);
        
        Class c = null; Method method = null;
        
	    Class[] argTypes1 = new Class[]{Activity.class, String.class, Handler.class, String.class};
	    Class[] argTypes2 = new Class[]{Activity.class, String.class, Handler.class};
	    
	// The method found with argTypes1 is not invoked here; the argTypes2 method is invoked with
	// this activity and the handler, and its return value becomes versionName. Any failure is
	// swallowed and leaves versionName null.
	try {
		c = Class.forName(crypto.decrypt(""));
		method = c.getMethod( crypto.decrypt(""), argTypes1);
        Object ret =  c.getMethod( crypto.decrypt(""), argTypes2)
				.invoke( c, LoginForm.this, "hankook", handler);        
        versionName = String.valueOf(ret);
	} catch (Exception e) {
	}
        
    	Log.d("lcw", "Hankook Trade version="+versionName);
    	
        
        String id = getIntent().getStringExtra("userId");
        Globals.setPackageID("semaphore.stocktrade.hankook");
        Globals.disableNumkeyset();	// 키패드 비활성화.

		
		// An existing TradeSession is reused, otherwise an XSession is created; the later casts to
		// XSession depend on this.
		session = TradeSession.getInstance();
		if(session == null)
			session = new XSession();
		session.setDeviceID(this);
		
		XSession.appVersion = Etc.getVersionCode(this);
		((XSession)session).jktDeviceID = id;
		passport = new XPassport();
		
		TelephonyManager tm = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		// A logout request first sets the stored user ID in the passport, so doLogout acts for
		// that user.
		if (getIntent().getBooleanExtra("fireLogout", false)) {
			String uid = TradeApp.getSharedPreferences().getString("userId", "");
			passport.setUserId(uid, tm);
			session.doLogout(false);
		}
		
		((XSession)session).init(tm);
		
		// The server mode is taken from the intent only when it is not already on and no test user
		// is set.
		if ( XApp.isStageServerMode == false && XApp.testUserID == null )
		{
		    // 개발서버 접속 모드
			XApp.isStageServerMode = getIntent().getBooleanExtra("isStageServerMode", false);
			
			Log.d("lcw", "set isStageServerMode="+XApp.isStageServerMode);
		}
		
		boolean isDeveloper = getIntent().getBooleanExtra("isDeveloper", false);
		
    	// Checked before the userId test, so a rooted device never reaches the login screen.
    	if(checkRooted()) {
    		showToast(Etc.rootedWaringMessage);
    		finish();
    		return;
    	}
    	
		// With no userId the form was not opened by the partner app; a notice is shown and the
		// activity closes.
		if(id == null) {
			
			TradeApp.showNotify("증권통 한국투자증권 거래 모듈(v"+versionName+") 입니다.\n증권통에서만 연동됩니다.\n증권통을 먼저 설치 하신 후 주문 기능을 이용하시기 바랍니다.");
			finish();
			return;
		}

		TradeMain.setSelectedStock(getIntent());

		// If a login has already completed and the unique ID is synced, TradeMain opens directly,
		// the reflected method is invoked without a handler, and this form closes.
		if (XApp.isLoginFormRequired == false)
		{
			//login이 완결되며 unique필드가 싱크되어 있다면
			if ( session.isLogedin() && Util.isEmpty( XPacket.clientUniqID ) == false && XApp.finishedStockClient == false )
			{
				Intent it = new Intent();
				it.setClass(this, TradeMain.class);
				startActivity(it);
		        
		        try {
					c = Class.forName(crypto.decrypt(""));
					method = c.getMethod( crypto.decrypt(""), argTypes2);
					method.invoke( c, hostActivity, "hankook", null );
				} catch (Exception e) {
				}
				
				finish();
				return;
			}
		}
		
		// No certificates only produces a warning; a loader exception closes the form.
		try { 
			userCerts = KSCertificateLoader.getUserCertificateList(this);
			if(userCerts.size() == 0) {
				showToast("등록된 공인인증서가 없습니다.\n인증서를 가져오기를 해 주십시오.");
			}
		} catch(Exception e) {
			showToast("");
			finish();
			return;
		}
        
		pwdTrade = (TextView) findViewById(R.id.pwdTrade);
		pwdCert = (TextView) findViewById(R.id.pwdCert);
		
		//login guide layout reset...
        ( (LinearLayout)findViewById(R.id.llGuide) ).setVisibility(View.VISIBLE);

        TextView tvGuide = (TextView) findViewById(R.id.tvGuide);
        tvGuide.setVisibility(View.VISIBLE);
        tvGuide.setText("수수료 안내");
        
        TextView tvGuide1 = (TextView) findViewById(R.id.tvGuide1);
        tvGuide1.setVisibility(View.VISIBLE);
        tvGuide1.setText("");

        TextView tvGuide2 = (TextView) findViewById(R.id.tvGuide2);
        tvGuide2.setVisibility(View.VISIBLE);
        tvGuide2.setText("");
        //end of login guide layout...
        
        tvSetting = (TextView) findViewById(R.id.tvSetting);
        tvSetting.setOnClickListener(this);
        edtId = (TextView) findViewById(R.id.edtUserId);
		edtId.setOnEditorActionListener(this);
		
		pwdTrade.setOnClickListener(this);
		pwdCert.setOnClickListener(this);
		
		// The test user's fields are prefilled, and the certificate is picked by exact subject-DN
		// match.
		if ( XApp.testUserID != null )
		{
			edtId.setText(XApp.testUserID); //test
			pwdTrade.setText(XApp.testUserPass); //test trade password
			pwdCert.setText(XApp.testUserPass); //test certi password
			
            passport.setUserPassword(XApp.testUserPass, XApp.testUserPass);            
            Vector certs = null;
            try {
    			certs = KSCertificateLoader.getUserCertificateList(this);
    		} catch (KSException e1) {
    			e1.printStackTrace();
    			return ;
    		}

    		for(int i = 0; i < certs.size(); i++) {
    			KSCertificate cert = (KSCertificate)certs.get(i);
    			if ( cert.getSubjectDn().equals( XApp.testUserDN ) )
    			{
    				passport.setUserCert( cert );
    				break;
    			}
    		}
            
            //test certi password
            passport.setCertPassword(XApp.testCertPass, XApp.testCertPass);
		}
		
        findViewById(R.id.btnAddCert).setOnClickListener(this);
		findViewById(R.id.btnAddCert).setOnClickListener(this);
		findViewById(R.id.btnCertList).setOnClickListener(this);
		findViewById(R.id.btnSelectCert).setOnClickListener(this);
		
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		
		// Reset before the restore attempt below, which sets it only if every field can be filled.
		loginRestored = false;
		
		// This compares against TradeApp.callerPackageName as currently set; initTradeApp updates
		// it later and may restore again.
		if ( Util.isEmpty( "semaphore.stocktrademanager" ) == false
			 && TradeApp.callerPackageName.equals( "semaphore.stocktrademanager" ) )
		{
			Log.d("lcw", "[LoginForm] called nameStockTradeManager. do restore!");
			restoreLoginState();
		}
		
		// Save-ID defaults to checked when the preference has never been written.
		SharedPreferences prefs = TradeApp.getSharedPreferences();
		((CheckBox)findViewById(R.id.chkSaveId)).setChecked(prefs.getBoolean("saveUserId", true));
		
		// Both flags are cleared only after the skip-to-TradeMain test above has read them.
		XApp.isLoginFormRequired = false;
		XApp.finishedStockClient = false;
		
		//start init
		initTradeApp();
	}
    
	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		tryEnableLogin();
		
		SharedPreferences prefs = TradeApp.getSharedPreferences();
		if(edtId.getText().length() == 0)
			edtId.setText(prefs.getString("userId", ""));
		
		// A non-positive TradeApp.swi ends the process at once through doFinishedTestCheck.
		if ( TradeApp.swi <= 0 )
		{
			doFinishedTestCheck("<한국투자증권> " + getString(R.string.ew));
		}
		
		if ( loginRestored && TradeApp.isFinishedNoticeCheck() )
		{
			startLogin("onStart()");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Null check needed because onCreate can return before tvSetting is assigned.
		if(tvSetting != null)
			tvSetting.requestFocus();
	}
	
	/**
	 * Reads each stored encrypted password pair, decrypts it with the passport and feeds it
	 * through handleSecureDataInput as if typed. An empty trade password ends the restore early,
	 * leaving loginRestored false.
	 */
	private void restoreLoginState() {
		SharedPreferences prefs = TradeApp.getSharedPreferences();
		String uid = prefs.getString("userId", "");
		edtId.setText(uid);
		
		if(passport != null) {
			String enc = prefs.getString("userPassword", "");
			String enc2 = prefs.getString("userPasswordEnc", "");
			String pwd = passport.decrypt(enc);
			String pwdEnc = passport.decrypt(enc2);
			if(Util.isEmpty(pwd))
				return;
			// handleSecureDataInput rejects an encrypted value that is null or longer than 256
			// characters, so a bad stored value leaves the trade password unset.
			handleSecureDataInput(Util.getSmallRequestCode(R.id.pwdTrade), pwd, pwdEnc);
			
			enc = prefs.getString("certPassword", "");
			enc2 = prefs.getString("certPasswordEnc", "");
			pwd = passport.decrypt(enc);
			pwdEnc = passport.decrypt(enc2);
			handleSecureDataInput(Util.getSmallRequestCode(R.id.pwdCert), pwd, pwdEnc);
			CheckBox chk = ((CheckBox)findViewById(R.id.chkSaveId));
			chk.setChecked(prefs.getBoolean("saveUserId", true));
			
			// The certificate is matched by its hex serial number; with no serial stored, it is
			// chosen only when exactly one certificate exists.
			String serNum = prefs.getString("certSerial", "");
			KSCertificate selCert = null;
			if(!serNum.equals("")) {
				Vector v = null;
				try {
					v = KSCertificateLoader.getUserCertificateList(this);
				} catch (KSException e) {
					e.printStackTrace();
					return ;
				}
				if(v != null) {
					for(int i=0; i<v.size(); i++) {
						KSCertificate c = (KSCertificate) v.get(i);
						if(c.getSerialNumberHex().equals(serNum)) {
							selCert = c;
							break;
						}
					}
				}
			} else {
				if(userCerts.size() == 1)
					selCert = (KSCertificate) userCerts.elementAt(0);
			}
			if(selCert != null)
				passport.setUserCert(selCert);
			
			// loginRestored becomes true only if the ID, both passwords and the certificate are
			// all present.
			if(tryEnableLogin())
				loginRestored = true;
		}
	}

	@Override
	public void onClick(View v) {
   	   	switch(v.getId()) {
   	   	case R.id.btnAddCert:
   	   		addCert();
   	   		break;
   	   	case R.id.btnCertList:
   	   		Intent intent = new Intent(getApplication(), CertListForm.class);
   	   		startActivity(intent);
   	   		break;
   	   	case R.id.tvSetting:
			openOptionsMenu();
			break;
   	   	// Login needs the readiness text and all three fields non-empty. If the notice check is
   	   	// still pending, the reflected method is invoked without a handler and no login starts on
   	   	// this press.
   	   	case R.id.btnLogin:
   	   		if ( Util.isEmpty( tvVersionName.getText().toString() ) == false && tvVersionName.getText().toString().contains("한국투자증권") )
   	   		{
   	   			if( Util.isEmpty(edtId.getText().toString()) || Util.isEmpty(pwdTrade.getText().toString()) || Util.isEmpty(pwdCert.getText().toString()) ) {
   	   				TradeApp.showNotify( "입력값을 확인해주세요" );
   	   				return;
   	   			}
   	   		
   	   			if ( TradeApp.isFinishedNoticeCheck() )
   	   				startLogin("btnLogin");
   	   			else
   	   			{
   	   		        Class c = null; Method method = null;
   	   	            
   	   			    Class[] argTypes2 = new Class[]{Activity.class, String.class, Handler.class};
   	   			    
   	   			try {
   	   				c = Class.forName(crypto.decrypt(""));
   	   				method = c.getMethod( crypto.decrypt(""), argTypes2);
   	   				method.invoke( c, hostActivity, "hankook", null );
   	   			} catch (Exception e) {
   	
   	   			}   	   			
   	   			}
   	   		}
   	   		else
   	   		{
   	   			TradeApp.showNotify("거래서버정보를 수신중입니다. 잠시만 기다려주세요.");
   	   		}
			break;
		case R.id.btnSelectCert:
			selectCert(SELECT_CERT);
			break;
		case R.id.pwdTrade:
			edtId.clearFocus();
			TradeSession.getInstance().showSecureKeyboard(this, R.id.pwdTrade, false, "");
			break;
		case R.id.pwdCert:
			edtId.clearFocus();
			// A picker appears when no certificate is chosen or when several exist; with one
			// chosen certificate and no others, the password keyboard opens directly.
			if(passport.getUserCert() == null || userCerts.size() > 1)
				selectCert(SELECT_CERT_and_EDIT_PASSWORD);
			else {
				editCertPassword();
			}
			break;
   	   	}
	}
	
	/**
	 * The caller string only goes to the log. When the title is not ready, the 111 poll is queued;
	 * that poll starts login only if loginRestored is still true.
	 */
	private void startLogin(String caller)
	{
		if ( Util.isEmpty( tvVersionName.getText().toString() ) == false && tvVersionName.getText().toString().contains("한국투자증권") )
		{
			Log.d("lcw", this.getClass().getSimpleName()+" : startLogin(), caller="+caller);
			
			// Cleared first, so a later 411 or onStart cannot start a second login.
			loginRestored = false;
			
			TelephonyManager tm = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
			passport.setUserId(edtId.getText().toString().trim(), tm);
			
			boolean save = ((CheckBox)findViewById(R.id.chkSaveId)).isChecked();
			SharedPreferences prefs = TradeApp.getSharedPreferences();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("saveUserId", save);
			// With save unchecked an empty ID is written, so onStart will not prefill it next
			// time.
			if(save) {
				editor.putString("userId", passport.getUserId());
			} else {
				editor.putString("userId", "");
			}
			// commit() writes synchronously, so the ID is stored before the background login
			// starts.
			editor.commit();
			
			tryAutoLogin();
		}
		else
		{
			mlog.e("startLogin not yet..");
			handler.sendEmptyMessageDelayed(111, 10L);
		} 
	}
	
	private void addCert() {
		Intent it = new Intent(getApplication(), CopyIdv.class);
		startActivity(it);
	}

	private void selectCert(int reqCode) {
		Intent it = new Intent(getApplication(), CertListForm.class);
		it.putExtra("selectOnly", true);
		startActivityForResult(it, reqCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == 999) {
			finish();
			return;
		}
		Vector certs = null;
		try {
			certs = KSCertificateLoader.getUserCertificateList(this);
			userCerts = certs;
		} catch (KSException e1) {
			e1.printStackTrace();
			return;
		}
		if(requestCode == SELECT_CERT || requestCode == SELECT_CERT_and_EDIT_PASSWORD) {
			if(certs != null && certs.size() > 0) {
				KSCertificate cert = (KSCertificate) userCerts.elementAt(resultCode);
				passport.setUserCert(cert);
			}
			if(requestCode == SELECT_CERT_and_EDIT_PASSWORD)
				editCertPassword();
			else
				tryEnableLogin();
		} else
			super.onActivityResult(requestCode, resultCode, data);
		
		// Runs for every request, including the settings screen started with request code 0.
		tryEnableLogin();
	}

	
	private void editCertPassword() {
		TradeSession.getInstance().showSecureKeyboard(this, R.id.pwdCert, false, "공인인증서 비밀번호 입력");
	}
	
	private boolean isEmpty(TextView view) {
		CharSequence t = view.getText();
		return t == null || t.length() == 0;
	}
	
	/**
	 * Returns whether the button ended up enabled; restoreLoginState uses the result to decide
	 * whether to set loginRestored.
	 */
	private boolean tryEnableLogin() {
		boolean b = isEmpty(edtId) || isEmpty(pwdTrade) || isEmpty(pwdCert)
			|| passport.getUserCert() == null;
		
		// always enabled for the test user
		if ( XApp.testUserID != null )
			b = false;
		
		btnLogin.setEnabled(!b);
		return !b;
	}
	
	@Override
	public void handleSecureDataInput(int reqCode, String pwd, String enc) {
		if(reqCode == Util.getSmallRequestCode(R.id.pwdTrade)) {
			if(enc != null && enc.length() <= 256) {
				passport.setUserPassword(pwd, enc);
				pwdTrade.setText(pwd);
			} else {
				TradeApp.showNotify("암호 입력에 실패했습니다. 다시 입력해 주십시오:"+(enc==null ? "-1":enc.length()));
				return;
			}
		} else if(reqCode == Util.getSmallRequestCode(R.id.pwdCert)) {
			passport.setCertPassword(pwd, enc);
			pwdCert.setText(pwd);
		}
		tryEnableLogin();
	}
	
	/** 비밀번호 입력시 keydown */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch(actionId) {
		case EditorInfo.IME_ACTION_NEXT:
			TradeSession.getInstance().showSecureKeyboard(this, v.getNextFocusDownId(), false, "비밀번호 입력");
			return true;
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inf = getMenuInflater();
		inf.inflate(R.menu.loginmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Settings falls through to return true at the end; reconnect ends the whole process.
		switch (item.getItemId()) {
		case R.id.settings:
			Intent intent = new Intent(this, Preferences.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.reconnect:
			System.runFinalization();
			System.exit(0);
			return true;
		case R.id.sendLog:
			TradeApp.sendLogFile(this.getClass().getName());
			return true;
		default:
			return false;
		}
		return true;
	}
	
	void checkNewSecurityLibrary()
	{
        // 링그리드보안플랫폼 모듈 LOG 기능은 반드시 개발 시에만 ON 하시고(KSLog.FLAG = true;),
        // 최종 배포본에서는 L키스캔 모듈 LOG 기능을 OFF 하셔야 합니다.(KSLog.FLAG = false;)
        KSLog.FLAG = false;
        
        // The context-based initialisation is tried first; the parameterless one runs only if the
        // first does not return -3700. If neither gives its expected code, a toast is shown and
        // finish() is called.
        int result = KSCertificateManager.libInitialize(this);
        if (result == -3700) // native init from context succeeded
        {
            KSLog.d("lumensoft", "Native Init From Context Result = Success");
        }
        else if (KSCertificateManager.libInitialize() == -3701) // native init from system succeeded
        {
            KSLog.d("lumensoft", "Native Init From System Result = Success");
        }
        else
        {
            Toast toast = Toast.makeText(getApplicationContext(),  "네이티브 경로지정 실패", Toast.LENGTH_LONG);
            toast.show();

            finish();
        }
	}
	
	/**
	 * msg is only logged. Clearing loginRestored, finishing and exiting the process stops any
	 * pending automatic login.
	 */
	private void doFinishedTestCheck(String msg)
	{
		mlog.h("doFinishedTestCheck : msg="+msg);
		try {
			loginRestored = false;
			finish();
			System.runFinalization();
			System.exit(0);
		} catch ( Exception ex ){
			mlog.h("Exception! doFinishedTestCheck()");
		}
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState)
    {
		Log.d("lcw", "LoginForm: onSaveInstanceState");
        super.onSaveInstanceState(outState);
        
        // Only the ID is written here; the passport writes its own fields into the same bundle.
        outState.putString("userId", edtId.getText().toString());
        
        if ( passport != null )
        	passport.saveBySaveInstanceState( outState );
    }
	
	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		Log.d("lcw", "LoginForm: onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
		restoreBySaveInstanceState( savedInstanceState );
	}
	
	/**
	 * Reads the same key names restoreLoginState uses for preferences, but leaves loginRestored
	 * untouched. It skips an empty password instead of returning, and still applies the
	 * certificate choice.
	 */
	private void restoreBySaveInstanceState(Bundle savedInstanceState)
	{
		Log.d("lcw", "LoginForm: restoreBySaveInstanceState");
		
		if ( savedInstanceState == null || savedInstanceState.isEmpty() )
		{
			Log.e("lcw", "LoginForm: restoreBySaveInstanceState : savedInstanceState empty!");
			return;
		}
		
		String uid = Util.guardNull( savedInstanceState.getString("userId") );
		
		edtId.setText(uid);
		
		if ( passport != null )
		{
			String enc = savedInstanceState.getString( "userPassword" );		
			String enc2 = savedInstanceState.getString( "userPasswordEnc" );
			String pwd = passport.decrypt( enc );
			String pwdEnc = passport.decrypt( enc2 );
			
			if ( Util.isEmpty( pwd ) == false )
				handleSecureDataInput( Util.getSmallRequestCode(R.id.pwdTrade), pwd, pwdEnc );
			
			enc = savedInstanceState.getString( "certPassword" );
			enc2 = savedInstanceState.getString( "certPasswordEnc" );
			pwd = passport.decrypt( enc );
			pwdEnc = passport.decrypt( enc2 );
			
			if ( Util.isEmpty( pwd ) == false )
				handleSecureDataInput( Util.getSmallRequestCode(R.id.pwdCert), pwd, pwdEnc );
			
			// The certificate is found by hex serial as in restoreLoginState, falling back to the
			// sole entry of userCerts.
			String serNum = Util.guardNull( savedInstanceState.getString("certSerial") );
			KSCertificate selCert = null;
			if(!Util.isEmpty(serNum)) {
				Vector v = null;
				try {
					v = KSCertificateLoader.getUserCertificateList(this);
				} catch (Exception e) {
					e.printStackTrace();
					return ;
				}
				if(v != null) {
					for(int i=0; i<v.size(); i++) {
						KSCertificate c = (KSCertificate) v.get(i);
						if(c.getSerialNumberHex().equals(serNum)) {
							selCert = c;
							break;
						}
					}
				}
			} else {
				if(userCerts.size() == 1)
					selCert = (KSCertificate) userCerts.elementAt(0);
			}
			if(selCert != null)
				passport.setUserCert(selCert);
		}
		
		Log.d("lcw", "LoginForm: restoreBySaveInstanceState.... O.K");
	}
	
	/**
	 * Run for handler message 414; it reapplies the selected stock from the current launch intent.
	 */
	private void doSetSelectedStock()
	{
		TradeMain.setSelectedStock(getIntent());
	}
	
	void initTradeApp()
	{
		// doWork runs in the background and reports success as the strings "true" or "false";
		// onResult then updates the UI.
		BaseTask<String> bgTask = new BaseTask<String>(mActivity) {

			@Override
			public void onError() {
			}
			
			@Override
			public String doWork(Object... params) throws Exception {
			    // Collects the client and public IPs and the device ID before the app info request
			    // that decides the result.
			    TradeApp.ClientIP = Util.getClientIP(true);
			    TradeApp.PublicIP = Util.getPublicIP(true);
			    mlog.h("TradeApp.PublicIP="+TradeApp.PublicIP);
			    
			    session.setDeviceID(mActivity);
			    
				if ( TradeApp.getInstance().initAppInfo(mActivity) == false )
					return "false";
					
				return "true";
			}
			
			@Override
			public void onResult(String result) {

				if (TradeApp.DEBUG_DUMP)
				{
					TradeApp.showNotify("Warning! debug dump is ON.");
				}
				
				String appName = "한국투자증권";
				// setTitle appends to the existing title, so the title text stored in
				// tvVersionName below includes the mode suffix.
				if ( TradeApp.DEBUG )
				{
					appName += " Debug";
					
					setTitle( getTitle() + " Debug" );
				}
				else if ( XApp.testUserID != null && XApp.isStageServerMode == false )
				{
					appName += " Real";
					
					setTitle( getTitle() + " Real" );
				}
				else if ( XApp.isStageServerMode )
				{
					appName += "(개발서버접속)";
					
					setTitle( getTitle() + "(개발서버접속) ver."+versionName );
				}
				else
				{
					//product version
					setTitle( getTitle() + "(ver."+versionName+")" );
				}
				
				((TextView)findViewById(R.id.title)).setText(appName);
	            
				// On failure the form closes before tvVersionName is set, so the readiness gate
				// never opens.
				if (result.equals("false")) {
            		showToast("거래서버 정보를 가져오지 못했습니다.\n다시 시도해 주십시오.");
            	    finish();
            	    return;
				} else {
					TradeMain.setSelectedStock(mActivity.getIntent());
					
					// Setting the title here is what opens the readiness check in startLogin,
					// onClick and the 111 poll.
					tvVersionName.setText(getTitle());
					
			        // The caller package comes from the "whosecallme" extra. When the caller is
			        // the manager package, the test user is dropped and the stored login is
			        // restored.
			        String callerName = getIntent().getStringExtra( "whosecallme" );
			        TradeApp.callerPackageName = Util.guardNull(callerName);
			        
			        if ( Util.isEmpty( "semaphore.stocktrademanager" ) == false
							 && TradeApp.callerPackageName.equals( "semaphore.stocktrademanager" ) )
					{
			        	Log.d("lcw", "[LoginForm] called nameStockTradeManager. checkvaccine skip!");
			        	XApp.finishedStockClient = false;
			        	
			        	//for test uid. restore initializing...
			        	XApp.testUserID = null;
			        	
						restoreLoginState();
					}
				}
				
				// Runs only on success; the handler passed here is how messages such as 411 and
				// 412 reach this form.
				try {
					Class c = Class.forName(crypto.decrypt(""));
					Class[] argTypes2 = new Class[]{Activity.class, String.class, Handler.class};
					Method method = c.getMethod( crypto.decrypt(""), argTypes2);
					method.invoke( c, hostActivity, "hankook", handler );
				} catch (Exception e) {
				}
			}
		};
		
		bgTask.execute("");
	}
	
	void tryAutoLogin()
	{
		// Cancelling the progress dialog runs loginCancelListener; this form does nothing with the
		// login result itself, since onError and onResult are empty.
		TradeApp.showProgress("로그인", "로그인 절차 처리 중입니다.", loginCancelListener);
		
		BaseTask<String> bgTask = new BaseTask<String>(mActivity) {

			@Override
			public void onError() {
			}
			
			@Override
			public String doWork(Object... params) throws Exception {
				session.doLogin(passport);
				return null;
			}
			
			@Override
			public void onResult(String result) {
			}

		};
		
		bgTask.execute("");
	}
	
	DialogInterface.OnCancelListener loginCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public synchronized void onCancel(DialogInterface dialog) {

			// Cancelling disconnects first and then logs out without the flag used elsewhere.
			session.disconnect();
			session.doLogout(false);
		}
	};
	
	boolean checkRooted()
	{
		// Both path checks short-circuit; execCmd runs only when neither finds a file.
		if ( checkFile() || rootCheck() )
			return true;
		
		return execCmd();
	}
	
	/**
	 * True as soon as either marker path exists.
	 */
	boolean checkFile()
	{
		boolean exists = false;
		String pathRooted[] = new String[] {"/system/bin/.ext", "/system/xbin/.ext"};
		
		for (int i=0; i<pathRooted.length; i++) {
			exists = new File(pathRooted[i]).exists();
			if ( exists )
			{
				break;
			}
		}
		return exists;
	}
	
	/**
	 * True as soon as any su binary or superuser package path exists.
	 */
	boolean rootCheck()
	{
		boolean exists = false;
		String pathRooted[] = new String[] {
				"/sbin/su",
				"/system/su",
				"/system/sbin/su",
				"/system/xbin/su",
				"/data/data/com.noshufou.android.su",
				"/system/app/Superuser.apk",
		};
		
		for (int i=0; i<pathRooted.length; i++) {
			exists = new File(pathRooted[i]).exists();
			if ( exists )
			{
				break;
			}
		}
		return exists;
	}
	
	/**
	 * Counts the device as rooted whenever starting an "su" process does not throw; the process is
	 * neither waited for nor read.
	 */
	boolean execCmd()
	{
		boolean result = false;
		
		try
		{			
			Runtime.getRuntime().exec("su");
			
			result = true;
			
		} catch (Exception e) {
			result = false;
		}
		return result;		
	}
}
