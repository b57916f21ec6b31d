/*
 * Abstract base for order handlers of one order type. It checks the amount and price typed into a
 * BaseTradeForm, builds OrderArgs, optionally runs WarningChecker, shows a confirmation dialog and
 * passes the order to TradeSession. sendOrderRequest is the entry point; it reaches
 * _sendOrderRequest either directly or from a warning dialog's listener. Builder-style setters
 * name StockData fields, which the getters read from the stock selected in TradeMain. initForm or
 * initOrderPanel must set form before a TR 4030, credit type 50 order is confirmed. Cash and
 * margin buys also start a background lookup of risk designations, shown as an alert.
 */
package semaphore.stocktrade.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.core.OrderArgs;
import semaphore.stocktrade.core.OrderOption;
import semaphore.stocktrade.core.OrderType;
import semaphore.stocktrade.core.StockCodeMng;
import semaphore.stocktrade.core.StockData;
import semaphore.stocktrade.core.TradeAccount;
import semaphore.stocktrade.core.TradeSession;
import semaphore.stocktrade.core.WarningChecker;
import semaphore.stocktrade.util.Util;

public abstract class TradeHandler
{
	/**
	 * selectStockForOrder writes its extras into this shared instance, which TradeSession also
	 * keeps as the current search intent.
	 */
	private Intent stockPicker;
	private OrderType orderType;
	/**
	 * orderType supplies the label, confirmation question, price type, TR code and credit type;
	 * orderType2 is used only for the serial number lookup request.
	 */
	private OrderType orderType2;
	/**
	 * The confirmation listener reads the serial number through args.tradeHandler.form, which
	 * points here.
	 */
	public BaseTradeForm form;
	/**
	 * Each names a StockData field of the selected stock; a null name makes the matching getter
	 * return null.
	 */
	private String amountFieldName;
	private String priceTypeFieldName;
	private String creditDateFieldName;
	/**
	 * Sent to the stock picker as extras; both stay null unless setExtraFilter is called.
	 */
	private String extraFilterFieldName = null;
	private String extraFilterString = null;
	/**
	 * Set by _sendOrderRequest just before each getRiskCode task is built; the task copies it when
	 * constructed.
	 */
	private String RiskCode="";
	
	/**
	 * The setters return this so they can be chained.
	 */
	public TradeHandler setAmountFieldName(String amountFieldName)
	{
		this.amountFieldName = amountFieldName;
		return this;
	}
	
	public TradeHandler setPriceTypeFieldName(String priceTypeFieldName)
	{
		this.priceTypeFieldName = priceTypeFieldName;
		return this;
	}
	
	public TradeHandler setCreditDateFieldName(String creditDateFieldName)
	{
		this.creditDateFieldName = creditDateFieldName;
		return this;
	}
	
	public TradeHandler setExtraFilter(String extraFilterFieldName, String extraFilterString)
	{
		this.extraFilterFieldName = extraFilterFieldName;
		this.extraFilterString = extraFilterString;
		return this;
	}
	
	TradeHandler(Intent stockPicker, OrderType orderType, OrderType orderType2)
	{
		this.stockPicker = stockPicker;
		this.orderType = orderType;
		this.orderType2 = orderType2;
	}

	/**
	 * With this constructor orderType2 stays null, so getOrderType2 returns null.
	 */
	TradeHandler(Intent stockPicker, OrderType orderType)
	{
		this.stockPicker = stockPicker;
		this.orderType = orderType;
	}
	
	public abstract void processOrder(BaseTradeForm form);
	
	@Override
	public String toString() 
	{
		// _sendOrderRequest compares this label with the cash and margin buy labels.
		return orderType.getLabel();
	}

	public Intent getStockPicker() 
	{
		return stockPicker;
	}
	
	/**
	 * On confirm, the form is the invoking activity that receives the picker's result.
	 */
	public void selectStock(final BaseTradeForm form)
	{
		TradeApp.showConfirm("보유 주식 선택", "보유 주식을 선택하십시오.", new TradeApp.ConfirmListener() {
			@Override
			public synchronized void onClick(DialogInterface dialog, int which)
			{
				selectStockForOrder(form);
			}
		});
	}
	
	/**
	 * 34564 is the request code that startActivityForResult returns to the invoker's
	 * onActivityResult.
	 */
	public void selectStockForOrder(Activity invoker) 
	{
		stockPicker.putExtra("showDetailOnClick", false);
		stockPicker.putExtra("fromOrderTab", true);
		stockPicker.putExtra("extraFilterFieldName", extraFilterFieldName);
		stockPicker.putExtra("extraFilterString", extraFilterString);
		
		TradeSession session = TradeSession.getInstance();
		session.setCurrentSearchIntent(stockPicker);
		
		invoker.startActivityForResult(stockPicker, 34564);
	}
	
	public OrderType getOrderType() {
		return orderType;
	}

	public OrderType getOrderType2() {
		return orderType2;
	}

	/**
	 * Reads the integer field, defaulting to 0, and formats it with dfPrice; callers put the text
	 * in edtAmount, and sendOrderRequest strips commas before parsing it.
	 */
	public String getMaxOrderAmount$() {
		if(amountFieldName == null){
			return null;
		}
		StockData stockData = TradeMain.getSelectedStockData();
		if(stockData == null){
			return null;
		}
		int amount = stockData.getIntValue(amountFieldName, 0);
		return TradeMain.dfPrice.format(amount);
	}
	
	/**
	 * Slashes are removed, so "YYYY/MM/DD" becomes "YYYYMMDD".
	 */
	public String getCreditDate$() {
		if(creditDateFieldName == null){
			return null;
		}
		StockData stockData = TradeMain.getSelectedStockData();
		if(stockData == null){
			return null;
		}
		String date = stockData.getValue(creditDateFieldName);
		if(date == null){
			return null;
		}
		return date.replace("/", "");
	}
	
	public String getPriceType() {
		if(priceTypeFieldName == null){
			return null;
		}
		StockData stockData = TradeMain.getSelectedStockData();
		if(stockData == null){
			return null;
		}
		return stockData.getValue(priceTypeFieldName);
	}
	
	/**
	 * Each failed step shows an alert or logs, then returns without sending. A correction-tab
	 * order needs optionData, which the log calls the correction order info.
	 */
	protected void sendOrderRequest(BaseTradeForm form, StockData optionData)
	{
		if (form == null || (form.getTradeTabId() == TradeMain.getTabIndex_정정() && optionData == null))
		{
			Log.e("TradeLog", "sendOrderRequest : 주문 form is null 또는 정정 주문정보 is null. skip.");
			return;
		}
		
		// "1,200" parses to 1200. An empty field leaves amount at 0 and fails the next check; text
		// that will not parse gets its own alert.
		String amountEdt = form.edtAmount.getText().toString();
		int amount = 0;
		String stramount = amountEdt.replace(",", "");
		if(stramount != null && stramount.length() > 0)
		{
			try
			{
				amount = Integer.parseInt(stramount);
			}
			catch(Exception ex)
			{
				TradeApp.showAlert("주문", "주문수량을 확인해주세요");
				return;
			}
		}
		if(amount <= 0) {
			TradeApp.showAlert("주문", "주문수량을 입력하세요");
			return;
		}
		
		boolean isFloatPrice = false;
		int price = 0;
		// A disabled price field leaves price at 0 and skips the positive check.
		if(form.edtPrice.isEnabled())
		{
			String priceEdt = form.edtPrice.getText().toString().replaceAll(",", "");
			
			// The price is kept in hundredths: two decimal places, then the point is dropped. For
			// example, "12.3" becomes 1230, which the confirmation later shows as 1230/100 = 12.30.
			if(priceEdt.contains("."))
			{
				// Extra digits are cut, not rounded: "12.345" becomes "12.34", then 1234.
				priceEdt = (priceEdt + "00").substring(0, priceEdt.indexOf('.') + 3).replaceAll("\\.", "");
				isFloatPrice = true;
			}
			
			try
			{
				price = Integer.parseInt(priceEdt);
			}
			catch(Exception ex)
			{
				TradeApp.showAlert("주문", "주문가격을 확인해주세요");
				return;
			}
			
			if(price <= 0) {
				TradeApp.showAlert("주문", "주문가격을 입력하세요");
				return;
			}
		}

		OrderArgs args;
		TradeAccount account = form.getSelectedAccount();
		String orderOptionStr = "";
		// For a correction, optionData replaces the form's option and no ext map is passed.
		if (optionData == null)
		{
			OrderOption orderOption = form.getOrderOption();
			if (orderOption != null)
			{
				orderOptionStr = Util.guardNull(orderOption.toString());
			}

			HashMap<String, String> ext = form.getExtData();
			
			// A period reservation needs at least three ext entries and a non-empty reservString.
			// The type and dates are appended to orderOptionStr, which appears in the
			// confirmation's price line.
			if (orderOptionStr.contains("기간예약")) {
				if (ext == null || ext.size() < 3) {
					TradeApp.showAlert("기간예약", "예약할 기간을 선택해주세요.");
					return;
				} else {
					String reservString = reservString(ext);
					
					if (Util.isEmpty(reservString)) {
						TradeApp.showAlert("기간예약", "예약할 기간을 선택해주세요.");
						return;
					} else {
						orderOptionStr += reservString;
					}
				}
			}
			
			// When the form has a date field, its slash-free text goes to the OrderArgs
			// constructor that takes a date.
			if (form.edtDate != null)
			{
				String date = form.edtDate.getText().toString().replaceAll("/", "");
				args = new OrderArgs(account, orderOption
						, form.getStockCode(), form.getStockName(), amount, price, date, ext);
			}
			else
			{
				args = new OrderArgs(account, orderOption
						, form.getStockCode(), form.getStockName(), amount, price, ext);
			}
		}
		else
		{
			args = new OrderArgs(account, optionData,
					form.getStockCode(), form.getStockName(), amount, price, null);
		}
		
		// The warning check is skipped when disabled, and on the correction tab unless the form
		// reports a modify-only order.
		if(!WarningChecker.isEnabled() 
			|| (form.getTradeTabId() == TradeMain.getTabIndex_정정() && !form.isOnlyModifyOrder()))
		{
			_sendOrderRequest(form,args, orderOptionStr, amount, price, isFloatPrice);
			return;
		}
		
		boolean isBuy = (form.getTradeTabId() == TradeMain.getTabIndex_매수());
		if(!isBuy)
		{
			// optionData is non-null here, because the first check returns for correction-tab
			// orders without it; other tabs count as sell.
			if(form.getTradeTabId() == TradeMain.getTabIndex_정정())
			{
				String buySellType = Util.guardNull(optionData.getValue("증권통거래모듈내부매수매도구분"));
				isBuy = buySellType.equals("매수") ? true : false;
			}
		}
		
		// The checker takes 1 for sell orders and 0 for buy orders
		boolean result = WarningChecker.check(amount, price, isBuy ? 0 : 1
				, (form.getOrderOption() == null ? true : form.getOrderOption().isPriceEditable()));
		
		// On a true result, the dialog content comes from WarningChecker's static fields.
		if(result)
		{
			TradeApp.slog(WarningChecker.LOGPRE + "주문오류체크 결과. title="
					, WarningChecker.title + ", msg=" + WarningChecker.msg +
					 	", isForceSuspend()=" + WarningChecker.isForceSuspend() + ", logType=" + WarningChecker.logType);
			
			// No listener is given, so this dialog never sends the order.
			if(WarningChecker.logType == 6
					&& WarningChecker.isForceSuspend())
			{
				TradeApp.showConfirmCustom(WarningChecker.title, WarningChecker.msg
						, null, null, WarningChecker.ref, null, true, WarningChecker.logType);
			}
			else
			{
				// The listener reads the pending order from WarningChecker.Order, so Order.set
				// must run before the dialog is confirmed. A later set would replace what an open
				// dialog sends.
				TradeApp.ConfirmListener listener = new TradeApp.ConfirmListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						TradeHandler.this._sendOrderRequest(WarningChecker.Order.form, WarningChecker.Order.orderArgs
								, WarningChecker.Order.orderOption, WarningChecker.Order.amount
								, WarningChecker.Order.price, WarningChecker.Order.isFloatPrice);
					}
				};
				
				WarningChecker.Order.set(form, args, orderOptionStr, amount, price, isFloatPrice);

				// The branches differ only in button text.
				if(TradeApp.AgentName.equals("hana")){
					TradeApp.showConfirmCustomAndBtnText(WarningChecker.title, WarningChecker.msg
							, null, null, WarningChecker.ref, listener, false, WarningChecker.logType, 
							"예", "아니오");
				}else {
					TradeApp.showConfirmCustom(WarningChecker.title, WarningChecker.msg
							, null, null, WarningChecker.ref, listener, false, WarningChecker.logType);
				}
			}
		}
		else
		{
			_sendOrderRequest(form,args, orderOptionStr, amount, price, isFloatPrice);
		}
	}
	
	/**
	 * Runs off the UI thread with the RiskCode it was created with, so a later order does not change
	 * it. An empty code returns "" without any request.
	 */
	private class getRiskCode extends AsyncTask{
		/**
		 * Copied from the outer RiskCode when the task object is created.
		 */
		final String riskCode = RiskCode;
		URL url=null;
		String line;
		String receiveMsg;
		@Override
		protected Object doInBackground(Object... params) {
			try{
				// The risk.url system property, if set, replaces the built-in base address; the
				// code is appended as a query parameter.
				String urlPath = System.getProperty("risk.url", "https://stockinfo.example/mobilestock/corpinfo/stockcodevent.aspx")+"?code="+riskCode;
				if(!TextUtils.isEmpty(riskCode)) {
					url = new URL(urlPath);
					HttpURLConnection con = (HttpURLConnection)url.openConnection();
					con.setRequestProperty ( "Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(),"UTF-8"));
						StringBuffer buffer = new StringBuffer();
						while ((line = reader.readLine()) != null) {
							buffer.append(line);
						}
						receiveMsg = buffer.toString();
						Log.i("receiveMsg : ", receiveMsg);
						if(!TextUtils.isEmpty(receiveMsg) ) {
							// The reply is one comma-separated line: the code, then six flags,
							// each mapped to a label or to empty.
							String[] msg = receiveMsg.split(",");
							String code = msg[0];
							String f1 = msg[1];
							String f2 = msg[2];
							String f3 = msg[3];
							String f4 = msg[4];
							String f5 = msg[5];
							String f6 = msg[6];

							String string1="",string2="",string3=f3,string4="",string5="",string6="";
							if(f1.trim().equals("Y"))
								string1 = "거래정지종목";
							else
								string1 = "";
							if(f2.trim().equals("Y"))
								string2 = "관리종목";
							else
								string2 = "";
							// 00 clears the level and 01 to 03 map to the three warning labels.
							// Any other value stays as the raw f3 text, because string3 starts as
							// f3.
							if(f3.trim().equals("00"))
								string3 = "";
							else if(f3.trim().equals("01"))
								string3 = "시장경보종목(투자주의)";
							else if(f3.trim().equals("02"))
								string3 = "시장경보종목(투자경고)";
							else if(f3.trim().equals("03"))
								string3 = "시장경보종목(투자위험)";
							if(f4.trim().equals("Y"))
								string4 = "투자유의종목(ETF, ETN)";
							else
								string4 = "";
							// This flag is inverted: any value other than "0" marks the stock.
							if(f5.trim().equals("0"))
								string5 = "";
							else
								string5 = "단기과열종목";
							if(f6.trim().equals("Y"))
								string6 = "정리매매종목";
							else
								string6 = "";
							// Labels are joined with ", " and the last two characters are cut. For
							// example, flags Y,N,00,N,0,N show "거래정지종목" followed by the notice.
							StringBuilder stb = new StringBuilder();
							if(!string1.equals("")){
								stb = stb.append(string1).append(", ");
							}
							if(!string2.equals("")){
								stb = stb.append(string2).append(", ");
							}
							if(!string3.equals("")){
								stb = stb.append(string3).append(", ");
							}
							if(!string4.equals("")){
								stb = stb.append(string4).append(", ");
							}
							if(!string5.equals("")){
								stb = stb.append(string5).append(", ");
							}
							if(!string6.equals("")){
								stb = stb.append(string6).append(", ");
							}
							if(stb.length() > 0){
								TradeApp.showAlert("투자위험고지", stb.toString().substring(0,stb.toString().length()-2)+"\n(으)로 지정된 종목입니다. 투자에 유의하시기 바랍니다.");
							}
						}
						reader.close();
					} else {
						Log.i("통신 결과", con.getResponseCode()+"에러");
					}
				} else {
					return "";
				}
			}catch (MalformedURLException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}catch(Exception e){
				Log.e("투기과열종목","투기과열종목_ERROR");
			}
			// Returns the raw reply, which is still null if the status was not OK or the request
			// failed before reading.
			return receiveMsg;
		}
	}

	/**
	 * line1 holds the stock and quantity, line2 the account and line3 the price; TradeSession
	 * receives the order only from the listener or from the direct 4030 path.
	 */
	private void _sendOrderRequest(final BaseTradeForm form, final OrderArgs args
			, final String orderOptionStr, final int amount, final int price, boolean isFloatPrice)
	{
		if(form == null || args == null)
		{
			Log.e("TradeLog", "_sendOrderRequest : 주문 form is null 또는 args is null. skip.");
			return;
		}
		// Buy orders look up the stock's investment risk designations in the background
		if(toString().equals("현금매수") || toString().equals("신용매수")){
			// Set before the task is constructed, because the task copies it at construction.
			RiskCode = String.valueOf(StockCodeMng.convertIntStockCode(form.getStockCode()));
			new getRiskCode().execute();
		}
		final String orderConfirmQuestion = orderType.getOrderConfirmQuestion();
		// A non-null price type from the order type replaces the numeric price, and orderOptionStr
		// is then not shown.
		String line3 = orderType.getPriceType();
		if(line3 == null)
		{
			if(isFloatPrice)
			{
				// A price scaled by 100 is divided back, so 1234 shows as 12.34 via dfRate; whole
				// prices use dfPrice and 원.
				line3 = "\n가격: " + TradeMain.dfRate.format(((float)price/100.0f));
			}
			else
			{
				line3 = "\n가격: " + TradeMain.dfPrice.format(price) + " 원";
			}
			if(!Util.isEmpty(orderOptionStr))
			{
				line3 += "[" + orderOptionStr + "]";
			}
		}
		else
		{
			line3 = "\n가격: " + line3;
		}
		final String line2 = "계좌 " + form.getSelectedAccount().toString();
		final String line1 = "종목: " + form.getStockInfo() + "\n수량: " + TradeMain.dfPrice.format(amount) + " 주"; 
		
		// Lets the listener reach form through args.tradeHandler.
		args.tradeHandler = this;
		final TradeSession session = TradeSession.getInstance();
		final int trCode = orderType.getTrCode();
		Log.d("OrderLog", "TrCode : " + trCode);
		final int creditType = orderType.getCreditType();
		Log.d("OrderLog", "creditType : " + creditType);
		
		TradeApp.ConfirmListener listener = new TradeApp.ConfirmListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// For credit type 50, this dialog is shown only when no serial number is known, so
				// confirming sends the orderType2 lookup and shows progress.
				if (trCode == 4030) {
					if (creditType == 50) {
						if (args.tradeHandler.form.getSerialNumber() == -1) {
							session.sendOrderRequest(args, getOrderType2());
							TradeApp.showProgress(null, "대주일련번호 조회 중입니다.", null);
						}
					} else {
						session.sendOrderRequest(args, getOrderType());
					}
				} else {
					session.sendOrderRequest(args, getOrderType());
				}
			}
		};

		String orderValueStr = "";
		// The bracketed label starts the title in the form's alert title color and bold; an empty
		// label gives zero-length spans.
		if(!Util.isEmpty(orderType.getLabel()))
		{
			orderValueStr = "[" + orderType.getLabel() + "]";
		}
				
		SpannableStringBuilder titleText 	= new SpannableStringBuilder(orderValueStr + " 주문확인");
		titleText.setSpan(new ForegroundColorSpan(form.getAlertTitleColor()), 0, orderValueStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleText.setSpan(new StyleSpan(Typeface.BOLD), 0, orderValueStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		SpannableStringBuilder msgText 	= new SpannableStringBuilder(line1+ line3);
		// The highlight and bold cover exactly line3 inside line1 + line3.
		msgText.setSpan(new ForegroundColorSpan(0xFFFFFFAA), line1.length(), line1.length() + line3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		msgText.setSpan(new StyleSpan(Typeface.BOLD), line1.length(), line1.length() + line3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		SpannableStringBuilder topMsgText = Util.isEmpty(line2) ? null : new SpannableStringBuilder(line2);
		// The confirmation question goes below the message and is passed as null when empty.
		SpannableStringBuilder tailMsgText = Util.isEmpty(orderConfirmQuestion) ? null : new SpannableStringBuilder(orderConfirmQuestion);
		
		SpannableStringBuilder bottomMsgText = Util.isEmpty("") ? null : new SpannableStringBuilder("");
		// Margin orders on TR 4030 with a known serial number are sent without confirmation; without
		// one, the confirmation's listener looks the number up first
		if (trCode == 4030) {

			if (creditType == 50) {
				if (args.tradeHandler.form.getSerialNumber() != -1)
					session.sendOrderRequest(args, getOrderType());
				else
					TradeApp.showConfirmCustom(titleText, topMsgText,  msgText, tailMsgText, bottomMsgText, listener);
			} else {
				TradeApp.showConfirmCustom(titleText, topMsgText,  msgText, tailMsgText, bottomMsgText, listener);
			}
		}else{
			TradeApp.showConfirmCustom(titleText, topMsgText,  msgText, tailMsgText, bottomMsgText, listener);
		}
	}
	
	/**
	 * Needs a type and two dates of at least eight characters, and uses only the first eight. A
	 * type containing 잔량 gives ", 종류: 잔량" and any other gives 전량. Starts "YYYYMMDD" become
	 * "YYYY/MM/DD", for example ", 기간: YYYY/MM/DD ~ YYYY/MM/DD". Missing or short values return
	 * "", which sendOrderRequest reports as no period selected.
	 */
	String reservString(HashMap<String, String> extData) {
		String resultString = "";
		
		if (extData != null && extData.size() > 0) {
			String type = Util.guardNull(extData.get("기간예약타입"));
			String start = Util.guardNull(extData.get("기간예약시작일"));
			String end = Util.guardNull(extData.get("기간예약종료일"));
		
			if (Util.isEmpty(type) == true || Util.isEmpty(start) == true || 8 > start.length()
					|| Util.isEmpty(end) == true || 8 > end.length()) {
				return "";
			} else {
				// Type
				String typeStroing;
				if (type.contains("잔량")) {
					typeStroing = ", 종류: 잔량";
				} else {
					typeStroing = ", 종류: 전량";
				}
				
				String dateString;
				String date;
				date = start.substring(0, 4)    + "/" 
					 + start.substring(4, 6) 	   + "/" 
					 + start.substring(6, 8) ;
				
				dateString = ", 기간: " + date + " ~ " 
						   + end.substring(0, 4)   + "/" 
								   + end.substring(4, 6) 	   + "/" 
											+ end.substring(6, 8);
				
				resultString = typeStroing + dateString;
			}
		}
		
		return resultString;
	}


	void initForm(BaseTradeForm form)
	{
		this.form = form;
	}
	/**
	 * Also prefills the date field, if present, with today's date in dfDate format.
	 */
	void initOrderPanel(BaseTradeForm form)
	{
		this.form = form;

		if (form.edtDate != null) {
			Date sysdate = Calendar.getInstance().getTime();
			form.edtDate.setText(BaseTradeForm.dfDate.format(sysdate));
		}
	}
	
	/**
	 * When getMaxOrderAmount$ returns null, edtAmount is left unchanged.
	 */
	void maximizeOrderAmount(BaseTradeForm form)
	{
		String amount = getMaxOrderAmount$();
		if(amount != null)
		{
			Log.i("TradeLog", "TradeHandler: maximizeOrderAmount=" + amount);
			form.edtAmount.setText(amount);
		}
	}
	
	/**
	 * Same steps and log text as maximizeOrderAmount.
	 */
	void setOrderAmount(BaseTradeForm form)
	{
		String amount = getMaxOrderAmount$();
		if(amount != null)
		{
			Log.i("TradeLog", "TradeHandler: maximizeOrderAmount=" + amount);
			form.edtAmount.setText(amount);
		}
	}
	
	/**
	 * Always returns false here.
	 */
	boolean abortMaxAmountCalculation()
	{
		return false;
	}
}
