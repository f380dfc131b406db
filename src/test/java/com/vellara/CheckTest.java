/*
 * Tests the input checks of TcpSend.request, the 18-character rule of Dpcode.getcodename, and
 * TcpUtil.send on a closed port and on a reply split over two writes. Each check compares exact
 * message text, so a change to any message wording must be matched here.
 */
package com.vellara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class CheckTest {

	/**
	 * Fills every field that request checks. With platform "1", TRCODE "8901" and SERVEICETYPE "1"
	 * the bean passes, and each test then changes one field to trigger one message.
	 */
	private static Tlvbean bean(String platform, String trcode, String serveicetype) {
		Tlvbean bean = new Tlvbean();
		bean.setPAYMENTPLATFORM(platform);
		bean.setTRCODE(trcode);
		bean.setSERVEICETYPE(serveicetype);
		bean.setVERSION("1.0");
		bean.setSAASID("10001");
		bean.setNUMID("0001");
		bean.setUSERID("01");
		bean.setOUT_TRADE_NO("O1");
		bean.setSUBJECT("S");
		bean.setPRODUCT_CODE("1000");
		bean.setTOTAL_FEE("100");
		bean.setF1("134567890123456789");
		bean.setF2("K");
		return bean;
	}

	@Test
	public void requestNamesWhatIsMissingOrWrong() {
		assertEquals("Tlvbean对象为空!请检查传输的Tlvbean的值.", TcpSend.request(null));
		assertEquals("PAYMENTPLATFORM参数为空!请检查传输的Tlvbean中PAYMENTPLATFORM的值.", TcpSend.request(new Tlvbean()));
		Tlvbean bean = bean("1", "8901", "1");
		// A null result means the bean passed every check.
		assertNull(TcpSend.request(bean));
		bean.setF1(null);
		// Only F1 is cleared, so this message must come from the F1 check alone.
		assertEquals("F1参数为空值!请检查", TcpSend.request(bean));
		assertEquals("微信主扫SERVEICETYPE值应为1", TcpSend.request(bean("1", "8901", "2")));
		assertEquals("PAYMENTPLATFORM为5是翼支付类型,TRCODE范围(9001,9002,9003,9004)", TcpSend.request(bean("5", "8801", "1")));
		assertEquals("PAYMENTPLATFORM参数有误,1为微信,3为支付宝,5为翼支付,G为拉卡拉", TcpSend.request(bean("X", "8901", "1")));
	}

	@Test
	public void namesOnly18CharacterCodesStartingWith18() {
		assertEquals("大众点评,A;京东钱包,B", Dpcode.getcodename("181234567890123456"));
		// 17 characters gives null even with the "18" prefix, and the next line shows that the
		// right length with another prefix also gives null.
		assertNull(Dpcode.getcodename("18123456789012345"));
		assertNull(Dpcode.getcodename("281234567890123456"));
	}

	@Test
	public void sendGivesNullWhenNothingListens() throws Exception {
		// Closing the socket frees the port, so the connection is refused and send must give null
		// instead of throwing.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		assertNull(TcpUtil.send("127.0.0.1", closed.getLocalPort(), new byte[] {1}, 1));
		assertEquals("ErrorID:3,Message:timeout", new WsClientException(3, "timeout").getMessage());
	}

	@Test
	public void sendReadsAReplyThatArrivesInTwoParts() throws Exception {
		final ServerSocket server = new ServerSocket(0);
		// The two leading bytes give length 4, followed by four body bytes. The peer writes three
		// bytes, pauses 300 ms and then writes the rest, so send has to keep reading past the
		// first chunk to return all six.
		final byte[] reply = {0, 4, 1, 2, 3, 4};
		new Thread() {
			public void run() {
				try {
					Socket socket = server.accept();
					// Consumes the single request byte before answering.
					socket.getInputStream().read();
					OutputStream out = socket.getOutputStream();
					out.write(reply, 0, 3);
					out.flush();
					Thread.sleep(300);
					out.write(reply, 3, 3);
					out.flush();
					// Blocks until the client closes, so the socket is not closed before the
					// client has read the reply.
					socket.getInputStream().read();
					socket.close();
				} catch (Exception e) {
				}
			}
		}.start();
		assertArrayEquals(reply, TcpUtil.send("127.0.0.1", server.getLocalPort(), new byte[] {1}, 5));
		server.close();
	}
}
