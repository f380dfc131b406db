/*
 * Tests the receipt file and the log that TcpSend.sendMiya writes, using the stub and the copied
 * install from TillCase. It covers aggregated, coupon and logout receipts, paper-cut and copy
 * settings, and the log's encoding and rollover at 30 MB.
 */
package com.vellara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;

public class ReceiptLogTest extends TillCase {

	private static int count(String text, String part) {
		// The -1 limit keeps trailing empty pieces, so pieces minus one is the number of matches.
		// For example, "a \r\nb \r\n" splits into three pieces, which counts 2. The part is used
		// as a regular expression.
		return text.split(part, -1).length - 1;
	}

	@Test
	public void writesAggregatedCouponAndLogoutReceipts() throws Exception {
		// A code starting with "99" is routed to the aggregated channel, as SendMiyaTest's route
		// table shows.
		pay("A1", "300", "991234567890123456");
		String receipt = receipt();
		assertTrue(receipt, receipt.contains("交易类型: 聚合支付-消费"));
		assertTrue(receipt, receipt.contains("实扣金额: 3.00元"));
		// TRCODE 91 is a coupon payment and 90 its reversal (next step), which the receipt shows
		// as a negative amount. Neither goes into the stub's ledger.
		send("TRCODE", "91", "SERVEICETYPE", "1", "TOTAL_FEE", "250", "OUT_TRADE_NO", "Q1");
		receipt = receipt();
		assertTrue(receipt, receipt.contains("会花券签购单"));
		assertTrue(receipt, receipt.contains("交易类型: 会花券-消费"));
		assertTrue(receipt, receipt.contains("金额:\r\n2.50元"));
		send("TRCODE", "90", "SERVEICETYPE", "1", "TOTAL_FEE", "250", "OUT_TRADE_NO", "Q1");
		assertTrue(receipt().contains("金额:\r\n-2.50元"));
		pay("O2", "200", "134567890123456789");
		send("SERVEICETYPE", "8902", "OUT_TRADE_NO", "O2", "TOTAL_FEE", "200");
		// Logout makes the stub total its ledger. A1 (300) and O2 (200) give 2 payments and 500,
		// and the refunded O2 gives 1 refund and 200, which the receipt shows as 5.00 and 2.00
		// yuan.
		send("PAYMENTPLATFORM", "YD", "SERVEICETYPE", "C", "OUT_TRADE_NO", "L1");
		receipt = receipt();
		assertTrue(receipt, receipt.contains("交易类型: 登出"));
		assertTrue(receipt, receipt.contains("支付总笔数: 2笔\r\n支付总金额: 5.00元"));
		assertTrue(receipt, receipt.contains("退款总笔数: 1笔\r\n退款总金额: 2.00元"));
	}

	@Test
	public void cutsPaperAndKeepsOrDropsReceiptsBySettings() throws Exception {
		pay("O1", "100", "134567890123456789");
		// A default receipt holds three " \r\n" lines, and CUTPAPER=1 in the request leaves one.
		assertEquals(3, count(receipt(), " \r\n"));
		send("SERVEICETYPE", "1", "TOTAL_FEE", "100", "OUT_TRADE_NO", "O2", "F1", "134567890123456789", "CUTPAPER", "1");
		assertEquals(1, count(receipt(), " \r\n"));
		assertEquals(1, count(receipt(), "商户存根联"));
		// Appended settings override earlier ones. yxdy=1 prints a second merchant copy, and
		// printreceitp=0 stops the receipt file from being written at all.
		config("yxdy=1");
		pay("O3", "100", "134567890123456789");
		assertEquals(2, count(receipt(), "商户存根联"));
		config("printreceitp=0");
		new File(pay, "miyareceitp/receitp.txt").delete();
		pay("O4", "100", "134567890123456789");
		assertFalse(new File(pay, "miyareceitp/receitp.txt").exists());
	}

	@Test
	public void logsInUtf8WhenAskedAndMovesTheLogPast30MB() throws Exception {
		config("UTF8BM=1");
		RandomAccessFile big = new RandomAccessFile(new File(pay, "miyalog/log.log"), "rw");
		// 30 × 1048576 + 1 bytes, just over the 30 MB limit.
		big.setLength(31457281);
		big.close();
		pay("O1", "100", "134567890123456789");
		// Being longer than the padding, the moved log also holds lines written during this
		// payment.
		assertTrue(new File(pay, "config/log1.log").length() > 31457281);
		String log = log("UTF-8");
		assertFalse(log, log.contains("接收pos业务报文"));
		assertTrue(log, log.contains("接收参数："));
	}
}
