/*
 * Decodes a short response carrying a customer ID, a DN string, a one-character STATUS and a
 * count. The getters interpret STATUS, mapping it to yes/no checks or to a readable Korean
 * message.
 */
package semaphore.stocktrade.hankook.protocol;

import java.io.IOException;

import semaphore.stocktrade.hankook.common.DataRow;

public class TRPublicDNStatusRes extends TRResBase {
    static boolean hasAttr = true;
    static String [] fields = {
        "USID|"+12+"|고객ID",
        "DN|"+200+"|DN",
        "STATUS|"+1+"|STATUS",
        "TCNT|"+1+"|TCNT"
    };

    /**
     * Computes the byte size of this record from the fields table and the hasAttr flag, using
     * DataRow's own size rule.
     */
    public static int getOutputSize() throws IOException {
        return DataRow.getFieldsSize(fields, hasAttr);
    }

    public static TRPublicDNStatusRes parse(byte [] data) throws IOException {
        TRPublicDNStatusRes res = new TRPublicDNStatusRes();
        res.parseAttrEx(fields, data);
        return res;
    }

    public String get_STATUS() {
        return getString("STATUS");
    }

    public String get_DN() {
        return getString("DN");
    }

    /**
     * True only when STATUS is exactly "A". The helpers below read STATUS through getString, which
     * returns an empty string when the field lookup fails.
     */
    public boolean isDN인증생략고객() {
        return get_STATUS().equals("A");
    }

    public boolean isDN정상() {
        return get_STATUS().equals("0");
    }

    /**
     * Compares STATUS with each known code in turn and returns the first message that matches. Any
     * other value, including an empty string, falls through to the generic error message at the
     * end.
     */
    public String getDNMessage(){
        String status =get_STATUS();
        if( status.equals("0") ) return "정상: 0";
        if( status.equals("A") ) return "인증 생략 고객";
        if( status.equals("9") ) return "인증 서버 이상입니다";
        if( status.equals("9") ) return "폐지된 인증서 폐지입니다";
        if( status.equals("2") ) return "정지된 인증서 입니다";
        if( status.equals("3") ) return "만료된 인증서입니다";
        if( status.equals("6") ) return "7회 오류 해지 (일반고객)입니다";
        if( status.equals("B") ) return "7회 오류 해지 (은행연계고객)입니다";
        if( status.equals("7") ) return "인증서 재발급 요청을 해야합니다";
        if( status.equals("8") ) return "7회 오류로 정지되었습니다";
        if( status.equals("4") ) return "인증서 미등록 고객입니다";
        if( status.equals("5") ) return "인증서 미발급 고객 (일반고객)입니다";
        if( status.equals("C") ) return "인증서 미발급 고객 (은행연계고객)입니다";
        return "인증서 기타 오류(기타)입니다";
    }
}
