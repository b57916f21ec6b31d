/*
 * Parses a bank HTS account-inquiry response and turns its repeated records into a filtered list
 * of account entries. parse stores the raw bytes against the input layout. toList then skips past
 * that layout, reads a four-digit record count and slices each fixed-size record using the output
 * layout. It keeps a record only if it passes the smartphone-agreement, product-code and admin-org
 * checks.
 */
package semaphore.stocktrade.hankook.protocol;

import java.io.IOException;
import java.util.ArrayList;

import semaphore.stocktrade.hankook.common.DataRow;
import semaphore.stocktrade.hankook.common.MyHelper;
import semaphore.stocktrade.hankook.common.Mylog;

//은행 HTS 계좌조회
public class TRBanKISAccoutRes extends TRResBase {
	/**
	 * Passed to both size calculations in toList, so record offsets match the attribute-bearing
	 * layout.
	 */
	static boolean hasAttr = true;
	static String[] fields = {
		//input
		
		"HMID|8|홈넷ID",
		"SPLM_SVC_CD|4|부가서비스코드",
		"CMA_UTLZ_PRDT_CD|2|CMA운용상품코드",
		"CTX_AREA_FK200|200|연속조회검색조건200",
		"CTX_AREA_NK200|200|연속조회키200"
		
	};
	static String[] outFields = {
		///output
		"CANO|8|종합계좌번호",
		"ACNT_PRDT_CD|2|계좌상품코드",
		"ACNT_PRDT_NAME|60|계좌상품명",
		"CSAC_NAME|60|종합계좌명",
		"OPEN_ORGNO|5|개설조직번호",
		"OPEN_ORG_NAME|60|개설조직명",
		"ACNT_ADMN_ORGNO|5|계좌관리조직번호",
		"ACNT_ADMN_ORG_NAME|60|계좌관리조직명",
		"OVRS_SCTY_TR_PSBL_YN|1|해외증권거래가능여부",
		"AFRS_PMSS_RNGE_DVSN_CD|2|업무허용범위구분코드",
		"SMPH_AGRM_YN|1|스마트폰약정여부"
	};

	public static TRBanKISAccoutRes parse(byte[] data) throws IOException {
		TRBanKISAccoutRes tr = new TRBanKISAccoutRes();
		tr.parseAttrEx(fields, data);
		return tr;
	}
	
	public ArrayList<BanKISAccoutInfo> toList() throws IOException {
		ArrayList<BanKISAccoutInfo> infoArray = new ArrayList<>();
		
		// The record block begins right after the input fields. The count sits there as four ASCII
		// digits, so "0003" gives three records, and Integer.parseInt throws on anything that is
		// not digits.
		int offset = DataRow.getFieldsSize(fields, hasAttr);
		
		byte[] data = getData();
		
		int listCount = Integer.parseInt(new String(data, offset+0, 4));
		
		int elemSize = DataRow.getFieldsSize(outFields, hasAttr);
		
		offset += 4;
		
		Mylog.dd("TRBanKISAccoutRes count", listCount);
		
		for (int i = 0; i < listCount; i++) {
			// Record i starts at offset + i*elemSize, so each record begins exactly one elemSize
			// after the previous one.
			byte[] bs = MyHelper.copyByte(dataRow.rawData, offset+ (i*elemSize), elemSize);
			DataRow row = DataRow.parseAttr(outFields, bs);
			
			Mylog.dd("TRBanKISAccoutRes.ArrayList", row.toDump());
			
			// 스마트폰약정여부 = Y
			String smartphoneAgreed = row.getString("SMPH_AGRM_YN");
			
			if (smartphoneAgreed.equals("Y")) {
				// 특정 계좌상품코드에 해당하는것만 받아들인다.
				String productCode = row.getString("ACNT_PRDT_CD");
				int productCodeNo = Integer.parseInt(productCode);
				
				Mylog.dd("AccountProductCode", productCode);
				
				// Keeps product code 1 or 30 through 39: "01" and "35" pass, while "02" and "40"
				// are skipped.
				if (productCodeNo == 01 || (productCodeNo >= 30 && productCodeNo <= 39)) {
				} else {
					// 만족하지 않는다.
					continue;
				}
				
				int adminOrgNo = Integer.parseInt(row.getString("ACNT_ADMN_ORGNO"));
				String openOrgNo = row.getString("OPEN_ORGNO");
				
				int openOrgNoValue = Integer.parseInt(openOrgNo);
				// Keeps only admin org 3640 or 91250 through 91259. A non-numeric org number
				// throws from parseInt instead of being skipped.
				if (adminOrgNo == 3640 || (adminOrgNo >= 91250 && adminOrgNo <= 91259)) {
				} else {
					// 만족하지 않는다.
					continue;
				}
				
				BanKISAccoutInfo ban = new BanKISAccoutInfo(row.getString("CANO"), productCode, openOrgNo);
				
				infoArray.add(ban);
			}
		}

		return infoArray;
	}
	public static int getOutputSize() throws IOException {
		return 0;
	}
}
