/*
 * Stand-in for the payment front-end server (not the real server): answers one TLV frame per
 * connection on 127.0.0.1 and keeps the paid orders in memory, for tests and the test window.
 * Start: java -cp target/classes:target/test-classes com.vellara.FrontServerStub PORT [3DESKEY]
 */
package com.vellara;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class FrontServerStub implements Runnable {
	private final ServerSocket server;
	private final String deskey;
	//商户订单号 -> {金额, 已退款时非空}
	private final Map ledger = new HashMap();
	private int tradeno = 0;

	public FrontServerStub(int port, String deskey) throws Exception {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		this.deskey = deskey;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws Exception {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				byte[] frame = read(new DataInputStream(socket.getInputStream()));
				socket.getOutputStream().write(TcpSend.hexStr2ByteArr(answer(TcpSend.encode(frame))));
			} catch (Exception e) {
				if (!server.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	//按长度前缀读一帧，有密钥时先DES解密
	private byte[] read(DataInputStream in) throws Exception {
		byte[] first = new byte[8];
		in.readFully(first);
		byte[] plain = deskey == null ? first : des("DES/ECB/NoPadding", first);
		int len = ((plain[0] & 0xFF) << 8 | (plain[1] & 0xFF)) + 2;
		int total = deskey == null ? len : len / 8 * 8 + 8;
		byte[] frame = Arrays.copyOf(first, total);
		in.readFully(frame, 8, total - 8);
		return deskey == null ? frame : des("DES", frame);
	}

	private byte[] des(String transformation, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(deskey.getBytes(), "DES"));
		return cipher.doFinal(data);
	}

	private String answer(String hex) throws Exception {
		String tlv = hex.substring(24, hex.length() - 16);
		Map ans = new HashMap();
		if (!mac(tlv).equals(hex.substring(hex.length() - 16))) {
			ans.put("RETCODE", "EE");
			return frame(ans);
		}
		ans.putAll(TlvUtils.getSendTlv(hex));
		ans.put("F2", null);
		String trcode = String.valueOf(ans.get("TRCODE"));
		//四位交易码的末位：1支付 2退款 3撤销 4支付查询 5退款查询
		String last = trcode.length() == 4 ? trcode.substring(3) : "";
		String fee = (String) ans.get("TOTAL_FEE");
		String[] order = (String[]) ledger.get(ans.get("OUT_TRADE_NO"));
		String code = "00";
		String msg;
		if ("YD".equals(ans.get("PAYMENTPLATFORM")) && "C".equals(ans.get("SERVEICETYPE"))) {
			//登出：汇总账本
			int count = 0, total = 0, rcount = 0, rtotal = 0;
			for (Iterator iter = ledger.values().iterator(); iter.hasNext();) {
				String[] o = (String[]) iter.next();
				count++;
				total += Integer.parseInt(o[0]);
				if (o[1] != null) {
					rcount++;
					rtotal += Integer.parseInt(o[0]);
				}
			}
			ans.put("COUNT", "" + count);
			ans.put("TOTAL_FEE", "" + total);
			ans.put("RETURN_COUNT", "" + rcount);
			ans.put("RETURN_TOTAL_FEE", "" + rtotal);
			msg = "SUCCESS";
		} else if (Arrays.asList("90", "91", "92", "93").contains(trcode)) {
			//会花券
			ans.put("QR_CODE", fee);
			msg = "OK";
		} else if (last.equals("1")) {
			ledger.put(ans.get("OUT_TRADE_NO"), new String[] {fee, null});
			ans.put("TRADE_NO", "T" + (++tradeno));
			ans.put("F2", "1.5".equals(ans.get("VERSION")) ? "[" + fee + "|0|0|0|0|0]" : fee + "|0|0");
			msg = "PAYSUCCESS";
		} else if (last.equals("2") || last.equals("3")) {
			boolean ok = order != null && order[1] == null;
			if (ok) {
				order[1] = "1";
			}
			code = ok ? "00" : "01";
			msg = (last.equals("2") ? "REFUND" : "CANCEL") + (ok ? "SUCCESS" : "FAIL");
		} else if (last.equals("4")) {
			if (order != null) {
				ans.put("TOTAL_FEE", order[0]);
			}
			code = order != null ? "00" : "01";
			msg = order != null ? "PAYSUCCESS" : "PAYFAIL";
		} else if (last.equals("5")) {
			boolean refunded = order != null && order[1] != null;
			code = refunded ? "00" : "01";
			msg = refunded ? "REFUNDSUCCESS" : "REFUNDFAIL";
		} else {
			code = "01";
			msg = "UNKNOWN";
		}
		ans.put("RETCODE", code);
		ans.put("RETMSG", msg);
		return frame(ans);
	}

	//长度+报文头+TLV+MAC
	private static String frame(Map ans) throws Exception {
		String tlv = TlvUtils.getTlvstr(ans);
		String value = "60001300003330303000" + tlv + mac(tlv);
		return String.format("%04X", value.length() / 2) + value;
	}

	private static String mac(String tlv) throws Exception {
		return TcpSend.encode(MacEcbUtils.clacMac(TcpSend.hexStr2ByteArr(tlv)));
	}

	public static void main(String[] args) throws Exception {
		new FrontServerStub(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null).run();
	}
}
