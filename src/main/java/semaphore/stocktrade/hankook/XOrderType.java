/*
 * Describes the order kinds offered on the trading screens and turns each one into an encoded
 * request. Each subclass (cash, credit, amend, cancel) picks which XEncoder method fills the
 * request from the OrderArgs, and returns the transaction code string that goes with it. Each
 * subclass also tells the UI whether price and amount may be edited and which confirmation
 * question to show. getTradeHandlers builds, once, three lists of trade handlers placed at the 매수,
 * 매도 and 정정 tab indices of TradeMain, and each handler wraps one order kind.
 */
package semaphore.stocktrade.hankook;

import android.content.Intent;

import java.io.IOException;
import java.util.ArrayList;

import semaphore.stocktrade.core.OrderArgs;
import semaphore.stocktrade.core.OrderType;
import semaphore.stocktrade.ui.JungjungHandler;
import semaphore.stocktrade.ui.MaedoHandler;
import semaphore.stocktrade.ui.MaesuHandler;
import semaphore.stocktrade.ui.TradeHandler;
import semaphore.stocktrade.ui.TradeMain;

public abstract class XOrderType implements OrderType {
	/**
	 * Order-kind codes: 원주문유지 and 시장가정정 are character digits, while 주문취소 is the char with numeric
	 * value 0, not the digit '0'.
	 */
	static final char T_원주문유지='1';
	static final char T_시장가정정='2';
	static final char T_주문취소=0;

	/**
	 * Action codes returned by getAction and switched on in encodeOrderData. They widen to int
	 * when passed to the constructors, so '1' is stored as 49 and still matches the case labels.
	 */
	public static final char T_매도 = '1';
	public static final char T_매수 = '2';
	public static final char T_정정 = '3';
	public static final char T_취소 = '4';
		
	/**
	 * CREDIT_담보대출상환 shares the value 53 with 유통융자신규. CreditOrder tests for it only inside its T_매도
	 * branch, and the 매도 tab list is where it is used.
	 */
	public static final int CREDIT_유통융자신규 = 53;
	public static final int CREDIT_자기융자신규 = 54;
	public static final int CREDIT_유통대주신규 = 51;
	public static final int CREDIT_자기대주신규 = 52;
	public static final int CREDIT_유통융자상환 = 49;
	public static final int CREDIT_자기융자상환 = 50;
	public static final int CREDIT_유통대주상환 = 55;
	public static final int CREDIT_자기대주상환 = 56;
	public static final int CREDIT_담보대출상환 = 53;
	
	private static Intent maesuInfoPage = new Intent("semaphore.stockguru.SelectStock");
	
	public String label;
	private int action;
	
	XOrderType(String label, int action) {
		this.label=label;
		this.action=action;
	}
	public String getLabel() {
		return label;
	}
	public int getAction() {
		return action;
	}
	/**
	 * Defaults suited to cash orders; the credit and amend subclasses override what differs.
	 */
	public int getCreditType() {
		return 0;
	}
	public boolean isPriceEditable() {
		return true;
	}
	public String getPriceType() {
		return null;
	}
	public String getOrderConfirmQuestion() {
		return "\n위 내용으로 주문하시겠습니까?";
	}
	public boolean is자기융자상환() {
		return false;
	}
	public boolean isCredit() {
		return false;
	}
	
	/**
	 * @param encoder
	 * @param args
	 * @return TR code
	 * @throws IOException
	 */
	public abstract String encodeOrderData(XEncoder encoder, OrderArgs args) throws IOException;
	
	/**
	 * Casts the args option to XOrderOption. A null option passes through as null, and an option
	 * of another type throws ClassCastException.
	 */
	final static XOrderOption getOption(OrderArgs args) {
		return (XOrderOption) args.getOption();
	}


	/**
	 * Cash buy and sell, plus amend and cancel when built with those actions. A label containing
	 * 예약, or an option asking for reservation, sends buy and sell through the reservation encoder
	 * with TSC0008U instead of the immediate TTC0801U or TTC0802U.
	 */
	private static class CacheOrder extends XOrderType {
		CacheOrder(String label, int action) {
			super(label, action);
		}
		@Override
		public String encodeOrderData(XEncoder encoder, OrderArgs args) throws IOException {
			XOrderOption opt = getOption(args);
			// Because || short-circuits, opt is read here only when the label lacks 예약.
			boolean 예약 = label.contains("예약")||opt.forResevation();
			
			// Example: action T_매수 with label 현금매수 and no reservation encodes with encode현물매수주문
			// and returns TTC0802U. An unknown action encodes nothing and returns NNNN.
			switch (getAction()) {
			case T_매도:
				if (예약) {
					encoder.enc예약매수매도(false, false, 0, encoder, args,"TSC0008U");
					return "TSC0008U";
				}
				encoder.encode현물매도주문(encoder, args);
				return "TTC0801U";
			case T_매수:
				if (예약) {
					encoder.enc예약매수매도(true, false, 0, encoder, args,"TSC0008U");
					return "TSC0008U";
				}
				encoder.encode현물매수주문(encoder, args);
				return "TTC0802U";
			case T_정정:
			case T_취소:
				encoder.encode정정취소(encoder, args, getAction()==T_정정);
				return "TTC0803U";
			default:
				return "NNNN";
			}
		}
		/**
		 * Price stays editable for every action except cancel.
		 */
		public boolean isPriceEditable() {
			return getAction()!=T_취소;
		}
		@Override
		public int getTrCode() {
			return 0;
		}
		@Override
		public boolean isAmountEditable() {
			return false;
		}
	}
	
	/**
	 * Credit buy and sell. Reservation is decided before the action switch, so any reserved credit
	 * order goes out as TSC0008U, with the entering flag true only for T_매수.
	 */
	public static class CreditOrder extends XOrderType {
		int creditType;
		/**
		 * Holds the same action as the base class. The reservation branch reads this copy, while
		 * the switch reads getAction().
		 */
		int action;
		CreditOrder(String label, int action, int creditType) {
			super(label, action);
			this.action=action;
			this.creditType=creditType;
		}
		public int getCreditType() {
			return creditType;
		}
		@Override
		public String encodeOrderData(XEncoder encoder, OrderArgs args) throws IOException {			
			XOrderOption opt = getOption(args);
			boolean 예약 = label.contains("예약") || opt.forResevation();
			if (예약) {
				boolean entering = this.action==T_매수;
				encoder.enc예약매수매도(entering, true, creditType, encoder, args, "TSC0008U");				
				return "TSC0008U";
			}
			switch (getAction()) {
			case T_매수:
				encoder.encode신용매수매도주문(encoder, args, creditType, true);
				return "TTC0852U";
			case T_매도:
				// For 담보대출상환 the sale repays the loan through its own encoder and returns
				// TTC1901U; other credit sells return TTC0851U.
				if (creditType==CREDIT_담보대출상환) {
					encoder.encode신용담보대출상환(encoder, args, creditType, false);
					return "TTC1901U";
				} else {
					encoder.encode신용매수매도주문(encoder, args, creditType, false);
					return "TTC0851U";
				}
			default:
				return "NNNN";
			}
		}
		public boolean is자기융자상환() {
			return creditType == CREDIT_자기융자상환;
		}
		public boolean isAmountEditable() {
			return false;
		}
		@Override
		public boolean isCredit() {
			return true;
		}
		@Override
		public int getTrCode() {
			return 0;
		}
	}
	

	/**
	 * 주문 정정
	 */
	private static class UpdateOrder extends XOrderType {
		int creditType;
		UpdateOrder(String label, int action, int creditType) {
			super(label, action);
			this.creditType=creditType;
		}
		@Override
		public String encodeOrderData(XEncoder encoder, OrderArgs args) throws IOException {
			XOrderOption opt = getOption(args);
			// A reserved order is not amended here: NNNN is returned and nothing is encoded.
			boolean 예약 = label.contains("예약") || opt!=null&&opt.forResevation();
			if (예약)
				return "NNNN";
			encoder.encode정정취소(encoder, args, true);
			return "TTC0803U";
		}
		
		@Override
		public String getOrderConfirmQuestion() {
			// The question text depends on the stored action, so the same class can confirm either
			// a change or a cancel.
			if (getAction()==T_정정)
				return "\n위의 내용으로 주문을 변경하시겠습니까?";
			else
				return "\n위의 수량만큼 주문을 취소하시겠습니까?";
		}
		public String getPriceType() {
			return null;
		}
		@Override
		public int getTrCode() {
			return 0;
		}
		public boolean isPriceEditable() {
			return true;
		}
		@Override
		public boolean isAmountEditable() {
			return true;
		}
	}

	/**
	 * 주문 취소
	 */
	private static class CancelOrder extends XOrderType {

		/**
		 * The action is fixed to T_취소. A reserved order cancels through encode예약취소 and TSC0009U;
		 * any other order uses the shared amend/cancel encoder with the amend flag false.
		 */
		CancelOrder(String label) {
			super(label, T_취소);
		}
		@Override
		public String encodeOrderData(XEncoder encoder, OrderArgs args) throws IOException {
			XOrderOption opt = getOption(args);
			boolean 예약 = label.contains("예약") || opt!=null&&opt.forResevation();
			if (예약) {
				encoder.encode예약취소(encoder, args);
				return "TSC0009U";
			}
			encoder.encode정정취소(encoder, args, false);
			return "TTC0803U";
		}

		public String getOrderConfirmQuestion() {
			return "\n 주문을 취소하시겠습니까?";
		}

		@Override
		public int getTrCode() {
			return 0;
		}

		@Override
		public boolean isPriceEditable() {
			return false;
		}

		@Override
		public boolean isAmountEditable() {
			return true;
		}

	}


	/**
	 * Trade handlers of the 매수, 매도 and 정정 tabs, built on first use
	 * and handed out by getTradeHandlers(tab index).
	 */
	private static ArrayList<TradeHandler>[] tradeHandlerLists;
	/**
	 * Builds all three lists on the first call and returns the cached list afterwards. An idx
	 * outside 0..2 throws ArrayIndexOutOfBoundsException.
	 */
	public static ArrayList<TradeHandler> getTradeHandlers(int idx) {
		if (tradeHandlerLists==null) {
			tradeHandlerLists = new ArrayList[3];
			ArrayList<TradeHandler> list; 
			list= new ArrayList<TradeHandler>();
			list.add(new MaesuHandler(0, new CacheOrder("현금매수", T_매수) ));
			list.add(new MaesuHandler(0, new CreditOrder("자기융자신규 ", T_매수, CREDIT_자기융자신규) ));
			
			list.add(new MaesuHandler(0, new CreditOrder("유통융자신규", T_매수, CREDIT_유통융자신규) ));

			// The 대주상환 handlers sit in the 매수 tab but use MaedoHandler. They therefore pick from
			// the holdings page and read the orderable-quantity and loan-date fields.
			list.add(
				new MaedoHandler(XSearchIntent.보유잔고_page, 
						new CreditOrder("자기대주상환", T_매수, CREDIT_자기대주상환) )
					. setAmountFieldName("주문가능수량").setCreditDateFieldName("대출일자") );
			
			list.add(
				new MaedoHandler(XSearchIntent.보유잔고_page, 
						new CreditOrder("유통대주상환", T_매수, CREDIT_유통대주상환) )
				. setAmountFieldName("주문가능수량").setCreditDateFieldName("대출일자") );
			tradeHandlerLists[TradeMain.getTabIndex_매수()]=list;

			
			list= new ArrayList<TradeHandler>();
			list.add(
				new MaedoHandler(XSearchIntent.보유잔고_page, new CacheOrder("현금매도", T_매도) ) 
				.setAmountFieldName("주문가능수량"));

			list.add(
				new MaedoHandler(XSearchIntent.보유잔고_page,
						new CreditOrder("자기융자상환", T_매도, CREDIT_자기융자상환) )
						.setAmountFieldName("주문가능수량").setCreditDateFieldName("대출일자"));

			list.add(
				new MaedoHandler(XSearchIntent.보유잔고_page,
						new CreditOrder("유통융자상환", T_매도, CREDIT_유통융자상환) )
				.setAmountFieldName("주문가능수량").setCreditDateFieldName("대출일자"));

			list.add(
				new MaedoHandler(XSearchIntent.보유잔고_page,
						new CreditOrder("자기대주신규", T_매도, CREDIT_자기대주신규) )
				.setAmountFieldName("주문가능수량").setCreditDateFieldName("대출일자"));
			
			list.add(
				new MaedoHandler(XSearchIntent.보유잔고_page,
						new CreditOrder("유통대주신규", T_매도, CREDIT_유통대주신규) )
				.setAmountFieldName("주문가능수량").setCreditDateFieldName("대출일자"));
			
			list.add(
				new MaedoHandler(XSearchIntent.보유잔고_page, 
						new CreditOrder("담보대출상환", T_매도, CREDIT_담보대출상환) )
				.setAmountFieldName("주문가능수량").setCreditDateFieldName("대출일자"));

			tradeHandlerLists[TradeMain.getTabIndex_매도()]=list;

			
			// On the 정정 tab, amend and cancel of unfilled orders read 잔여수량 from the 미체결내역 page,
			// while reservation cancel reads 예약수량 from the 예약주문 page.
			list= new ArrayList<TradeHandler>();
			list.add(
				new JungjungHandler(XSearchIntent.미체결내역_page, 
					new UpdateOrder("주문 정정", T_정정, -1) ).setAmountFieldName("잔여수량"));

			list.add(
				new JungjungHandler(XSearchIntent.미체결내역_page, new CancelOrder("주문 취소") ).setAmountFieldName("잔여수량"));

			list.add(
				new JungjungHandler(XSearchIntent.예약주문_page, new CancelOrder("예약 취소") ).setAmountFieldName("예약수량"));
			tradeHandlerLists[TradeMain.getTabIndex_정정()]=list;
		}
		
		return tradeHandlerLists[idx];
	}

}
