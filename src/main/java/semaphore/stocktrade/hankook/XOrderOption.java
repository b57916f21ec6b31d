package semaphore.stocktrade.hankook;

import java.util.ArrayList;

import semaphore.stocktrade.core.OrderOption;

public class XOrderOption implements OrderOption {
    //체결조건 구분
    static final char 체결_NORMAL = '\0';      //지정가, 시장가 등 일반 체결
    static final char 체결_IOC = '\u0001';      //IOC: 즉시체결, 잔량취소
    static final char 체결_FOK = '\u0002';      //FOK: 즉시체결, 전량취소

    private static ArrayList<OrderOption> optionList = new ArrayList<>();

    //주문구분코드(2)
    public static final int PRICE_지정가 = 0;
    public static final int PRICE_시장가 = 1;
    public static final int PRICE_조건부지정가 = 2;
    public static final int PRICE_최유리지정가 = 3;
    public static final int PRICE_최우선지정가 = 4;
    public static final int PRICE_장전시간외 = 5;
    public static final int PRICE_장후시간외 = 6;
    public static final int PRICE_시간외단일가 = 7;
    public static final int PRICE_지정가_IOC = 11;
    public static final int PRICE_지정가_FOK = 12;
    public static final int PRICE_시장가_IOC = 13;
    public static final int PRICE_시장가_FOK = 14;
    public static final int PRICE_최유리지정가_IOC = 15;
    public static final int PRICE_최유리지정가_FOK = 16;

    static {
        //화면 순서대로 초기화
        optionList.add(create("지정가", PRICE_지정가));
        optionList.add(create("시장가", PRICE_시장가));
        optionList.add(create("조건부지정가", PRICE_조건부지정가));
        optionList.add(create("최유리지정가", PRICE_최유리지정가));
        optionList.add(create("최우선지정가", PRICE_최우선지정가));

        optionList.add(create("지정가(IOC)", PRICE_지정가_IOC));
        optionList.add(create("시장가(IOC)", PRICE_시장가_IOC));
        optionList.add(create("최유리(IOC)", PRICE_최유리지정가_IOC));

        optionList.add(create("지정가(FOK)", PRICE_지정가_FOK));
        optionList.add(create("시장가(FOK)", PRICE_시장가_FOK));
        optionList.add(create("최유리(FOK)", PRICE_최유리지정가_FOK));

        //시간외시장
        optionList.add(create("장전시간외종가", PRICE_장전시간외));
        optionList.add(create("장후시간외종가", PRICE_장후시간외));

        optionList.add(create("시간외단일가", PRICE_시간외단일가));

        //예약매수, 매도
        optionList.add(create("지정가(예약)", PRICE_지정가));
        optionList.add(create("시장가(예약)", PRICE_시장가));
        optionList.add(create("조건부지정가(예약)", PRICE_조건부지정가));
    }

    private String label;

    //종류
    private int priceType;
    private char conclusion;
    private boolean forReservation;

    private static XOrderOption create(String label, int priceType) {
        XOrderOption option = new XOrderOption();
        option.label = label;
        option.priceType = priceType;
        option.conclusion = option.getConclusionType(label);
        option.forReservation = label.contains("예약");

        return option;
    }

    public int getPriceType() {
        return priceType;
    }

    @Override
    public String getPriceTypeLabel() {
        if (priceType != PRICE_지정가) {
            int parenIndex = label.indexOf('(');         //0-based
            if (parenIndex > 0)
                return label.substring(0, parenIndex);
        }
        return null;
    }

    public int getConclusionType() {
        return conclusion;
    }

    public boolean forResevation() {
        return forReservation;
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public boolean isPriceEditable() {
        int priceType = getPriceType();
        return priceType == PRICE_지정가
                || priceType == PRICE_조건부지정가
                || priceType == PRICE_시간외단일가
                || priceType == PRICE_지정가_IOC
                || priceType == PRICE_지정가_FOK
                ;
    }

    //체결조건(구분) 분류
    private char getConclusionType(String key) {
        char result = 체결_NORMAL;

        if (key.contains("IOC")) {
            result = 체결_IOC;
        } else if (key.contains("FOK")) {
            result = 체결_FOK;
        }

        return result;
    }

    public static ArrayList<OrderOption> getOptionList() {
        return optionList;
    }
}
