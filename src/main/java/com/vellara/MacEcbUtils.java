/*
 * XORs every data byte into an 8-byte block at index i mod 8, so a short last group acts as
 * zero-padded; empty data gives eight zero bytes.
 */
package com.vellara;

public class MacEcbUtils {
	/**
	 * MAC：数据补零到8的倍数，按8字节分组逐组异或
	 */
	public static byte[] clacMac(byte[] data) {
		byte[] mac = new byte[8];
		for (int i = 0; i < data.length; i++) {
			mac[i % 8] ^= data[i];
		}
		return mac;
	}
}
