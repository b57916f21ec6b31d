// Stand-in for Lumensoft's KSException: a failure of the certificate library.
package com.lumensoft.ks;

public class KSException extends Exception {
	public KSException(String msg) { super(msg); }
	public KSException(String msg, Throwable cause) { super(msg, cause); }
}
