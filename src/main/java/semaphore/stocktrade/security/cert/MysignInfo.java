package semaphore.stocktrade.security.cert;

/** 
 * 인증서 관련 서버 정보<br>
 *            
 */
public interface MysignInfo {
	/** 서명 문자열 */
	public static final byte SignMsg 		  = 0x10;
	
	/** 마이싸인 type = Koscom Type */
	public static final int TYPE_KOSCOM_SIGN		  = 1;	
	/** 마이싸인 type = Koscom Brief Type */
	public static final int TYPE_KOSCOM_SIGN_BRIEF    = 2;
	/** 마이싸인 type = CMS Type */
	public static final int TYPE_CMS_SIGN		 	  = 3;	
	
	
	/// ===================================
	//                      CRLSVR
	//  ===================================
	/** crlsvr 주소 */
	public static final String crlSvrIP             = "192.168.0.16";
	/** crlsvr 포트 */
	public static final int    crlSvrPort           = 9500;					
		
	
	
	/// ===================================
	//                      ENCLIB
	//  ===================================
	/** 암복호화 server IP */
	public static final String encSvrIP             = "203.0.113.3";
	/** 암복호화 server PORT */
	public static final int    encSvrPort           = 9000;

	/** 중계 서버 */
	public static final String relaySvrIP1             = "203.0.113.1";
	/** 중계 서버 */
	public static final String relaySvrIP2             = "203.0.113.1";
	/** 중계 서버 */
	public static final int    relaySvrPort1           = 9500;
	/** 중계 서버 */
	public static final int    relaySvrPort2           = 9500;
	
	/// ===================================
	//                      VERRIFY
	//  ===================================
	/** Verify SvrIP */
	public static final String verifySvrIP             = "203.0.113.3";
	/** Verify PORT */
	public static final int    verifySvrPort           = 9000; 
	
	
	/// ===================================
	//                      RASVR
	//  ===================================
	/** ra Server Ip */
	public static final String RAIP	= "203.0.113.2";
	/** ra Server Port */
	public static final int RAPort	= 19610;
}
