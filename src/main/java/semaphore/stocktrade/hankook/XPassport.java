/*
 * Holds a user's login identity and certificate for the trading session, and signs request
 * messages with that certificate through the KSKoscom library. Passwords arrive through setters
 * together with their encoded forms. They are kept encrypted with ZCrypto under a key fetched from
 * TradeApp when first needed, and are decrypted each time a getter is read. performCertSign
 * records the library's return code in certRet, which getCertErrorMsg turns into a user message,
 * so that message reflects the latest signing call. The encrypted values can be written to shared
 * preferences or to an instance-state Bundle.
 */
package semaphore.stocktrade.hankook;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lumensoft.ks.KSCertificate;
import com.lumensoft.ks.KSKoscom;
import com.lumensoft.ks.KSUtil;

import java.io.IOException;

import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.core.TradePassport;
import semaphore.stocktrade.core.TradeSession;
import semaphore.stocktrade.util.Util;
import semaphore.stocktrade.util.ZCrypto;

class XPassport implements TradePassport {
	private String userId;
	private String userPasswd;
	private String certPasswd;
	private String userPasswd_enc;
	private String certPasswd_enc;
	private String phoneNo;
	
	KSCertificate cert;
	int certRet=0;
	
	/**
	 * Scratch output for signing: the library writes the signature here and returns its length.
	 */
	private byte[] signBuffer = new byte[20480];

	private String cryptoKey="";

	public byte[] getPublicKey() {
		try {
			return KSKoscom.getPubKey(KSUtil.readFile(cert.getPath() + "/signCert.der"));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void setUserPassword(String p, String enc) {
		userPasswd = encrypt(p);
		userPasswd_enc = encrypt(enc);
	}
	public void setCertPassword(String p, String enc) {
		certPasswd = encrypt(p);
		certPasswd_enc = encrypt(enc);
	}
	public void setUserCert(KSCertificate cert) {
		this.cert=cert;
	}
	public KSCertificate getUserCert() {			
		return cert;
	}
	/**
	 * msg48bytes selects the brief signing call. A negative return is an error code: it is left in
	 * certRet for getCertErrorMsg and the method returns null. Otherwise the first certRet bytes
	 * are copied out, so a return of 256 yields a 256-byte array.
	 */
	public byte[] performCertSign(byte[] koscomMsg, boolean msg48bytes) {
		certRet = 0;
		if (msg48bytes)
			certRet = KSKoscom.koscomBriefSign(signBuffer, koscomMsg, cert.getPath(), getPassword());
		else
			certRet = KSKoscom.koscomSign(signBuffer, koscomMsg, cert.getPath(), getPassword());

		if (certRet<0) {
			Log.e("certsign","KoscomSign Error="+certRet) ;
			return null;
		}
		byte[] signOut=new byte[certRet];
		System.arraycopy(signBuffer, 0, signOut, 0, certRet);
		return signOut;
	}
	
	
	/**
	 * Returns an empty string when the last signing call succeeded, or when none has run, since
	 * certRet starts at 0.
	 */
	public String getCertErrorMsg() {
		if (certRet>=0)
			return "";
		Log.e("certsign","인증서 서명 실패! ret="+certRet);
		switch (certRet){
		case -1101:
			return "전자서명을 실패하였습니다.";
		case -3603:
		case -1001:
			return "인증서 비밀번호가 틀렸습니다.";
		default:
			return "인증서 서명 오류입니다.("+certRet+")";
		}
	}
	@Override
	public int getCertLevel() {
		KSCertificate cert=getUserCert();
		// Level 2 for a SHA256RSA signature, matched case-insensitively by upper-casing; any other
		// algorithm is level 1.
		if (cert.getSignatureAlgorithm().toUpperCase().equals("SHA256RSA"))
			return 2;
		return 1;
	}
	@Override
	public String getSerialNumberHex() {
		return cert.getSerialNumberHex();
	}
	
	/**
	 * Stores the encrypted password strings as they are held. Certificate fields are written only
	 * when a certificate is set, and commit writes synchronously.
	 */
	public void saveLoginState() {
		final SharedPreferences sp=TradeApp.getSharedPreferences();
		SharedPreferences.Editor spe = sp.edit();
		spe.putString("userId", userId);
		spe.putString("userPassword", userPasswd);
		spe.putString("userPasswordEnc", userPasswd_enc);
		spe.putString("phoneNo", phoneNo);
		
		if (cert!=null) {
			spe.putString("certPassword", certPasswd);
			spe.putString("certPasswordEnc", certPasswd_enc);
			spe.putString("certSerial", cert.getSerialNumberHex());
		}
		spe.commit();
	}
	/**
	 * Unlike saveLoginState, this does not put the user id into the bundle.
	 */
	public void saveBySaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("userPassword", userPasswd);
		savedInstanceState.putString("userPasswordEnc", userPasswd_enc);
		savedInstanceState.putString("phoneNo", getPhoneNo());
		if (cert!=null) {
			savedInstanceState.putString("certPassword", certPasswd);
			savedInstanceState.putString("certPasswordEnc", certPasswd_enc);
			savedInstanceState.putString("certSerial", cert.getSerialNumberHex());
		}
	}
	public String getUserId() {
		return userId;
	}
	public String getUserPassword() {
		return decrypt(userPasswd);
	}
	public String getEncodedUserPassword() {
		return decrypt(userPasswd_enc);
	}
	public String getPassword() {
		return decrypt(certPasswd);
	}
	public String getEncodedPassword() {
		return decrypt(certPasswd_enc);
	}
	public String getCertificationIssuerName() {
		return cert.getIssuerName();
	}
	public int getidType() {
		return 0;
	}

	/**
	 * The phone number is taken from the session's device ID, not from tm.
	 */
	public void setUserId(String Id, TelephonyManager tm) {
		userId=Id;
		phoneNo = TradeSession.getInstance().deviceID;
	}
	public String getPhoneNo() {
		return phoneNo;
	}
	/**
	 * Empty input maps to an empty string without fetching the key, and decrypt does the same, so
	 * an unset password reads back empty.
	 */
	private String encrypt(String p) {
		if (Util.isEmpty(p))
			return "";
		setCK();
		return new ZCrypto(cryptoKey).encrypt(p);
	}
	/**
	 * Fetches the key only while none is held, so it is reused for all later encrypt and decrypt
	 * calls.
	 */
	private void setCK() {
		if (Util.isEmpty(cryptoKey))
			cryptoKey=TradeApp.getTK("hankook");
	}
	public String decrypt(String p) {
		if (Util.isEmpty(p))
			return "";
		setCK();
		return new ZCrypto(cryptoKey).decrypt(p);
	}
}
