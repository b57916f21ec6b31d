/*
 * Sends and receives length-prefixed tokens over one TCP connection. netOpen connects and stores
 * the socket and both data streams in public fields, so it must run before readToken or
 * writeToken, whose streams are null until then. Each token has a 3-byte header, a type byte and a
 * 2-byte big-endian length, followed by the payload. readToken keeps the last header's type byte
 * in the type field. netClose closes whatever was opened.
 */
package semaphore.stocktrade.security.cert;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class Network {
	public static final int TIMEOUT = 5*60000;		// 네트워크 타임아웃 값 milisecond
	
	public Socket cs = null;
	public DataOutputStream outBound = null;
	public DataInputStream inBound = null;
	public byte type;

	/*****************************************************************************************
		Open a network conntion	
	*****************************************************************************************/
	public void netOpen( String ip, int port)throws Exception {
		
		try{
			InetAddress address = InetAddress.getByName(ip);
		
			// The Socket constructor connects at once; an IOException from the host lookup or the
			// connect becomes a plain Exception.
			cs = new Socket(address,port);
			outBound = new DataOutputStream( cs.getOutputStream());
			inBound = new DataInputStream( cs.getInputStream());
		}
		catch( IOException e ){
	        throw new Exception("netOpen error");
		}
	}

	/*****************************************************************************************
		Close a network conntion	
	*****************************************************************************************/
	public void netClose() throws IOException {
		try{
			// The null checks let netClose run even when netOpen failed partway or was never
			// called.
			if(inBound != null) inBound.close();
			if(outBound != null) outBound.close();
			if(cs != null) cs.close();

		}catch(IOException e){
			throw new IOException("netClose error : " + e.getMessage());
		}
	}// close method

	/*****************************************************************************************
		read a token from the network conntion
	*****************************************************************************************/
	public byte[] readToken() throws Exception {
		byte[] tokenHeader = new byte[3];		// 토큰헤더 구조 {token type(=1byte), data length (=2byte)}
		try {
			// readFully blocks until all three bytes arrive, or throws at the end of the stream,
			// which is rethrown as a plain Exception.
			inBound.readFully(tokenHeader,0,3);
			
			type = tokenHeader[0];
			// Masking keeps each byte unsigned: header bytes 0x01 and 0x02 give 1*256+2 = 258.
			int dataLen = ((tokenHeader[1]&0xff)*256)+(tokenHeader[2]&0xff);
			// A zero length is rejected; this Exception is not an IOException, so it reaches the
			// caller with its message intact.
			if (dataLen <= 0 || dataLen > 65536) {
				throw new Exception("Invalid data length : " + dataLen);
			}
	
			byte[] buffer = new byte[dataLen];
			inBound.readFully(buffer,0,dataLen);
			return buffer;
	
		} catch (IOException e) {
		             throw new Exception("readToken error " );
		}
	}//readtoken method

	/*****************************************************************************************
		write a token to the network conntion
	*****************************************************************************************/
	public void writeToken( byte[] data, byte tokenType ) throws Exception {

    	try {
    		byte[] tokenBuffer = new byte[data.length + 3];
    		tokenBuffer[0] = tokenType;
    		// Only the low 16 bits of the length are written, e.g. 300 becomes 0x01 0x2C, so
    		// payloads must stay below 65536 bytes.
    		tokenBuffer[1] = (byte) ((data.length >>8) & 0xff);	// 데이터길이 (2byte)
    		tokenBuffer[2] = (byte) ((data.length) & 0xff);
    		System.arraycopy(data, 0, tokenBuffer, 3, data.length);		
			// The header and payload go out together in a single write.
			outBound.write(tokenBuffer);				
	    
	    } catch (IOException e) {
			throw new Exception("writeToken error " );
	    } 
	}// WriteToken method

}//class
