/*
 * Drives TcpSend.sendTlv against a one-shot local peer that captures the raw request and returns a
 * fixed answer. It then checks the exact bytes sent, the parsing of the answer by
 * TlvUtils.getSendTlv, and that the key is masked in the log.
 */
package com.vellara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SendTlvTest {
	static final String KEY = "0123456789ABCDEF0123456789ABCDEF";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String hex(String s) {
		return TcpSend.str2HexStr(s);
	}

	private static String repeat(String s, int n) {
		// n NUL characters are each replaced by s, giving s repeated n times.
		return new String(new char[n]).replace("\0", s);
	}

	@Test
	public void sendsFrameWithTagsLengthsKeyAndMacAndParsesTheAnswer() throws Exception {
		// 0x1F is 31 bytes: the 10-byte header, fields of 4, 5 and 4 bytes, and the 8-byte MAC.
		// The MAC is all zeros, which works because getSendTlv never checks it.
		final String answer = "001F" + "60001300003330303000" + "0102" + hex("00") + "3E03" + hex("1|0")
				+ "1102" + hex("T9") + "0000000000000000";
		final byte[][] got = new byte[1][];
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Thread peer = new Thread() {
			public void run() {
				try (Socket s = server.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					// Reads the two-byte length first, then exactly that many bytes, so got[0]
					// excludes the length.
					int len = in.readUnsignedShort();
					got[0] = new byte[len];
					in.readFully(got[0]);
					s.getOutputStream().write(TcpSend.hexStr2ByteArr(answer));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		peer.start();
		new File(tmp.getRoot(), "miyalog").mkdir();
		Map tlv = new HashMap();
		tlv.put("TRCODE", "8901");
		tlv.put("OUT_TRADE_NO", "A1");
		tlv.put("SUBJECT", repeat("S", 200));
		tlv.put("GOODSDETAIL", repeat("G", 300));
		// A null value and keys without a tag (path, cutpaper) must not appear in the frame.
		tlv.put("TRADE_NO", null);
		tlv.put("path", "x");
		tlv.put("cutpaper", "2");
		tlv.put("F2", KEY);
		String back = TcpSend.sendTlv(tlv, new HashMap(), "127.0.0.1", server.getLocalPort(), 5, tmp.getRoot().getPath());
		peer.join(5000);
		server.close();

		// 10 + 6 + 4 + 203 + 304 + 34 + 8 = 569. Here 203 is the 3-byte tag and length plus 200
		// bytes, and 304 is the 4-byte tag and length plus 300 bytes.
		assertEquals(569, got[0].length);
		assertEquals("60001300003330303000" + "0404" + hex("8901") + "0A02" + hex("A1") + "0B81C8" + hex(repeat("S", 200))
				+ "1B82012C" + hex(repeat("G", 300)) + "3E20" + hex(KEY) + "7D6660EBAB00BC17", TcpSend.encode(got[0]));
		assertEquals(answer, back);
		Map fields = TlvUtils.getSendTlv(back);
		// The header and the MAC are not returned as fields.
		assertEquals(3, fields.size());
		assertEquals("00", fields.get("RETCODE"));
		assertEquals("1|0", fields.get("F2"));
		assertEquals("T9", fields.get("TRADE_NO"));
		assertNull(TlvUtils.getSendTlv(null));

		String log = new String(Files.readAllBytes(new File(tmp.getRoot(), "miyalog/log.log").toPath()), "GBK");
		// The tag and its length (0x20, 32 bytes) stay visible while the value is masked.
		assertTrue(log.contains("3E20******"));
		assertFalse(log.contains(hex(KEY)));
	}
}
