/*
 * Logs a raw MCA packet header field by field for debugging. Each table entry is "name|width".
 * dumpMca walks the chosen table, cuts consecutive byte slices of those widths from the start of
 * the packet, and logs each one as hex plus its EUC-KR text. fieldsInput repeats fields and adds
 * six message fields, so it also describes the message area. A static flag lets only one dump
 * happen until something sets it back to true.
 */
package semaphore.stocktrade.hankook.protocol;

import java.io.IOException;

import semaphore.stocktrade.hankook.common.KeyValueBuilder;
import semaphore.stocktrade.hankook.common.MyHelper;
import semaphore.stocktrade.hankook.common.Mylog;

public class MCAHandler {
    /**
     * The first dumpMca call that runs clears this flag, so later calls return at once until it is
     * set true again.
     */
    public static boolean isDumpMca = true;
    /**
     * The widths sum to 253 bytes. The first fourteen entries total 82, which matches
     * MCAInfo.noneEncryptOff.
     */
    public static String[] fields = new String[] {
            "전체길이|4",
            "헤더 길이|2",
            "거래유형|1",
            "호출유형|1",
            "인터페이스 구분|1",
            "암호/압축|1",
            "분할 플래그|1",
            "프레임 카운트|2",
            "원 패킷 사이즈|4",
            "압축 전 사이즈|4",
            "MCA  세션정보 |12",
            "거래 ID|12",
            "화면 번호|5",
            "Global UID|32",
            "윈도우 핸들|8",
            "언어 종류|1",
            "거래 일자|8",
            "거래 시간|9",
            "성공 실패 여부|1",
            "연속 거래 여부|1",
            "개발/운영 플래그|1",
            "MCA 핸들|8",
            "FILLER1|1",
            "filler2|1",
            "filler3|6",
            "회사 코드|1",
            "매체 구분|2",
            "입력매체상세구분|5",
            "조직코드|5",
            "일련번호|3",
            "입력매체구분|2",
            "조작자 부서코드|5",
            "조작자 사번|6",
            "조작자 연번|1",
            "권한 구분|1",
            "HTS ID|8",
            "계좌 개설점|5",
            "계좌번호|10",
            "Mac Address|12",
            "접속 단말 공인 IP|12",
            "접속 단말 사설 IP|12",
            "책임자승인요건 발생여부|1",
            "책임자승인여부|1",
            "승인관리번호|4",
            "EAI 인터페이스 아이디|15",
            "거래입력매체상세구분|3",
            "Filler2|12",
    };

    /**
     * Uses the same 253-byte layout followed by 93 bytes of message fields, 346 in all. The
     * two-byte msg2 at offsets 343-344 sits where MCAInfo reads its head count.
     */
    public static String[] fieldsInput = new String[] {
            "전체길이|4",
            "헤더 길이|2",
            "거래유형|1",
            "호출유형|1",
            "인터페이스 구분|1",
            "암호/압축|1",
            "분할 플래그|1",
            "프레임 카운트|2",
            "원 패킷 사이즈|4",
            "압축 전 사이즈|4",
            "MCA  세션정보 |12",
            "거래 ID|12",
            "화면 번호|5",
            "Global UID|32",
            "윈도우 핸들|8",
            "언어 종류|1",
            "거래 일자|8",
            "거래 시간|9",
            "성공 실패 여부|1",
            "연속 거래 여부|1",
            "개발/운영 플래그|1",
            "MCA 핸들|8",
            "FILLER1|1",
            "filler2|1",
            "filler3|6",
            "회사 코드|1",
            "매체 구분|2",
            "입력매체상세구분|5",
            "조직코드|5",
            "일련번호|3",
            "입력매체구분|2",
            "조작자 부서코드|5",
            "조작자 사번|6",
            "조작자 연번|1",
            "권한 구분|1",
            "HTS ID|8",
            "계좌 개설점|5",
            "계좌번호|10",
            "Mac Address|12",
            "접속 단말 공인 IP|12",
            "접속 단말 사설 IP|12",
            "책임자승인요건 발생여부|1",
            "책임자승인여부|1",
            "승인관리번호|4",
            "EAI 인터페이스 아이디|15",
            "거래입력매체상세구분|3",
            "Filler2|12",
            "msg_dis_type|1",
            "msg_class|1",
            "msg_cd|8",
            "msg1|80",
            "msg2|2",
            "msg3|1",
    };


    public static void dumpMca(byte[] bin, boolean isIn) throws IOException {
        if (!isDumpMca) {
            return;
        }
        isDumpMca = false;
        KeyValueBuilder kb = new KeyValueBuilder();
        int start = 0;
        // isIn picks fieldsInput; otherwise the shorter fields table is used.
        for (String key : isIn ? fieldsInput : fields) {
            String[] keySize = key.split("\\|");
            // An entry without exactly one '|' throws, even when earlier fields were already
            // collected.
            if (keySize.length != 2)
                throw new IOException("dumpMca tab missing - " + key);
            String attr = keySize[0];
            int len = Integer.parseInt(keySize[1]);
            // A null or short packet ends the walk at the first field that would run past the end,
            // and the fields read so far are still logged.
            if (bin == null || start + len > bin.length)
                break;
            byte[] v_bin = MyHelper.copyByte(bin, start, len);
            // Each value is logged as hex, followed by the trimmed EUC-KR text in parentheses.
            kb.add(attr, MyHelper.toHex(v_bin) + ",(" + new String(v_bin, "euc-kr").trim() + ")");
            start += len;
        }
        Mylog.d(kb.toString());
    }
}
