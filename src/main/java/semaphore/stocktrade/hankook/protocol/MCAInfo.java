/*
 * Parses a response packet from the MCA link into an MCAInfo. The first 82 bytes of every packet
 * are plain and carry the encrypt/compress flag at offset 9 and the part flag at offset 10. The
 * rest may be encrypted with the given KSClient and compressed. Single packets ('S') are
 * decrypted, decompressed and parsed at once. Split packets are decrypted frame by frame, gathered
 * in the static resData, and parsed only when the last frame arrives. Parsing puts the 82-byte
 * prefix back in front, reads named header fields into a DataRow, and splits the bytes into
 * mcaHead and trData.
 */
package semaphore.stocktrade.hankook.protocol;

import android.util.Log;

import com.lumensoft.ks.KSClient;
import com.lumensoft.ks.KSException;

import java.io.IOException;

import semaphore.stocktrade.hankook.common.DataHelper;
import semaphore.stocktrade.hankook.common.DataRow;
import semaphore.stocktrade.hankook.common.MyHelper;
import semaphore.stocktrade.hankook.common.Mylog;

public class MCAInfo extends TRResBase {
    /**
     * Length of the plain prefix, covering the header fields through Global UID:
     * 4+2+1+1+1+1+1+2+4+4+12+12+5+32 = 82 bytes.
     */
    public final static int noneEncryptOff = 82;
    public byte ucTRType;
    public String tr_id;
    public char tr_cont;
    public String msg1;
    public String rt_cd;
    public byte[] mcaHead;
    public byte[] trData;

    /**
     * Shared by all calls. The frames of one split response must therefore arrive in order ('F',
     * any 'C', then 'E') and must not interleave with another split response.
     */
    static ResData resData;//분할패킷용

    public boolean isSucc() {
        return rt_cd.equals("0");
    }
    /**
     * 'F' or 'M' in the continuation byte means more data follows for this request.
     */
    public boolean hasNext() {
        return (tr_cont == 'F' || tr_cont == 'M');
    }

    /*
     0x40: compressed
     0x80: encrypted
    */
    static boolean isEncrypt(byte encrypt_flag) {
        // For a flag byte of 0xC0, both isEncrypt and isCompressed are true. A value of 0x40 alone
        // means compressed only.
        return (encrypt_flag & 0x80) > 0;
    }
    static boolean isCompressed(byte encrypt_flag) {
        return (encrypt_flag & 0x40) > 0;
    }

    static int toShort(byte h, byte l) {
        // Reads a big-endian unsigned pair: bytes 0x01 and 0x2C give 256 + 44 = 300.
        return (h & 0xff) * 256 + (l & 0xff);
    }

    private static void checkLength(byte[] b, int need) throws IOException {
        if (b == null || need < 0 || b.length < need)
            throw new IOException("MCAInfo packet too short");
    }

    public static MCAInfo ToMCAInfo(byte[] bin, KSClient kSClient) throws IOException, KSException {
        // Each entry is "key|width|label". The widths run back to back from offset 0 and total
        // 343, ending with msg1, so the two count bytes at 343-344 lie just past this table.
        String[] lines = {"total_length|4|전체길이",
                "header_length|2|헤더 길이",
                "tr_type|1|거래유형",
                "call_type|1|호출유형",
                "interface_id|1|인터페이스 구분",
                "encrypt_flag|1|암호/압축 구분 플래그",
                "part_flag|1|분할 플래그",
                "frame_cnt|2|프레임 카운트",
                "org_packet_length|4|원 패킷 사이즈",
                "before_compress_packet_length|4|압축 전 사이즈",
                "sessoin_info|12|MCA  세션정보 ",
                "tr_id|12|거래 ID",
                "scr_no|5|화면 번호",
                "gt_uid|32|Global UID",
                "win_handle|8|윈도우 핸들",
                "lang_id|1|언어 종류",
                "tr_sd|8|거래 일자",
                "tr_st|9|거래 시간",
                "rt_cd|1|성공 실패 여부",
                "tr_cont|1|연속 거래 여부",
                "mode_flag|1|개발/운영 플래그",
                "mca_handle|8|MCA 핸들",
                "eai_flag|1|FILLER1",
                "check_flag|1|Filler2",
                "filler|6|Filler3",
                "co_cd|1|회사 코드",
                "media_cd1|2|매체 구분",
                "media_cd2|5|입력매체상세구분",
                "org_cd|5|조직코드",
                "seq_no|3|일련번호",
                "media_flag|2|입력매체구분",
                "emp_dept|5|조작자 부서코드",
                "emp_id|6|조작자 사번",
                "emp_id_seq|1|조작자 연번",
                "bam_flag|1|권한 구분",
                "hts_id|8|HTS ID",
                "br_open_cd|5|계좌 개설점",
                "acct_no|10|계좌번호",
                "Mac Address|12|Mac Address",
                "pub_ip_address|12|접속 단말 공인 IP",
                "priv_ip_address|12|접속 단말 사설 IP",
                "confirm_req_flag|1|책임자승인요건 발생여부",
                "confirm_res_flag|1|책임자승인여부",
                "confirm_num|4|승인관리번호",
                "eai_id|15|EAI 인터페이스 아이디",
                "media_detail_flag|3|거래입력매체상세구분",
                "filler2|12|Filler2",
                "msg_dis_type|1|메시지 출력 유형",
                "msg_class|1|메시지 분류",
                "msg_cd|8|메시지 코드",
                "msg1|80|메시지 내용"
        };
        checkLength(bin, noneEncryptOff);
        byte[] b = MyHelper.copyByte(bin, noneEncryptOff, bin.length - noneEncryptOff);

        // Read from bin, not b, because offsets 9 and 10 fall inside the plain prefix.
        byte encrypt_flag = bin[9];
        byte pt_flag = bin[10];

        // For a single packet, decryption comes before decompression, in the same order as the
        // split path.
        if (pt_flag == 'S') {
            if(isEncrypt(encrypt_flag)) {
                b = kSClient.decrypt(b);
                Mylog.i("decrypted");
            }
            if(isCompressed(encrypt_flag)){
                Mylog.i("compressed");
                b = MyHelper.decompress(b);
                Mylog.i("decompressed");
            }
            checkLength(b, 28);
            // Offset 27 of the body is offset 109 of the full packet. That is the tr_cont byte,
            // which follows win_handle, lang_id, tr_sd, tr_st and rt_cd.
            char tr_cont = (char) b[27];
            MCAInfo mcaInfo = new MCAInfo();
            b = MyHelper.combine(MyHelper.copyByte(bin, 0, noneEncryptOff), b);
            // 345 covers the 343-byte header table plus the two count bytes.
            checkLength(b, 345);
            DataRow dataRow = DataRow.parse(lines, b);
            mcaInfo.ucTRType = DataHelper.toByte("tr_type", dataRow);
            mcaInfo.tr_id = DataHelper.toString("tr_id", dataRow);
            mcaInfo.tr_cont = tr_cont;
            mcaInfo.msg1 = DataHelper.toString("msg1", dataRow);
            mcaInfo.rt_cd = DataHelper.toString("rt_cd", dataRow);
            // The count says how many bytes after offset 345 still belong to the head. For
            // example, a count of 300 makes mcaHead 645 bytes, and trData gets everything after
            // that.
            int retCount = toShort(b[343], b[344]);
            int pos = 345;
            checkLength(b, pos + retCount);
            if (retCount > 0) {
                MyHelper.copyByte(b, pos, retCount);
                pos += retCount;
            }
            mcaInfo.mcaHead = MyHelper.copyByte(b, 0, pos);
            mcaInfo.trData = MyHelper.copyByte(b, pos, (b.length - pos));
            Mylog.i("MCAInfo.parse fin");
            mcaInfo.dataRow = dataRow;
            return mcaInfo;
        }

        Log.i("20190124", "part_flag=" + (char) pt_flag);
        // Split frames are decrypted one at a time before buffering, so the buffer only ever holds
        // decrypted bytes.
        if (isEncrypt(encrypt_flag)) {
            Mylog.i("decrypt..");
            b = kSClient.decrypt(b);
            Mylog.i("decrypted");
        }

        // A first frame starts a fresh buffer, dropping any unfinished one, and returns null so
        // the caller waits for more frames.
        if (pt_flag == 'F') {
            resData = new ResData();
            resData.allResData(b);
            return null;
        }
        // A middle frame is appended to the buffer. Returning null again signals that nothing is
        // complete yet.
        if (pt_flag == 'C') {
            if (resData == null)
                throw new IOException("MCAInfo continuation without first frame");
            resData.allResData(b);

            return null;
        }
        // On the last frame, the joined body replaces b, and a new empty buffer is set up for the
        // next split response.
        if (pt_flag == 'E') {
            if (resData == null)
                throw new IOException("MCAInfo continuation without first frame");
            resData.allResData(b);
            b = resData.getData();
            resData = new ResData();
        }

        // Decompression runs on the joined body, so a compressed stream split across frames is
        // inflated only once it is complete. The flags and plain prefix used from here on come
        // from the final frame. A part flag other than S, F, C or E skips buffering and is parsed
        // from its own frame.
        if(isCompressed(encrypt_flag)){
            Mylog.i("compressed");
            b = MyHelper.decompress(b);
            Mylog.i("decompressed");
        }

        checkLength(b, 28);
        char tr_cont = (char) b[27];
        MCAInfo mcaInfo = new MCAInfo();
        // Re-attaches the plain prefix so the offsets in lines line up with the whole packet.
        b = MyHelper.combine(MyHelper.copyByte(bin, 0, noneEncryptOff), b);
        checkLength(b, 345);
        DataRow dataRow = DataRow.parse(lines, b);
        mcaInfo.ucTRType = DataHelper.toByte("tr_type", dataRow);
        mcaInfo.tr_id = DataHelper.toString("tr_id", dataRow);
        mcaInfo.tr_cont = tr_cont;
        mcaInfo.msg1 = DataHelper.toString("msg1", dataRow);
        mcaInfo.rt_cd = DataHelper.toString("rt_cd", dataRow);

        int retCount = toShort(b[343], b[344]);
        int pos = 345;
        checkLength(b, pos + retCount);
        if (retCount > 0) {
            MyHelper.copyByte(b, pos, retCount);
            pos += retCount;
        }
        mcaInfo.mcaHead = MyHelper.copyByte(b, 0, pos);
        mcaInfo.trData = MyHelper.copyByte(b, pos, (b.length - pos));

        Mylog.i("MCAInfo.parse fin");
        mcaInfo.dataRow = dataRow;
        return mcaInfo;
    }

    /**
     * Both accessors read their header field by key through the inherited getString.
     */
    public String get_msg1() { return getString("msg1"); }
    public String get_msg_cd() { return getString("msg_cd"); }
}
