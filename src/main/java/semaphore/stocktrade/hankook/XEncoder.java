/*
 * Builds the fixed-width request bodies for cash and credit orders, order changes and cancels,
 * reservation orders and their cancels, credit-loan repayment, and orderable-quantity queries.
 * Every body starts with the prefix from createPacketEncoderWithAccountNo: the account number, the
 * product number and the encrypted password padded to 84 bytes, optionally followed by the 12-byte
 * stock code. Each caller then appends its own fields, and the layout is positional, so the order
 * of writes is the format. Order methods check the total length with Util.sizeEqualAssert and wrap
 * the body with XPacket.getOrderTRData under a TR id, writing the result into the encoder
 * argument. The two max-amount methods instead load the body into this instance and return the TR
 * id.
 */
package semaphore.stocktrade.hankook;

import com.wise.net.PacketEncoder;

import java.io.IOException;

import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.core.OrderArgs;
import semaphore.stocktrade.core.StockData;
import semaphore.stocktrade.core.TradeAccount;
import semaphore.stocktrade.hankook.common.Mylog;
import semaphore.stocktrade.hankook.protocol.BanKISAccoutInfo;
import semaphore.stocktrade.util.Util;

/**
 * Extends PacketEncoder so the max-amount methods can hold their body in this instance's own
 * buffer, while the order methods write into whichever XEncoder is passed in.
 */
public class XEncoder extends PacketEncoder {
    /**
     * 계좌정보를 붙인 패킷인코더를 생성한다.
     */
    private PacketEncoder createPacketEncoderWithAccountNo(TradeAccount account) throws IOException {
        // Account and product numbers come from the account info that XPacket finds by account
        // number. The password is taken from the TradeAccount and encrypted by XPacket before it
        // is space-padded to 84 bytes.
        BanKISAccoutInfo accoutInfo = XPacket.findAccountInfo(account.getAccountNo());
        PacketEncoder encoder = new PacketEncoder();
        encoder.reset();
        encoder.writeBytes(accoutInfo.getAccountNo());
        encoder.writeBytes(accoutInfo.getAccountProductNo());
        encoder.writeBytes(XPacket.getEncPassword(account.getPlainPassword()), ' ', 84);

        return encoder;
    }

    /**
     * 계좌번호, 종목번호 까지 붙인 PacketEncoder 생성한다.
     */
    private PacketEncoder createPacketEncoderWithAccountNo(TradeAccount account, String stockNo) throws IOException {
        // Both overloads share the same head, so the order methods that carry a stock code only
        // differ from those that don't by these 12 bytes.
        PacketEncoder encoder = createPacketEncoderWithAccountNo(account);

        //종목번호
        encoder.writeBytes(stockNo, ' ', 12);

        return encoder;
    }

    /**
     * 주문 가능 수량, 금액 계산.
     * 현물매도: 계좌번호, 비번, 종목번호, 1주가격, 주문구분
     *
     * @param trId      거래Id
     * @param stockNo   종목번호
     * @param price     1주가격
     * @param orderType 매수/매도 정보
     * @param account   계좌정보
     * @param option    주문유형정보
     */
    String encodeMaxAmount(String trId, String stockNo, int price, XOrderType orderType, TradeAccount account, XOrderOption option) throws IOException {
        // The body is the prefix, the 10-digit price, the 2-digit price-type code from option, and
        // two include flags.
        PacketEncoder requestEncoder = createPacketEncoderWithAccountNo(account, stockNo);

        // 1주가격(10)
        requestEncoder.writeLong(price);

        // 주문구분코드(2)
        requestEncoder.writeDigits(option.getPriceType(), 2, true);

        //포함여부 플래그 2개 ('N')
        requestEncoder.write(78);
        // Byte 78 is ASCII 'N', so each flag is one character.
        requestEncoder.write(78);

        byte[] data = requestEncoder.getData();
        // The reset discards anything earlier written to this instance before the body is copied
        // in. The TR id is only returned, not written, so it is left to the caller to send it with
        // this data.
        reset();
        write(data);

        return trId;
    }

    /**
     * 주문 가능 수량, 금액 계산.(신용)
     *
     * @param price     1주가격
     */
    String encodeMaxAmountByCredit(String trId, String stockNo, int price, XOrderType.CreditOrder orderType, TradeAccount account, XOrderOption option) throws IOException {
        // Same layout as encodeMaxAmount, with a 2-byte credit type after the price-type code. The
        // credit type from orderType goes through toCreditTo신용유형, so it must be a character code
        // such as '1'.
        PacketEncoder requestEncoder = createPacketEncoderWithAccountNo(account, stockNo);

        // 1주가격(10)
        requestEncoder.writeLong(price);

        // 주문구분코드(2)
        requestEncoder.writeDigits(option.getPriceType(), 2, true);

        //신용유형(2)
        requestEncoder.writeDigits(toCreditTo신용유형(orderType.getCreditType()), 2, true);

        //포함여부 플래그 2개 ('N')
        requestEncoder.write(78);
        requestEncoder.write(78);

        byte[] data = requestEncoder.getData();
        reset();
        write(data);

        return trId;
    }

    //편의 메서드
    final String encodeMaxAmountCalcRequest(String stockNo, int price, XOrderType orderType,
                                                 TradeAccount account, XOrderOption option) throws IOException {
        Mylog.d("현물주문가능수량조회..");
        // The cash query uses TTC8908R and the credit query below uses TTC8909R. The wrapper
        // chosen decides which query is built.
        String trId = "TTC8908R";
        return encodeMaxAmount(trId, stockNo, price, orderType, account, option);
    }

    //편의 메서드
    final String encodeMaxCreditAmountCalcRequest(String stockNo, int price, XOrderType.CreditOrder orderType,
                                                  TradeAccount account, XOrderOption option) throws IOException {
        Mylog.d("신용주문가능수량조회..");
        String trId = "TTC8909R";
        return encodeMaxAmountByCredit(trId, stockNo, price, orderType, account, option);
    }

    /*
     * 주식주문(현금) - 현물 매수
     */
    public void encode현물매수주문(XEncoder encoder, OrderArgs args) throws IOException {
        Mylog.d("현물매수.. ");
        XOrderOption options = (XOrderOption) args.getOption();
        // The buy body is the prefix with the stock code, the price-type code, the quantity, the
        // price and a blank 20-byte reuse account field, with no side field.
        PacketEncoder requestEncoder = createPacketEncoderWithAccountNo(args.account, args.stockNo);

        //주문구분코드(2)
        requestEncoder.writeDigits(options.getPriceType(), 2, true);

        //주문수량(10)
        Mylog.d(String.format("계좌번호=%s, amout=%d, price=%d"
                , args.account.getAccountNo()
                , args.amount, args.price));
        requestEncoder.writeInt(args.amount);

        //1주가격(10)
        requestEncoder.writeLong(args.price);

        //재사용계좌번호를 공란으로 보냄
        requestEncoder.writeBytes(" ", ' ', 20);

        byte[] data = requestEncoder.getData();
        // 140 is the expected byte count of the buy body. The sell body adds only the 2-byte 매매구분
        // field, which is why it checks 142.
        Util.sizeEqualAssert(data.length, 140, "encode현물매수주문");

        // TTC0802U marks a cash buy. The body reaches the caller's encoder only through
        // getOrderTRData.
        encoder.write(XPacket.getOrderTRData(args.account.getAccountNo(), "TTC0802U", data, 0 /* 전문 추가 길이 */));
    }

    /*
     * 주식주문(현금) - 현물 매도
     */
    public void encode현물매도주문(XEncoder encoder, OrderArgs args) throws IOException {
        Mylog.d("현물매도.. ");
        XOrderOption options = (XOrderOption) args.getOption();
        PacketEncoder requestEncoder = createPacketEncoderWithAccountNo(args.account, args.stockNo);

        Mylog.d(String.format("계좌번호=%s, amout=%d, price=%d"
                , args.account.getAccountNo()
                , args.amount, args.price));

        //매매구분(2)
        requestEncoder.writeDigits(1, 2, true);

        //주문구분코드(2)
        requestEncoder.writeDigits(options.getPriceType(), 2, true);

        //주식수량(10)
        requestEncoder.writeInt(args.amount);

        //1주가격(10)
        requestEncoder.writeLong(args.price);

        //재사용계좌번호
        requestEncoder.writeBytes(" ", ' ', 20);

        byte[] data = requestEncoder.getData();
        Util.sizeEqualAssert(data.length, 142, "encode현물매도주문");

        // TTC0801U marks a cash sell.
        encoder.write(XPacket.getOrderTRData(args.account.getAccountNo(), "TTC0801U", data, 0 /* 전문 추가 길이 */));
    }

    /**
     * @return 주문번호가 9자리 이상이면 true
     */
    private boolean isValid주문번호(String orderNo) {
        // Only length is checked. null fails, "12345678" (8 chars) fails and "123456789" passes.
        return orderNo != null && orderNo.length() > 8;
    }

    /* 주식주문(정정취소)
     *
     * @param isChange true:정정, false:취소
     */
    public void encode정정취소(XEncoder encoder, OrderArgs args, boolean isChange) throws IOException {
        Mylog.d("정정취소.. ");
        // Change and cancel requests carry no stock code, so only the account prefix is used.
        PacketEncoder requestEncoder = createPacketEncoderWithAccountNo(args.account);

        //KRX 전송주문조직번호(5)
        requestEncoder.writeBytes(" ", ' ', 5);

        //원주문번호(10)
        String orderNo = getOrderNo(args.orderInfo);
        // On a bad number the user sees an alert and the method returns before writing anything,
        // so the caller's encoder gets no request for this call.
        if (!isValid주문번호(orderNo)) {
            TradeApp.showAlert(isChange ? "주문정정" : "주문취소", "잘못된 주문번호입니다. 다시 주문번호를 선택해주세요!");
            return;
        }
        requestEncoder.writeBytes(orderNo, ' ', 10);

        //주문구분(2)
        String orderDiv;
        String changeDiv;

        //정정취소구분코드(2)
        if (isChange) {
            //정정: 기존 주문구분 그대로
            orderDiv = get주문구분코드(args.orderInfo);
            changeDiv = "01";
        } else {
            orderDiv = "00";
            changeDiv = "02";
        }

        // orderDiv is padded to 2 bytes. changeDiv is written unpadded, and both of its values are
        // exactly 2 characters.
        requestEncoder.writeBytes(orderDiv, ' ', 2);

        requestEncoder.writeBytes(changeDiv);

        //취소수량(10)
        requestEncoder.writeInt(args.amount);

        //1주가격(10)
        requestEncoder.writeLong(args.price);

        //전량취소여부(1)
        requestEncoder.writeBytes("N"); //일부취소

        //재사용계좌번호
        requestEncoder.writeBytes(" ", ' ', 20);

        byte[] data = requestEncoder.getData();
        // 146 is the prefix without a stock code plus 5+10+2+2+10+10+1+20 bytes of fields.
        Util.sizeEqualAssert(data.length, 146, "encode정정취소");

        encoder.write(XPacket.getOrderTRData(args.account.getAccountNo(), "TTC0803U", data, 0 /* 전문 추가 길이 */));
    }

    public String getOrderNo(StockData stockData) {
        // The original order number is read from the selected order row under the 주문번호 key and
        // logged.
        String orderNo = stockData.getValue("주문번호");
        Mylog.dd("주문번호", orderNo);
        return orderNo;
    }

    public String get주문구분코드(StockData stockData) {
        return stockData.getValue("주문구분코드");
    }

    /**
     * 주식예약주문 (매수/매도)
     *
     * @param isBuy     매수/매도
     * @param isCredit  신용주문 여부
     * @param creditType 신용유형 ('1'~'8')
     * @param args      계좌, 종목코드, 가격, 수량, 주문유형
     * @param trId      예약주문 TR Id
     */
    public void enc예약매수매도(boolean isBuy, boolean isCredit, int creditType, XEncoder encoder, OrderArgs args, String trId) throws IOException {
        // The side is written as 02 for buy and 01 for sell. A cash order sends 10 (0x0a) as its
        // credit type and 8 spaces as its loan date. A credit order maps creditType through
        // toCreditTo신용유형 and sends args.date$. The reservation number, reuse number and validity
        // date all go out blank.
        XOrderOption options = (XOrderOption) args.getOption();
        PacketEncoder requestEncoder = createPacketEncoderWithAccountNo(args.account, args.stockNo);

        //주문수량(10)
        requestEncoder.writeInt(args.amount);

        //1주가격(10)
        requestEncoder.writeLong(args.price);

        //매수/매도(2)
        requestEncoder.writeDigits(isBuy ? 2 : 1, 2, true);

        //주문구분(2)
        requestEncoder.writeDigits(options.getPriceType(), 2, true);

        //신용유형(2), 현금주문은 10
        if (isCredit)
            requestEncoder.writeDigits(toCreditTo신용유형(creditType), 2, true);
        else //현금주문
            requestEncoder.writeDigits(0x0a, 2, true);

        //대출일(8)
        if (isCredit)
            requestEncoder.writeBytes(args.date$, ' ', 8);
        else
            requestEncoder.writeBytes("", ' ', 8);

        //예약번호
        requestEncoder.writeBytes(" ", ' ', 8);

        //재사용주문번호
        requestEncoder.writeBytes(" ", ' ', 20);

        //예약유효일자(8)	예)20201022
        requestEncoder.writeBytes(" ", ' ', 8);

        //SIMP구분(4)
        requestEncoder.writeDigits(0, 4, false);

        byte[] data = requestEncoder.getData();
        Util.sizeEqualAssert(data.length, 172, "enc예약매수매도");

        // The TR id comes from the caller, so one layout serves both reservation buy and
        // reservation sell.
        encoder.write(XPacket.getOrderTRData(args.account.getAccountNo(), trId, data, 0 /* 전문 추가 길이 */));
    }

    /**
     * 신용유형
     * 21	자기융자일반형
     * 22	자기융자유통형
     * 23	유통융자형
     * 24	예수금형
     * 25	공여형
     * 26	자기대주일반형
     * 27	자기대주유통형
     * 28	공여대주형
     *
     * @param creditType '1'~'8'
     * @return 신용주문 Value
     */
    public static int toCreditTo신용유형(int creditType) {
        int creditTypeCode = 0; //신용유형(2)
        // The case labels are char literals, so creditType must be a character code. For example
        // '1' (49) maps to 0x1B, while the integer 1 falls to default and yields 0.
        switch (creditType) {
            case '1':
                creditTypeCode = 0x1B;
                break;
            case '2':
                creditTypeCode = 0x19;
                break;
            case '3':
                creditTypeCode = 0x16;
                break;
            case '4':
                creditTypeCode = 0x18;
                break;
            case '5':
                creditTypeCode = 0x17;
                break;
            case '6':
                creditTypeCode = 0x15;
                break;
            case '7':
                creditTypeCode = 0x1a;
                break;
            case '8':
                creditTypeCode = 0x1c;
                break;
            default:
                // Any value outside '1'..'8' yields 0. Callers still write that 0 as a 2-digit
                // field without rejecting it.
                creditTypeCode = 0x00;
                break;
        }

        Mylog.d("신용유형 creditType=" + creditType + ", creditType2=" + creditTypeCode);
        return creditTypeCode;
    }

    /**
     * 신용담보대출 상환.
     */
    public void encode신용담보대출상환(XEncoder encoder, OrderArgs args, int loanType, boolean strict) throws IOException {
        Mylog.d("담보대출상환");
        XOrderOption options = (XOrderOption) args.getOption();
        // The repayment sell body is the prefix with the stock code, then the fixed 매매구분 01, the
        // price type, the loan date from args.date$, the quantity, the price, a blank reuse number
        // and N for full repayment.
        PacketEncoder requestEncoder = createPacketEncoderWithAccountNo(args.account, args.stockNo);

        //매매구분(2)
        //01	상환매도
        requestEncoder.writeBytes("01");

        //주문구분(2)
        requestEncoder.writeDigits(options.getPriceType(), 2, true);

        //대출일(8) like"20211126"
        requestEncoder.writeBytes(args.date$, ' ', 8);

        //주문수량(10)
        requestEncoder.writeInt(args.amount);

        //1주가격(10)
        requestEncoder.writeLong(args.price);

        //재사용주문번호
        requestEncoder.writeBytes(" ", ' ', 20);

        //대출전액상환여부(1)
        requestEncoder.writeBytes("N");

        byte[] data = requestEncoder.getData();
        Util.sizeEqualAssert(data.length, 151, "담보대출상환");

        // TTC1901U identifies the repayment request.
        encoder.write(XPacket.getOrderTRData(args.account.getAccountNo(), "TTC1901U", data, 0 /* 전문 추가 길이 */));
    }

    /*
     * 주식주문(신용) - 신용 매수/매도
     */
    public void encode신용매수매도주문(XEncoder encoder, OrderArgs args, int creditType, boolean isBuy) throws IOException {
        Mylog.d(isBuy ? "신용매수.." : "신용매도..");
        XOrderOption options = (XOrderOption) args.getOption();
        // The field order here differs from repayment: the credit type and loan date come before
        // the price-type code.
        PacketEncoder requestEncoder = createPacketEncoderWithAccountNo(args.account, args.stockNo);

        //매매구분(2)
        requestEncoder.writeBytes("01");

        //신용유형(2)
        requestEncoder.writeDigits(toCreditTo신용유형(creditType), 2, true);

        //대출일(8)
        requestEncoder.writeBytes(args.date$, ' ', 8);

        //주문구분(2)
        requestEncoder.writeDigits(options.getPriceType(), 2, true);

        //주문수량(10)
        requestEncoder.writeInt(args.amount);

        //1주가격(10)
        requestEncoder.writeLong(args.price);

        //재사용주문번호
        requestEncoder.writeBytes(" ", ' ', 20);

        //대출전액상환여부(1)
        requestEncoder.writeBytes("N");

        //결제일지정(1)
        requestEncoder.writeBytes("N");

        byte[] data = requestEncoder.getData();
        // 154 is three bytes more than the 151 of repayment: the 2-byte credit type plus the
        // 1-byte settlement-date flag.
        Util.sizeEqualAssert(data.length, 154, isBuy ? "신용매수.." : "신용매도..");

        String transId;
        // Only the TR id differs between credit buy and credit sell. The body, including 매매구분 01,
        // is identical.
        if (isBuy)
            transId = "TTC0852U"; //신용매수
        else
            transId = "TTC0851U"; //신용매도
        encoder.write(XPacket.getOrderTRData(args.account.getAccountNo(), transId, data, 0 /* 전문 추가 길이 */));
    }

    /*
     * 예약주문 취소
     */
    public void encode예약취소(XEncoder encoder, OrderArgs args) throws IOException {
        Mylog.d("예약취소..");
        // A reservation cancel needs only the account prefix plus three values from the selected
        // reservation row.
        PacketEncoder requestEncoder = createPacketEncoderWithAccountNo(args.account);

        //예약주문일(8)
        String reservationDate = args.orderInfo.getValue("예약주문일");
        // The stored date is normalised by Util.getDateYYYYMMDD and then written unpadded, like
        // the organization number. Their lengths therefore go straight into the 111-byte check.
        reservationDate = Util.getDateYYYYMMDD(reservationDate);
        String reservationNumber = args.orderInfo.getValue("예약번호");
        String organizationNumber = args.orderInfo.getValue("예약주문조직번호");

        requestEncoder.writeBytes(reservationDate);

        //예약번호
        requestEncoder.writeInt(Integer.parseInt(reservationNumber));

        //예약주문조직번호
        requestEncoder.writeBytes(organizationNumber);

        byte[] data = requestEncoder.getData();
        Util.sizeEqualAssert(data.length, 111, "encode예약취소");

        // TSC0009U identifies the reservation cancel.
        encoder.write(XPacket.getOrderTRData(args.account.getAccountNo(), "TSC0009U", requestEncoder.getData(), 0 /* 전문 추가 길이 */));
    }
}
