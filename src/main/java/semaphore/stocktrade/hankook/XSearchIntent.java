/*
 * Describes the fixed-width row layouts and display header lists for six account queries, builds
 * one shared set of search pages keyed by transaction code, and turns decoded rows into StockData
 * objects. getSearchItems creates the static page array, and findIntent later looks pages up in it
 * by code. For each row, parseResult calls readStockData, which reads the columns through the base
 * class, checks and normalizes the stock code, and passes the map to addInnerItems for reshaping
 * specific to each code. Each instance also keeps a session counter and a sequence code;
 * makeNewSessionId resets the sequence code whenever it starts a new session.
 */
package semaphore.stocktrade.hankook;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.wise.net.PacketDecoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import semaphore.stocktrade.core.SearchIntent;
import semaphore.stocktrade.core.StockData;
import semaphore.stocktrade.hankook.common.MyHelper;
import semaphore.stocktrade.ui.TradeMain;
import semaphore.stocktrade.util.Util;

/**
 * Every instance pairs a page name with a transaction code, a header list and a column table, and
 * only the static factory getSearchItems creates instances because all constructors are private.
 */
public class XSearchIntent extends SearchIntent {
    /**
     * These six values are the page names given to the constructors, and getTableName comparisons
     * in addInnerItems and getSearchItems test against them to tell pages apart when two pages
     * share a transaction code.
     */
    public final static String STR_미체결목록   = "미체결목록";
    public final static String STR_체결목록    = "체결목록";
    public final static String STR_보유잔고       = "현물(신용)잔고조회";
    public final static String STR_예약주문목록조회 = "예약주문목록조회";
    public final static String STR_예수금조회     = "예수금조회";
    public final static String STR_거래내역 = "거래내역조회";

    /**
     * These values are the map keys that readColumns produces, so each one must match the name of
     * a column entry in the tables below, or hash.get returns nothing for it.
     */
    public final static String STR_종목코드 = "종목코드";
    public final static String STR_주문구분코드         = "주문구분코드";
    public final static String STR_주문번호            = "주문번호";
    public final static String STR_예약번호            = "예약번호";
    /** 예약수량 */
    public final static String STR_예약수량 = "예약수량";
    /** 예약주문일 */
    public final static String STR_예약주문일  = "예약주문일";
    /**
     * The key value differs from the constant name, and DateString columns in the 체결, 보유잔고 and
     * 예약주문 tables are all read under this key.
     */
    public final static String STR_신용대출일  = "대출일자";

    public final static String STR_매도매수구분코드 = "매도매수구분코드";
    public final static String STR_종목명 = "종목명";
    /**
     * The value "잔여수량" is the column name in both the 체결 and 예약주문 layouts, so both pages expose
     * this quantity under the same key.
     */
    public final static String STR_미체결수량 = "잔여수량";
    public final static String STR_총체결수량 = "총체결수량";
    public final static String STR_주문단가 = "주문단가";
    public final static String STR_평가손익률 = "평가손익률";
    public final static String STR_보유수량 = "보유수량";
    public final static String STR_주문수량 = "주문수량";
    public final static String STR_주문가능수량 = "주문가능수량";
    /**
     * format현물잔고 rewrites the value under this key as a rounded, comma-grouped number, and
     * 보유잔고_header also uses the same literal key for display.
     */
    public final static String STR_매입가 = "매입평균가격";

    /** D+1 정산액*/
    public final static String STR_예수금_D1정산액 = "02|D+1 정산액";
    /** D+2 정산액*/
    public final static String STR_예수금_D2정산액 = "03|D+2 정산액";
    /** 최대주문가능금액*/
    public final static String STR_예수금_최대주문가능금액 = "05|최대주문가능금액";
    /** 주문 가능 대용*/
    public final static String STR_예수금_주문가능대용 = "06|주문가능대용";
    /** 주문 가능 현금*/
    public final static String STR_예수금_주문가능현금 = "07|주문가능현금";

    /**
     * addInnerItems reads this holdings column to choose the orderType code for TTC8431R rows.
     */
    public static final String STR_매매구분명 = "매매구분명";

    /**
     * Both the 체결 and 미체결 pages share this row layout, in which every data column is followed by a
     * one-byte fNN entry; removing or resizing an entry, separators included, changes where every
     * later column is read from.
     */
    private static final ColumnInfo[] 체결목록조회 = {
            Column("주문일자", 8),
            Column("f00", 1),
            Column("주문채번지점번호", 5),
            Column("f01", 1),
            Column("주문번호", 10),
            Column("f02", 1),
            Column("원주문번호", 10),
            Column("f03", 1),
            Column("주문구분", 60),
            Column("f04", 1),
            Column(STR_매도매수구분코드, 2),
            Column("f05", 1),
            Column("매매구분", 60),
            Column("f06", 1),
            Column(STR_종목코드, 12),
            Column("f07", 1),
            Column(STR_종목명, 60),
            Column("f08", 1),
            NativeInt32("주문수량", 4),
            Column("f09", 1),
            NativeInt64("주문단가", 8),
            Column("f10", 1),
            Column("주문시각", 6),
            Column("f11", 1),
            NativeInt32("총체결수량", 4),
            Column("f12", 1),
            NativeInt64("평균가", 8),
            Column("f13", 1),
            Column("취소여부", 1),
            Column("f14", 1),
            NativeInt64("총체결금액", 8),
            Column("f15", 1),
            DateString(STR_신용대출일, 8),
            Column("f16", 1),
            Column("주문자사번", 60),
            Column("f17", 1),
            Column("주문구분코드", 2),
            Column("f18", 1),
            NativeInt32("취소확인수량", 4),
            Column("f19", 1),
            NativeInt32(STR_미체결수량, 4),
            Column("f20", 1),
            NativeInt32("거부수량", 4),
            Column("f21", 1),
            Column("체결조건명", 10),
            Column("f22", 1),
            Column("조회IP주소", 15),
            Column("f23", 1),
            Column("전산주문표주문접수구분코드", 2),
            Column("f24", 1),
            Column("전산주문표통보방법구분코드", 2),
            Column("f25", 1),
            Column("통보시각", 6),
            Column("f26", 1),
            Column("연락전화번호", 20),
            Column("f27", 1),
            Column("상품유형코드", 3),
            Column("f28", 1),
            Column("거래소구분코드", 2),
            Column("f29", 1),
            Column("전산주문표자료구분코드", 2),
            Column("f30", 1),
            Column("주문조직번호", 5),
            Column("f31", 1),
            Column("예약주문종료일자", 8),
            Column("f32", 1)
    };

    /**
     * Each header key must match a column name in 체결목록조회; for example, "매매구분" selects the 60-byte
     * column of that name.
     */
    private static final String[] 체결목록조회_header = {
            "매매구분",
            STR_주문단가,
            STR_주문수량,
            "주문구분",
            STR_미체결수량,
            STR_총체결수량,
            "총체결금액",
    };

    /**
     * Compared with the 체결 header, this list shows 주문번호 in place of the total filled quantity and
     * amount, and it is used with the same column table.
     */
    private static final String[] 미체결목록조회_header = {
            "매매구분",
            STR_주문단가,
            STR_주문수량,
            "주문구분",
            STR_미체결수량,
            "주문번호",
    };

    /**
     * The holdings layout reads three fields through the signed overloads; 평가손익률 and 매입가 arrive as
     * numeric text that format현물잔고 later parses with Double.parseDouble.
     */
    private static final ColumnInfo[] 보유잔고 = {
            Column(STR_종목코드, 12),
            Column("f01", 1),
            Column(STR_종목명, 60),
            Column("f02", 1),
            Column(STR_매매구분명, 60),
            Column("f03", 1),
            NativeInt32("전일매수수량", 4),
            Column("f04", 1),
            NativeInt32("전일매도수량", 4),
            Column("f05", 1),
            NativeInt32("금일매수수량", 4),
            Column("f06", 1),
            NativeInt32("금일매도수량", 4),
            Column("f07", 1),
            NativeInt32(STR_보유수량, 4),
            Column("f08", 1),
            NativeInt32(STR_주문가능수량, 4),
            Column("f09", 1),
            NativeDouble64(STR_매입가, 8),
            Column("f10", 1),
            NativeInt64("매입금액", 8),
            Column("f11", 1),
            NativeInt64("현재가", 8),
            Column("f12", 1),
            NativeInt64("평가금액", 8),
            Column("f13", 1),
            NativeInt64("평가손익금액", 8, true),
            Column("f14", 1),
            NativeDouble64(STR_평가손익률, 8, true),
            Column("f15", 1),
            NativeDouble64("평가수익율", 8, true),
            Column("f16", 1),
            DateString(STR_신용대출일, 8),
            Column("f17", 1),
            NativeInt64("대출금액", 8),
            Column("f18", 1),
            DateString("만기일", 8),
            Column("f19", 1),
    };

    /**
     * Header keys listed here as literals must stay equal to the column names above; for example,
     * "평가손익률" must match STR_평가손익률.
     */
    private static final String[] 보유잔고_header = {
            "평가손익금액",
            "평가손익률",
            "평가금액",
            "현재가",
            "매입평균가격",
            STR_보유수량,
            STR_주문가능수량,
            STR_매매구분명,
            STR_신용대출일,
            "만기일"
    };

    /**
     * Keys in this summary block carry a two-digit prefix and a "|" separator. Twenty 8-byte
     * fields, one 1-byte field and 21 one-byte separators give declared sizes that add up to 182,
     * and only 계좌 평가손익 합계 uses the signed overload.
     */
    public static final ColumnInfo[] 보유잔고TopData = {
            NativeInt64("99|예수금총금액", 8),
            Column("f01", 1),
            NativeInt64("99|익일정산금액", 8),
            Column("f02", 1),
            NativeInt64("99|가수도정산금액", 8),
            Column("f03", 1),
            NativeInt64("99|CMA평가금액", 8),
            Column("f04", 1),
            NativeInt64("99|전일매수금액", 8),
            Column("f05", 1),
            NativeInt64("99|금일매수금액", 8),
            Column("f06", 1),
            NativeInt64("99|익일자동상환금액", 8),
            Column("f07", 1),
            NativeInt64("99|전일매도금액", 8),
            Column("f08", 1),
            NativeInt64("99|금일매도금액", 8),
            Column("f09", 1),
            NativeInt64("99|D+2자동상환금액", 8),
            Column("f10", 1),
            NativeInt64("99|전일제비용금액", 8),
            Column("f11", 1),
            NativeInt64("99|금일제비용금액", 8),
            Column("f12", 1),
            NativeInt64("99|총대출금액", 8),
            Column("f13", 1),
            NativeInt64("99|유가평가금액", 8),
            Column("f14", 1),
            NativeInt64("99|계좌 총평가금액", 8),
            Column("f15", 1),
            NativeInt64("03|계좌 순자산금액", 8),
            Column("f16", 1),
            Column("99|융자금자동상환여부", 1),
            Column("f17", 1),
            NativeInt64("99|계좌 매입금액 합계", 8),
            Column("f18", 1),
            NativeInt64("01|계좌 평가금액 합계", 8),
            Column("f19", 1),
            NativeInt64("02|계좌 평가손익 합계", 8,true),
            Column("f20", 1),
            NativeInt64("99|주문가능금액", 8),
            Column("f21", 1),
    };

    /**
     * Only the keys prefixed 01, 02 and 03 appear here, so none of the prefix-99 fields read by
     * the summary table are listed for display.
     */
    public static final String[] 보유잔고TopData_header = {
            "01|계좌 평가금액 합계",
            "02|계좌 평가손익 합계",
            "03|계좌 순자산금액"
    };

    /**
     * Unlike the other row layouts, this table has no one-byte separator entries, and its declared
     * sizes add up to 286.
     */
    private static final ColumnInfo[] 예약주문목록 = {
            Column("예약주문주문일자", 8),
            Column("예약주문조직번호", 5),
            NativeInt32(STR_예약번호, 4),
            NativeInt32("원예약주문순번", 4),
            Column("주문구분명", 60),
            Column(STR_종목코드, 12),
            Column(STR_종목명, 60),
            NativeInt32(STR_예약수량, 4),
            NativeInt64("주문예약단가", 8),
            NativeInt32("총체결수량", 4),
            NativeInt32(STR_미체결수량, 4),
            Column("주문대상잔고구분코드", 2),
            DateString(STR_신용대출일, 8),
            Column("예약취소여부", 1),
            DateString("예약주문일", 8),
            Column("예약주문접수시각", 6),
            Column("예약주문종료일자", 8),
            Column("접수직원명", 60),
            Column("연락전화번호", 20),
    };

    /**
     * STR_예약주문일 matches the DateString column "예약주문일"; addInnerItems rewrites 예약주문접수시각 and 예약취소여부
     * before these keys are displayed.
     */
    private static final String[] 예약주문목록_header = {
            STR_예약번호,
            "주문구분명",
            STR_예약수량,
            "주문예약단가",
            "총체결수량",
            STR_미체결수량,
            "예약취소여부",
            STR_예약주문일,
            "예약주문접수시각",
            "예약주문종료일자",
    };

    /**
     * This layout has eleven Digits columns of 15 bytes each, 165 bytes in all, and every key
     * carries a two-digit prefix.
     */
    private static final ColumnInfo[] 예수금 = {
            Digits("01|예수금총액", 15),
            Digits("04|인출가능금액", 15),
            Digits("05|최대주문가능금액", 15),
            Digits("06|주문가능대용", 15),
            Digits("07|주문가능현금", 15),
            Digits("08|현금미수금", 15),
            Digits("09|신용이자미납금", 15),
            Digits("10|대출이자미납금", 15),
            Digits("11|예상연체이자", 15),
            Digits("12|총 신용/대출금액", 15),
            Digits("13|담보부족금액", 15),
    };

    /**
     * The header lists thirteen keys in prefix order; 02 and 03 equal the public STR_예수금_D1정산액 and
     * STR_예수금_D2정산액 constants rather than any column of 예수금.
     */
    private static final String[] 예수금_header = {
            "01|예수금총액",
            "02|D+1 정산액",
            "03|D+2 정산액",
            "04|인출가능금액",
            "05|최대주문가능금액",
            "06|주문가능대용",
            "07|주문가능현금",
            "08|현금미수금",
            "09|신용이자미납금",
            "10|대출이자미납금",
            "11|예상연체이자",
            "12|총 신용/대출금액",
            "13|담보부족금액",
    };

    /**
     * This shared cache stays null until the first getSearchItems call, and findIntent scans it,
     * so findIntent depends on getSearchItems having been called first.
     */
    private static XSearchIntent[] searchItems;
    /**
     * getSearchItems reassigns these static page references each time it rebuilds the array, so a
     * reference kept from an earlier build can differ from the current one.
     */
    static XSearchIntent 체결목록_page;
    static XSearchIntent 미체결내역_page;
    static XSearchIntent 보유잔고_page;
    static XSearchIntent 예약주문_page;
    static XSearchIntent 예수금_page;
    static XSearchIntent 거래내역_page;
    static XSearchIntent 단주보유잔고_page;
    /**
     * The sequence code is stored through setSeqCode and cleared to null by makeNewSessionId.
     */
    private byte[] seqCode;

    /**
     * The counter starts at 0, so the first makeNewSessionId call returns 1.
     */
    private int sessionId;

    /**
     * The first two constructors assign the column table they pass to the base class to this
     * field.
     */
    SearchIntent.ColumnInfo[] columnInfos;


    /**
     * This is the constructor overload that takes a name index without a name-sharing flag.
     */
    private XSearchIntent(String name, String trcode, Application app, Class<?> stockdataClass,
                          String[] headers, ColumnInfo[] infos, int nameIndex)
    {
        super(name, trcode, app, stockdataClass, headers, infos, nameIndex);
        columnInfos = infos;
    }
    /**
     * This overload takes neither a name index nor a name-sharing flag.
     */
    private XSearchIntent(String name, String trcode, Application app, Class<?> stockdataClass,
                          String[] headers, ColumnInfo[] infos)
    {
        super(name, trcode, app, stockdataClass, headers, infos);
        columnInfos = infos;
    }
    /**
     * getSearchItems uses this overload for five of its six pages, and only the 보유잔고 page passes
     * true for isNameShared.
     */
    private XSearchIntent(String name, String trcode, Application app, Class<?> stockdataClass,
                          String[] headers, ColumnInfo[] infos, int nameIndex, boolean isNameShared)
    {
        super(name, trcode, app, stockdataClass, headers, infos, nameIndex, isNameShared);
    }

    public final byte[] getSeqCode() {
        return seqCode;
    }

    public final void setSeqCode(byte[] seqCode) {
        this.seqCode = seqCode;
    }

    /**
     * The code is replaced in place by a label: "01" becomes "매도", "02" becomes "매수" and anything
     * else becomes an empty string. addInnerItems depends on this label for its contains checks.
     */
    private void update매수매도구분(HashMap<String, String> hash)
    {
        String value = hash.get(STR_매도매수구분코드);
        hash.put(STR_매도매수구분코드, value.equals("01") ? "매도" : value.equals("02") ? "매수" : "");
    }
    /**
     * The lookup maps each two-digit balance code to a label and returns any unlisted code
     * unchanged; for example, "12" becomes "담보대출상환" while "99" stays "99".
     */
    String  get주문대상잔고구분코드(String v)	    {
        return
                v.equals("10")?"현금":
                        v.equals("23")?"유통융자신규":
                                v.equals("21")?"자기융자신규":
                                        v.equals("26")?"유통대주상환":
                                                v.equals("28")?"자기대주상환":
                                                        v.equals("27")?"유통융자상환":
                                                                v.equals("25")?"자기융자상환":
                                                                        v.equals("22")?"유통대주신규":
                                                                                v.equals("24")?"자기대주신규":
                                                                                        v.equals("12")?"담보대출상환":
                                                                                                v
                ;
    }

    /**
     * The rate is reformatted to two decimals, so "3.14159" becomes "3.14", and the average price
     * is rounded before comma grouping, so "12345.6" becomes 12346 before getCommaDigits formats
     * it.
     */
    private void format현물잔고(HashMap<String, String> hash) {
        // 평가 손익률 fmt
        hash.put(STR_평가손익률, String.format("%.2f", Double.parseDouble(hash.get(
                STR_평가손익률
        ))));
        // 매입 평균 가격 fmt
        hash.put(STR_매입가, TradeMain.getCommaDigits(Math.round(Double.parseDouble(hash.get(STR_매입가)))));
    }

    /**
     * Commas are stripped from the value stored under k, so "1,234" becomes "1234", and the result
     * is passed through Util.guardNull before it is stored back.
     */
    private void removeComma(HashMap<String, String> hash, String k)
    {
        hash.put(k, Util.guardNull(hash.get(k).replace(",", ""))); // 쉼표 여기서 걸러냄.
    }
    /**
     * Reads one row and returns null when the row should be dropped; for holdings with an unusable
     * code it instead returns a StockData with stock number "0".
     */
    private StockData readStockData(PacketDecoder d) throws IOException
    {
        // The base class fills the map with one entry per column in this page's table, keyed by
        // column name.
        HashMap<String, String> hash = super.readColumns(d);
        String trCode = Util.guardNull(getTrCode());
        String stockName = Util.tryTrim(hash.get(STR_종목명));
        String orgStockCode = Util.guardNull(hash.get(STR_종목코드));
        // Rows missing a stock name or code are dropped, except for transaction-history rows
        // (TRP6532R), which continue without them.
        if ((Util.isEmpty(stockName) || Util.isEmpty(orgStockCode)) && !trCode.equals("TRP6532R")) {
            Log.e("stocktrade", "WRONG stockCode 또는 stockName is Empty! companyName=" + stockName + ", orgStockCode=" + orgStockCode);
            return null;
        }
        // Most codes are normalized with makeSimpleStockCode, but TRP6532R rows are normalized
        // with makeSimpleStockCodeAfterRemoveZero instead.
        String stockCode = Util.makeSimpleStockCode(orgStockCode);
        if (trCode.equals("TRP6532R")) {
            stockCode = Util.makeSimpleStockCodeAfterRemoveZero(orgStockCode);
            // The three tax fields are parsed with tryParseInt0 and summed into a derived 제세금
            // entry; for example, 100 + 10 + 5 gives 115, which dfPrice then formats.
            // 거래내역목록_header displays this entry.
            int taxTotal = Util.tryParseInt0(hash.get("소득세")) + Util.tryParseInt0(hash.get("주민세")) + Util.tryParseInt0(hash.get("농특세"));
            hash.put("제세금", TradeMain.dfPrice.format(taxTotal));
        }
        // TRP6532R rows skip the isValidStockNo check, so their code is stored and reshaped even
        // when that check would fail.
        if (Util.isValidStockNo(stockCode) || trCode.equals("TRP6532R"))	{
            hash.put(STR_종목코드, stockCode);
            addInnerItems(hash, trCode, stockName);
        } else {
            Log.e("stocktrade", "WRONG invalid stockno: companyName=" + stockName + ", stockCode=" + stockCode + ", orgStockCode=" + orgStockCode);
            // For holdings, an invalid code still produces a row: stock number "0" with a notice
            // in place of an orderType code, and parseResult keeps "0" rows only for TTC8431R.
            if (getTrCode().equals("TTC8431R")) {
                hash.put(TradeMain.orderType , "증권통에서 거래할 수 없는 종목입니다.");
                return new StockData("0", trCode, stockName, hash);
            }
            return null;
        }
        return new StockData(stockCode, getTrCode(), stockName, hash);
    }

    /**
     *  각 페이지별 특화된 파싱 처리.
     */
    private void addInnerItems(HashMap<String, String> hash, String trCode, String stockName)
    {
        // TTC8001R serves two pages, so the page's table name decides whether the 미체결 handling
        // below applies.
        String name = getTableName();
        // For holdings, each 매매구분명 maps to an orderType code from "0" to "5". The two 대주 kinds
        // also set 타켓페이지설정무시 to "YES", while every other row keeps "NO". The exact-name checks run
        // first, then any remaining name containing "담보" maps to "5", and the last two branches
        // store a notice instead of a code.
        if (trCode.equals("TTC8431R"))	{
            hash.put("타켓페이지설정무시","NO");
            String 매매구분명 = hash.get(XSearchIntent.STR_매매구분명);
            if (매매구분명.equals("현금")) hash.put(TradeMain.orderType, "0");
            else if (매매구분명.equals("자기융자")) hash.put(TradeMain.orderType, "1");
            else if (매매구분명.equals("유통융자")) hash.put(TradeMain.orderType, "2");
            else if (매매구분명.equals("자기대주")) {
                hash.put("타켓페이지설정무시","YES");
                hash.put(TradeMain.orderType, "3");
            }
            else if (매매구분명.equals("유통대주")) {
                hash.put("타켓페이지설정무시","YES");
                hash.put(TradeMain.orderType, "4");
            }
            else if (매매구분명.contains("담보")) hash.put(TradeMain.orderType, "5");
            else if (매매구분명.equals("대여")) hash.put(TradeMain.orderType, "대여잔고는 HTS(eFriend Plus 7367)/홈페이지를 통한 '대여거래상환' 실행 후 주문 가능합니다.");
            else hash.put(TradeMain.orderType, "증권통에서 거래할 수 없는 종목입니다.");

            // The holdings rate and average price are reformatted only after orderType has been
            // chosen, so format현물잔고 runs last for these rows.
            format현물잔고(hash);
        }
        else if (trCode.equals("TTC8001R"))	{
            // The code must become a label before the contains("매수") and contains("매도") checks
            // below, because the raw "01" or "02" would match neither.
            update매수매도구분(hash);
            if (name.equals(XSearchIntent.STR_미체결목록))	{
                hash.put(TradeMain.orderType , "0");
                // An 주문구분코드 of "07" parses to 7 and marks the order as a single-price after-hours
                // quote; any other value, including one that fails to parse, is marked "NO".
                if (Util.tryParseInt0(hash.get(STR_주문구분코드)) == 7) {
                    hash.put("시간외단일가호가여부", "YES");
                } else {
                    hash.put("시간외단일가호가여부", "NO");
                }
                String c = Util.tryTrim(hash.get(XSearchIntent.STR_매도매수구분코드));
                if (c.contains("매수"))	{
                    hash.put("증권통거래모듈내부매수매도구분", "매수");
                }	else if (c.contains("매도"))		{
                    hash.put("증권통거래모듈내부매수매도구분", "매도");
                }
            }
        }
        else if (trCode.equals("TSC0011R"))	{
            // Reservation rows always get orderType "2", and their number, balance code, cancel
            // flag and time are then rewritten for display.
            hash.put(TradeMain.orderType, "2");

            removeComma(hash, "예약번호");
            hash.put("주문대상잔고구분코드", get주문대상잔고구분코드(hash.get("주문대상잔고구분코드")));
            String 취소여부 = hash.get("예약취소여부");
            // "Y" becomes "취소", "N" becomes a single space, and any other value is stored back
            // unchanged.
            if (취소여부.equals("Y")) {
                취소여부 = "취소";
            }else if(취소여부.equals("N")) {
                취소여부 = " ";
            }
            hash.put("예약취소여부", 취소여부);

            String time = hash.get("예약주문접수시각");
            // A six-digit time such as "093015" becomes "09:30:15", while values of any other
            // length are left as they are.
            if (time.length() == 6) {
                hash.put("예약주문접수시각", time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, 6));
            }
        }
    }

    /**
     * Because this overload passes an empty code, the stock-number checks in the four-argument
     * version always run for its callers.
     */
    public StockData[]  parseResult(PacketDecoder d, int nDataRows, int nStockCodeIndex) throws IOException
    {
        return parseResult(d, nDataRows, nStockCodeIndex, "");
    }

    public  StockData[]  parseResult(PacketDecoder d, int nDataRows, int nStockCodeIndex, String trCode) throws IOException
    {
        Log.i("stocktrade", "parseResult..");
        ArrayList<StockData> arr = new ArrayList<StockData>();
        // Exactly nDataRows reads are attempted, but rows that read as null or throw
        // NumberFormatException are skipped without ending the loop.
        for (int i = 0; i < nDataRows; i++) {
            StockData stock;
            try {
                stock = readStockData(d);
                if (stock == null)
                    continue;
            } catch (NumberFormatException nfe) {
                MyHelper.error(nfe);
                continue;
            }
            if (!trCode.equals("TRP6532R")) {
                // A stock number of "0" or an empty one ends the whole loop, not just this row.
                // The "0" row readStockData makes for an unlisted TTC8431R holding is kept instead.
                if (TextUtils.isEmpty(stock.getStockNo()) || stock .getStockNo().equals("0") && !getTrCode().equals("TTC8431R")) {
                    Log.i("stocktrade", "StockCode is zero");
                    break;
                }
                // A stock number of "-1" drops only that row, while the check above can end the
                // whole loop.
                if (stock.getStockNo().equals("-1")) {
                    continue;
                }
            }
            // When the top input option has stock selection enabled, only rows whose stock number
            // equals the chosen code are kept; otherwise every row that got this far is kept.
            if (!topInputOption.isUseJongmokChoice() || stock.getStockNo().equals(topInputOption.getJongmokCode())) {
                arr.add(stock);
            }
        }
        Log.i("stocktrade", "StockData Count=" + arr.size());

        // The list is copied into an array of exactly its size, so zero accepted rows yield an
        // empty array rather than null.
        StockData[] stocks = new StockData[arr.size()];
        arr.toArray(stocks);
        return stocks;
    }

    /**
     * The factories below differ only in the constant third argument they pass to ColumnInfo and,
     * in some overloads, a signed flag, and the layout tables pick their columns through them.
     */
    private static ColumnInfo Column(String name, int size)
    {
        return new ColumnInfo(name, size);
    }

    private static ColumnInfo Digits(String name, int size)
    {
        return new ColumnInfo(name, size, 1);
    }

    /**
     * Only 거래수량 and 유가잔고 in the transaction-history layout use this factory.
     */
    private static ColumnInfo Digits6(String name, int size)
    {
        return new ColumnInfo(name, size, 18);
    }

    private static ColumnInfo NativeInt32(String name, int size)
    {
        return new ColumnInfo(name, size, 7);
    }

    private static ColumnInfo NativeInt64(String name, int size)
    {
        return new ColumnInfo(name, size, 8);
    }

    /**
     * The three holdings profit fields and the summary block's 계좌 평가손익 합계 use this signed
     * overload.
     */
    private static ColumnInfo NativeInt64(String name, int size, boolean signed)
    {
        return new ColumnInfo(name, size, 8, signed);
    }

    private static ColumnInfo NativeDouble64(String name, int size)
    {
        return new ColumnInfo(name, size, 11);
    }

    /**
     * 평가손익률 and 평가수익율 in the holdings layout use this signed double overload.
     */
    private static ColumnInfo NativeDouble64(String name, int size, boolean signed)
    {
        return new ColumnInfo(name, size, 11, signed);
    }

    /**
     * DateString columns are the 대출일자, 만기일, 예약주문일, 거래일자 and 대출일 fields.
     */
    private static ColumnInfo DateString(String name, int size)
    {
        return new ColumnInfo(name, size, 4);
    }

    /**
     * Returns the shared page array and rebuilds it on the first call or whenever the StockData
     * class differs from the one used for the cached array.
     */
    public static XSearchIntent[] getSearchItems(
            Application app, Class<?> stockdataClass,
            Class<?> 예수금DataClass)
    {

        // The cache test compares only the first page's component class name with stockdataClass,
        // so a change of 예수금DataClass alone does not rebuild the array.
        if ( searchItems == null || !searchItems[0].getComponent().getClassName().equals(stockdataClass.getName()) )
        {
            // The six pages are built in a fixed order, and the two TTC8001R pages share one
            // column table while each has its own header.
            searchItems = new XSearchIntent[] {
                    체결목록_page = new XSearchIntent(
                            STR_체결목록, "TTC8001R",
                            app, stockdataClass,
                            체결목록조회_header,
                            체결목록조회,
                            TradeMain.NO_PAGE, false ),
                    미체결내역_page = new XSearchIntent(
                            STR_미체결목록, "TTC8001R",
                            app, stockdataClass,
                            미체결목록조회_header,
                            체결목록조회,
                            TradeMain.getTabIndex_정정(), false ),
                    보유잔고_page = new XSearchIntent(
                            STR_보유잔고, "TTC8431R",
                            app, stockdataClass,
                            보유잔고_header,
                            보유잔고,
                            TradeMain.getTabIndex_매도(), true),
                    예약주문_page = new XSearchIntent(
                            STR_예약주문목록조회, "TSC0011R",
                            app, stockdataClass,
                            예약주문목록_header,
                            예약주문목록,
                            TradeMain.getTabIndex_정정(),	false ),
                    예수금_page = new XSearchIntent(
                            STR_예수금조회, "TRP6531R",
                            app, 예수금DataClass,
                            예수금_header,
                            예수금,
                            TradeMain.NO_PAGE, false),

                    거래내역_page = new XSearchIntent(
                            STR_거래내역, "TRP6532R",
                            app, stockdataClass,
                            거래내역목록_header,
                            거래내역목록,
                            TradeMain.NO_PAGE
                    ),

            };

            // After building the pages, this loop gives extra setup to the 보유잔고 and 거래내역 pages,
            // found by table name.
            for (XSearchIntent intent : searchItems) {
                if (intent == null) continue;
                String tabName = Util.guardNull(intent.getTableName());
                if (tabName.equals(STR_보유잔고)) {
                    // Holdings get a favorites menu entry that uses the 보유수량 and 매입가 keys of each
                    // row.
                    intent.setAddFavlistMenu(true, STR_보유수량, STR_매입가);
                }
                if (tabName.equals(STR_거래내역)) {
                    // The history page enables its top inputs: six type choices with index 0
                    // selected, a date range from today to today, and stock selection, which
                    // parseResult's stock filter reads.
                    intent.topInputOption.setEnable(true);
                    String[] items = {"전체", "입출금", "입출고", "매매", "외화", "대출상환"};
                    intent.topInputOption.setDisplayType(items, 0);
                    String today = Util.getKSTNowDateYYYYMMDD();
                    Log.d("stocktrade", "XSearchIntent : today=" + today);
                    intent.topInputOption.setDisplayDate(today, today, 0);
                    intent.topInputOption.setDisplayJongmok();
                }
            }
        }
        return searchItems;
    }

    public static XSearchIntent findIntent(String trCode)
    {
        // The scan runs from the last entry to the first, so for "TTC8001R" it returns the 미체결
        // page at index 1, never the 체결 page at index 0, and an unknown code yields null.
        for (int i = searchItems.length; --i >= 0;) {
            if (searchItems[i].getTrCode().equals(trCode))
                return searchItems[i];
        }
        return null;
    }

    /**
     * The sequence code is cleared before the counter is pre-incremented, so a new session starts
     * without a code; a counter at 0 returns 1.
     */
    public int makeNewSessionId() {
        seqCode = null;
        return ++this.sessionId;
    }

    public int getSessionId() {
        return sessionId;
    }


    /**
     * The transaction-history layout again alternates data with one-byte separators; its 소득세, 주민세
     * and 농특세 fields feed the 제세금 total computed in readStockData.
     */
    private final static ColumnInfo[] 거래내역목록 = {
            Column("종합계좌번호", 8),
            Column("f01", 1),
            Column("계좌상품코드", 2),
            Column("f02", 1),
            DateString("거래일자", 8),
            Column("f03", 1),
            NativeInt32("거래순번", 4),
            Column("f04", 1),
            Column("계좌관리조직번호", 5),
            Column("f05", 1),
            Column("상품계약번호", 4),
            Column("f06", 1),
            Column(XSearchIntent.STR_종목코드, 12),
            Column("f07", 1),
            Column("상품유형코드", 3),
            Column("f08", 1),
            Column(XSearchIntent.STR_종목명, 60),
            Column("f09", 1),
            Column("처리조직번호", 5),
            Column("f10", 1),
            Column("계좌거래코드", 8),
            Column("f11", 1),
            Column("계좌적요코드", 5),
            Column("f12", 1),
            Column("단말매체종류코드", 2),
            Column("f13", 1),
            Column("보안접속구분코드", 2),
            Column("f14", 1),
            Digits6("거래수량", 23),
            Column("f15", 1),
            Digits("거래단가", 25),
            Column("f16", 1),
            Digits("거래금액", 23),
            Column("f17", 1),
            NativeInt64("이자금액", 8),
            Column("f18", 1),
            Digits("정산금액", 23),
            Column("f19", 1),
            NativeInt64("정산수량1", 8),
            Column("f20", 1),
            NativeInt64("예수금", 8),
            Column("f21", 1),
            Digits6("유가잔고", 23),
            Column("f22", 1),
            Column("통화코드", 3),
            Column("f23", 1),
            NativeInt64("외화거래금액", 8),
            Column("f24", 1),
            NativeInt64("외화정산금액", 8),
            Column("f25", 1),
            Digits("이후외화예수금액", 23),
            Column("f26", 1),
            Column("의뢰인명", 60),
            Column("f27", 1),
            Column("의뢰인실명확인번호유형코드", 2),
            Column("f28", 1),
            Column("의뢰인실명확인번호", 13),
            Column("f29", 1),
            Column("의뢰인전화번호", 20),
            Column("f30", 1),
            NativeInt32("개별업무관계인순번", 4),
            Column("f31", 1),
            Column("불능연락전화번호", 20),
            Column("f32", 1),
            Column("거래상대계좌표시내용", 500),
            Column("f33", 1),
            Column("전화신청여부", 1),
            Column("f34", 1),
            Column("납입회차", 2),
            Column("f35", 1),
            Column("주문일자", 8),
            Column("f36", 1),
            Column("취소여부", 1),
            Column("f37", 1),
            NativeInt32("시작거래순번", 4),
            Column("f38", 1),
            NativeInt32("원거래순번", 4),
            Column("f39", 1),
            Column("대외외부조직번호", 8),
            Column("f40", 1),
            Column("외부조직지점명", 60),
            Column("f41", 1),
            Column("수수료납입방법코드", 2),
            Column("f42", 1),
            Digits("수수료", 23),
            Column("f43", 1),
            Digits("미수발생금액1", 23),
            Column("f44", 1),
            NativeInt64("미수발생수량1", 8),
            Column("f45", 1),
            Digits("미수변제금액1", 23),
            Column("f46", 1),
            NativeInt64("미수변제수량1", 8),
            Column("f47", 1),
            Digits("미수연체이자금액1", 23),
            Column("f48", 1),
            NativeInt64("유가증권미수변제금액", 8),
            Column("f49", 1),
            NativeInt64("비저축미수변제금액", 8),
            Column("f50", 1),
            NativeInt64("미수확보금액", 8),
            Column("f51", 1),
            NativeInt64("미수금잔고금액", 8),
            Column("f52", 1),
            Column("종합과세유형코드", 2),
            Column("f53", 1),
            Column("과세구분코드", 2),
            Column("f54", 1),
            NativeInt64("소득세", 8),
            Column("f55", 1),
            NativeInt64("주민세", 8),
            Column("f56", 1),
            NativeInt64("법인세", 8),
            Column("f57", 1),
            NativeInt64("농특세", 8),
            Column("f58", 1),
            NativeInt64("교육세", 8),
            Column("f59", 1),
            NativeInt64("방위세", 8),
            Column("f60", 1),
            NativeInt64("양도세", 8),
            Column("f61", 1),
            NativeInt64("자산관리거래순번", 8),
            Column("f62", 1),
            Column("실거래일시1", 30),
            Column("f63", 1),
            Column("CMA자동거래여부", 1),
            Column("f64", 1),
            Digits("외화미수발생금액", 23),
            Column("f65", 1),
            Digits("외화미수변제금액", 23),
            Column("f66", 1),
            Digits("외화미수연체이자금액", 23),
            Column("f67", 1),
            Digits("외화미수금잔고금액", 23),
            Column("f68", 1),
            NativeInt64("수표금액", 8),
            Column("f69", 1),
            Column("계좌거래유형코드", 2),
            Column("f70", 1),
            DateString("대출일", 8),
            Column("f71", 1),
            Column("대출유형코드", 2),
            Column("f72", 1),
            NativeInt64("대출금액", 8),
            Column("f73", 1),
            NativeInt64("대출수량1", 8),
            Column("f74", 1),
            NativeInt64("대출단가", 8),
            Column("f75", 1),
            NativeInt64("대출잔고수량", 8),
            Column("f76", 1),
            NativeInt64("대출잔액", 8),
            Column("f77", 1),
            NativeInt64("상환금액", 8),
            Column("f78", 1),
            NativeInt64("상환이자", 8),
            Column("f79", 1),
            NativeInt64("상환연체이자금액", 8),
            Column("f80", 1),
            NativeInt64("대주이용료", 8),
            Column("f81", 1),
            NativeInt64("상환차금", 8),
            Column("f82", 1),
            Column("상세거래구분코드", 2),
            Column("f83", 1),
            Column("연계거래여부", 1),
            Column("f84", 1),
            NativeInt64("CMA", 8),
            Column("f85", 1),
            Digits("현지세금금액2", 23),
            Column("f86", 1),
            Column("처리조직명", 60),
            Column("f87", 1),
            Digits("위탁거래거래세", 23),
            Column("f88", 1),
            Column("거래종류", 60),
            Column("f89", 1),
            Column("거래상대계좌번호", 20),
            Column("f90", 1),
            Column("상대계좌", 60),
            Column("f91", 1),
            Column("연계은행명", 60),
            Column("f92", 1),
            NativeInt64("CMA포함예수금액", 8),
            Column("f93", 1),
            NativeInt64("부가세", 8),
            Column("f94", 1),
            Column("적용환율", 22),
            Column("f95", 1),
    };
    /**
     * 제세금 is the only header key with no column in the layout; readStockData adds it for TRP6532R
     * rows.
     */
    private final static String[] 거래내역목록_header = {
            "거래일자",
            "거래종류",
            "거래수량",
            "거래단가",
            "거래금액",
            "정산금액",
            "유가잔고",
            "수수료",
            "제세금",
            "소득세",
            "주민세",
            "농특세",
            "예수금",
            "CMA",
            "대출일",
            "상환금액",
            "대출잔액",
            "상환이자",
            "상대계좌",

    };
}
