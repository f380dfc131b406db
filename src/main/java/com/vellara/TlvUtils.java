/*
 * Converts between a map of field names and a hex TLV string, using the TAGS table in both
 * directions. getTlvstr writes one tag, length and hex value per non-null field, in table order.
 * getSendTlv does the reverse on a whole frame: it skips the 2-byte length and 10-byte header at
 * the front and the 8-byte MAC at the end. Keys that are not in the table are never sent, and tags
 * that are not in the table are never returned.
 */
package com.vellara;

import java.util.HashMap;
import java.util.Map;

public class TlvUtils {
	//字段名与标签对照表，F2(密钥)为3E
	private static final String[][] TAGS = {
		{"01", "RETCODE"}, {"02", "RETMSG"}, {"03", "VERSION"}, {"04", "TRCODE"}, {"05", "SAASID"},
		{"06", "NUMID"}, {"07", "USERID"}, {"08", "PAYMENTPLATFORM"}, {"09", "SERVEICETYPE"},
		{"0A", "OUT_TRADE_NO"}, {"0B", "SUBJECT"}, {"0C", "PRODUCT_CODE"}, {"0D", "TOTAL_FEE"},
		{"0E", "DYNAMIC_ID_TYPE"}, {"0F", "DYNAMIC_ID"}, {"10", "OUT_REQUEST_NO"}, {"11", "TRADE_NO"},
		{"12", "TRANSTIME"}, {"13", "GOODS_TAG"}, {"14", "QR_CODE"}, {"15", "F1"}, {"16", "F1B"},
		{"3E", "F2"}, {"17", "F2B"}, {"18", "OPERATOR_ID"}, {"19", "COUPONS"}, {"1A", "PAYMENT_TYPE"},
		{"1B", "GOODSDETAIL"}, {"1C", "RETURN_TOTAL_FEE"}, {"1D", "COUNT"}, {"1E", "RETURN_COUNT"}
	};

	/**
	 * 把字段拼成十六进制TLV串，空值和无标签的字段不上送
	 */
	public static String getTlvstr(Map tlv) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < TAGS.length; i++) {
			Object value = tlv.get(TAGS[i][1]);
			if (value == null) {
				continue;
			}
			String hex = TcpSend.str2HexStr(value.toString());
			// Each byte of the value becomes two hex characters, so this is the value's byte
			// count.
			int len = hex.length() / 2;
			//长度：小于0x80一个字节，否则81加一个字节或82加两个字节
			String lenstr = len < 0x80 ? String.format("%02X", len)
					: len <= 0xFF ? String.format("81%02X", len) : String.format("82%04X", len);
			sb.append(TAGS[i][0]).append(lenstr).append(hex);
		}
		return sb.toString();
	}

	/**
	 * 解析返回报文(长度2字节+报文头10字节+TLV+MAC8字节)为字段map，报文为空时返回null
	 */
	public static Map getSendTlv(String hex) throws Exception {
		if (hex == null) {
			return null;
		}
		Map names = new HashMap();
		for (int i = 0; i < TAGS.length; i++) {
			names.put(TAGS[i][0], TAGS[i][1]);
		}
		Map map = new HashMap();
		// The last 16 hex characters are the 8-byte MAC. It is not checked here, and a frame
		// shorter than 24 characters makes the loop parse nothing.
		int end = hex.length() - 16;
		// 24 hex characters cover the 2-byte length and the 10-byte header.
		int i = 24;
		while (i < end) {
			String tag = hex.substring(i, i + 2);
			int len = Integer.parseInt(hex.substring(i + 2, i + 4), 16);
			i += 4;
			// A first length byte of 0x81 or 0x82 gives how many length bytes follow. For "81C8",
			// n is 2 characters and len becomes 0xC8, which is 200.
			if (len > 0x80) {
				int n = (len - 0x80) * 2;
				len = Integer.parseInt(hex.substring(i, i + n), 16);
				i += n;
			}
			String value = new String(TcpSend.hexStr2ByteArr(hex.substring(i, i + len * 2)));
			i += len * 2;
			// An unknown tag is still stepped over, so later fields stay aligned, but it is left
			// out of the map.
			if (names.get(tag) != null) {
				map.put(names.get(tag), value);
			}
		}
		return map;
	}
}
