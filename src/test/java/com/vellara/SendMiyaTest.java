package com.vellara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SendMiyaTest extends TillCase {
	static final String KEY = "0123456789ABCDEF0123456789ABCDEF";

	@Test
	public void paysByCodeRoutedByItsPrefixAndWritesTheReceiptAndMaskedLog() throws Exception {
		Map answer = send("SERVEICETYPE", "1", "TOTAL_FEE", "100", "OUT_TRADE_NO", "O1", "F1", "134567890123456789");
		assertEquals("00", answer.get("RETCODE"));
		assertEquals("PAYSUCCESS", answer.get("RETMSG"));
		assertEquals("8901", answer.get("TRCODE"));
		String receipt = receipt();
		assertTrue(receipt, receipt.contains("交易类型: 微信-消费"));
		assertTrue(receipt, receipt.contains("订单金额: 1.00元"));
		assertTrue(receipt, receipt.contains("实扣金额: 1.00元"));
		String log = log("GBK");
		assertTrue(log.contains("F2=******"));
		assertFalse(log.contains(KEY));
		assertFalse(log.contains(TcpSend.str2HexStr(KEY)));
	}

	@Test
	public void forwardsRefundOfPaidAndOfUnknownOrder() throws Exception {
		send("SERVEICETYPE", "1", "TOTAL_FEE", "100", "OUT_TRADE_NO", "O1", "F1", "134567890123456789");
		Map answer = send("SERVEICETYPE", "8902", "TOTAL_FEE", "100", "OUT_TRADE_NO", "O1", "OUT_REQUEST_NO", "R1");
		assertEquals("REFUNDSUCCESS", answer.get("RETMSG"));
		assertEquals("8902", answer.get("TRCODE"));
		assertEquals("100", answer.get("DYNAMIC_ID"));
		String receipt = receipt();
		assertTrue(receipt, receipt.contains("交易类型: 微信-退款"));
		assertTrue(receipt, receipt.contains("退款单号:\r\nR1"));
		assertTrue(receipt, receipt.contains("订单金额: -1.0元"));
		answer = send("SERVEICETYPE", "8902", "TOTAL_FEE", "100", "OUT_TRADE_NO", "O2", "OUT_REQUEST_NO", "R2");
		assertEquals("01", answer.get("RETCODE"));
		assertEquals("退货失败！", answer.get("F1"));
	}

	@Test
	public void usesTheCallersOwnSettings() throws Exception {
		config("port=1");
		Map other = new HashMap();
		other.put("SAASID", "20002");
		other.put("KEY", "FEDCBA9876543210FEDCBA9876543210");
		other.put("HOST", "127.0.0.1");
		other.put("PORT", "" + stub.getPort());
		other.put("TIMEOUT", "5");
		other.put("SUBJECT", "Shop 9");
		Map answer = TcpSend.sendMiya(tlv("SERVEICETYPE", "1", "TOTAL_FEE", "100", "OUT_TRADE_NO", "O1", "F1",
				"134567890123456789"), other);
		assertEquals("PAYSUCCESS", answer.get("RETMSG"));
		assertEquals("20002", answer.get("SAASID"));
		assertEquals("Shop 9", answer.get("SUBJECT"));
		assertTrue(receipt().contains("商户编号: 20002"));
		assertFalse(log("GBK").contains("FEDCBA9876543210FEDCBA9876543210"));
	}

	@Test
	public void answersEEWhenNothingListensOrTheFolderHasNoSettings() throws Exception {
		stopStub();
		Map answer = send("SERVEICETYPE", "1", "TOTAL_FEE", "100", "OUT_TRADE_NO", "O1", "F1", "134567890123456789");
		assertEquals("EE", answer.get("RETCODE"));
		assertEquals("通信异常！", answer.get("F1"));
		assertEquals("O1", answer.get("OUT_TRADE_NO"));
		Map tlv = tlv("SERVEICETYPE", "1");
		tlv.put("path", tmp.newFolder().getPath() + "/");
		answer = TcpSend.sendMiya(tlv, null);
		assertEquals("EE", answer.get("RETCODE"));
		assertEquals("配置文件路径不正确！", answer.get("F1"));
	}
}
