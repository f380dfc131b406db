/*
 * Tests TcpSend.sendMiya end to end against the in-memory stub. The stub keeps paid orders between
 * calls within a test, so the order of calls matters: a refund, cancel or query only succeeds for
 * an order number paid earlier in the same test. The tests cover routing by code prefix, refunds,
 * queries and cancels, the caller's own settings map, DES framing, communication failures, and
 * masking of the key in logs.
 */
package com.vellara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SendMiyaTest extends TillCase {
	/**
	 * Neither this key nor its hex form may appear in the log, which is checked after each send.
	 */
	static final String KEY = "0123456789ABCDEF0123456789ABCDEF";

	@Test
	public void paysByCodeRoutedByItsPrefixAndWritesTheReceiptAndMaskedLog() throws Exception {
		Map answer = pay("O1", "100", "134567890123456789");
		assertEquals("00", answer.get("RETCODE"));
		assertEquals("PAYSUCCESS", answer.get("RETMSG"));
		assertEquals("8901", answer.get("TRCODE"));
		String receipt = receipt();
		assertTrue(receipt, receipt.contains("交易类型: 微信-消费"));
		assertTrue(receipt, receipt.contains("订单金额: 1.00元"));
		assertTrue(receipt, receipt.contains("实扣金额: 1.00元"));
		String log = log("GBK");
		// The key field is logged as six asterisks.
		assertTrue(log.contains("F2=******"));
		assertFalse(log.contains(KEY));
		assertFalse(log.contains(TcpSend.str2HexStr(KEY)));
	}

	@Test
	public void forwardsRefundOfPaidAndOfUnknownOrder() throws Exception {
		pay("O1", "100", "134567890123456789");
		Map answer = send("SERVEICETYPE", "8902", "TOTAL_FEE", "100", "OUT_TRADE_NO", "O1", "OUT_REQUEST_NO", "R1");
		assertEquals("REFUNDSUCCESS", answer.get("RETMSG"));
		assertEquals("8902", answer.get("TRCODE"));
		assertEquals("100", answer.get("DYNAMIC_ID"));
		String receipt = receipt();
		assertTrue(receipt, receipt.contains("交易类型: 微信-退款"));
		assertTrue(receipt, receipt.contains("退款单号:\r\nR1"));
		assertTrue(receipt, receipt.contains("订单金额: -1.0元"));
		// O2 was never paid, so the stub answers 01, and sendMiya puts a failure message into F1.
		answer = send("SERVEICETYPE", "8902", "TOTAL_FEE", "100", "OUT_TRADE_NO", "O2", "OUT_REQUEST_NO", "R2");
		assertEquals("01", answer.get("RETCODE"));
		assertEquals("退货失败！", answer.get("F1"));
	}

	@Test
	public void usesTheCallersOwnSettings() throws Exception {
		// A wrong port in the file means that only the PORT in the caller's map can reach the
		// stub.
		config("port=1");
		Map other = new HashMap();
		other.put("SAASID", "20002");
		other.put("KEY", "FEDCBA9876543210FEDCBA9876543210");
		other.put("HOST", "127.0.0.1");
		other.put("PORT", "" + stub.getPort());
		other.put("TIMEOUT", "5");
		other.put("SUBJECT", "Shop 9");
		Map answer = TcpSend.sendMiya(tlv("SERVEICETYPE", "1", "TOTAL_FEE", "100", "OUT_TRADE_NO", "O1", "F1", "134567890123456789"),
				other);
		assertEquals("PAYSUCCESS", answer.get("RETMSG"));
		assertEquals("20002", answer.get("SAASID"));
		assertEquals("Shop 9", answer.get("SUBJECT"));
		assertTrue(receipt().contains("商户编号: 20002"));
		assertFalse(log("GBK").contains("FEDCBA9876543210FEDCBA9876543210"));
	}

	@Test
	public void answersEEWhenNothingListensOrTheFolderHasNoSettings() throws Exception {
		// With the stub stopped the connection fails. The answer still carries RETCODE EE and
		// echoes OUT_TRADE_NO.
		stopStub();
		Map answer = pay("O1", "100", "134567890123456789");
		assertEquals("EE", answer.get("RETCODE"));
		assertEquals("通信异常！", answer.get("F1"));
		assertEquals("O1", answer.get("OUT_TRADE_NO"));
		Map tlv = tlv("SERVEICETYPE", "1");
		// A fresh empty folder has no settings file, which gives a different EE message.
		tlv.put("path", tmp.newFolder().getPath() + "/");
		answer = TcpSend.sendMiya(tlv, null);
		assertEquals("EE", answer.get("RETCODE"));
		assertEquals("配置文件路径不正确！", answer.get("F1"));
	}

	@Test
	public void encryptsTheFrameWithTheDesKey() throws Exception {
		stopStub();
		startStub("12345678");
		// ismustdes=1 makes the frame DES-encrypted with 3deskey, which must match the key the
		// stub was started with.
		config("ismustdes=1", "3deskey=12345678");
		assertEquals("PAYSUCCESS", pay("O1", "100", "134567890123456789").get("RETMSG"));
	}

	@Test
	public void routesEachCodeToItsChannel() throws Exception {
		// Each row gives a code, then the expected TRCODE, then the expected PAYMENTPLATFORM. A
		// "62" code routes by length: 16 digits go to platform G with 7001, and 18 digits to A
		// with 1001.
		String[][] routes = {{"511234567890123456", "9001", "5"}, {"601234567890123456", "9101", "6"},
				{"6212345678901234", "7001", "G"}, {"621234567890123456", "1001", "A"}, {"811234567890123456", "9401", "8"},
				{"311234567890123456", "9501", "4"}, {"231234567890123456", "9201", "7"},
				{"181234567890123456", "9601", "A"}, {"991234567890123456", "1001", "A"}};
		for (int i = 0; i < routes.length; i++) {
			Map answer = pay("R" + i, "100", routes[i][0]);
			assertEquals(routes[i][0], routes[i][1], answer.get("TRCODE"));
			assertEquals(routes[i][0], routes[i][2], answer.get("PAYMENTPLATFORM"));
		}
		// VERSION 1.5 sends the pay as 1001 with the code in DYNAMIC_ID.
		Map answer = send("SERVEICETYPE", "1", "VERSION", "1.5", "TOTAL_FEE", "100", "OUT_TRADE_NO", "V1", "F1",
				"134567890123456789");
		assertEquals("1001", answer.get("TRCODE"));
		assertEquals("134567890123456789", answer.get("DYNAMIC_ID"));
		// defaultjd=1 moves "18" codes from 9601 to 9701. A "28" code goes to 8801 with barcode
		// fields filled in.
		config("defaultjd=1");
		assertEquals("9701", pay("J1", "100", "181234567890123456").get("TRCODE"));
		answer = pay("Z1", "100", "281234567890123456");
		assertEquals("8801", answer.get("TRCODE"));
		assertEquals("barcode", answer.get("DYNAMIC_ID_TYPE"));
		assertEquals("BARCODE_PAY_OFFLINE", answer.get("PRODUCT_CODE"));
		assertTrue(receipt().contains("支付宝账号: 测试门店"));
	}

	@Test
	public void forwardsPayQueryCancelAndRefundQuery() throws Exception {
		pay("O1", "100", "134567890123456789");
		// The steps depend on each other. O1 is found by the pay query, but its refund query fails
		// until the cancel marks it refunded in the ledger. After that the refund query succeeds
		// and a second cancel fails.
		Map answer = send("SERVEICETYPE", "8904", "OUT_TRADE_NO", "O1");
		assertEquals("PAYSUCCESS", answer.get("RETMSG"));
		assertEquals("8904", answer.get("TRCODE"));
		assertEquals("支付失败！", send("SERVEICETYPE", "8904", "OUT_TRADE_NO", "O9").get("F1"));
		assertEquals("REFUNDFAIL", send("SERVEICETYPE", "8905", "OUT_TRADE_NO", "O1").get("RETMSG"));
		answer = send("SERVEICETYPE", "8903", "OUT_TRADE_NO", "O1", "TOTAL_FEE", "100");
		assertEquals("CANCELSUCCESS", answer.get("RETMSG"));
		assertEquals("5", answer.get("SERVEICETYPE"));
		assertTrue(receipt().contains("交易类型: 微信-退款"));
		assertEquals("REFUNDSUCCESS", send("SERVEICETYPE", "8905", "OUT_TRADE_NO", "O1").get("RETMSG"));
		assertEquals("撤销失败！", send("SERVEICETYPE", "8903", "OUT_TRADE_NO", "O1").get("F1"));
	}

	@Test
	public void turnsForwardedServicesInto15TrcodesAndFixesTrcodeBySERVEICETYPE() throws Exception {
		// fzfqf=1 turns 8904, 8902 and D into 1004, 1002 and 1005, sent with VERSION 1.5.
		config("fzfqf=1");
		pay("O1", "100", "134567890123456789");
		Map answer = send("SERVEICETYPE", "8904", "OUT_TRADE_NO", "O1");
		assertEquals("1004", answer.get("TRCODE"));
		assertEquals("1.5", answer.get("VERSION"));
		assertTrue(receipt().contains("交易类型: 聚合支付-消费"));
		answer = send("SERVEICETYPE", "8902", "OUT_TRADE_NO", "O1", "TOTAL_FEE", "100");
		assertEquals("1002", answer.get("TRCODE"));
		assertEquals("REFUNDSUCCESS", answer.get("RETMSG"));
		assertTrue(receipt().contains("交易类型: 聚合支付-退款"));
		assertEquals("1005", send("SERVEICETYPE", "D", "OUT_TRADE_NO", "O1").get("TRCODE"));
	}
}
