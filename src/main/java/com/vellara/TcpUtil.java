/*
 * Sends one request over a new TCP socket and returns the raw reply, read until its two-byte
 * big-endian length prefix is satisfied, or null on any failure.
 */
package com.vellara;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class TcpUtil {
	public static int bufferSize=819200;
	public static byte[] send(String ip, int port, byte[] sendData, int timeout) {
		Socket socket = null;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		byte[] result = null;
		try {
			socket = new Socket(ip, port);
			// The timeout is in seconds; a read that waits longer throws, and the method then
			// returns null even if some bytes had arrived.
			socket.setSoTimeout(timeout * 1000);
			outputStream = socket.getOutputStream();
			outputStream.write(sendData);
			outputStream.flush();
			inputStream = socket.getInputStream();
			// the response's first 2 bytes give the length of the rest: read on until all of it is here
			// or the peer closes
			byte[] buffer = new byte[bufferSize];
			int rn = inputStream.read(buffer);
			int total = rn;
			// Example: first bytes 0x01 0x02 declare 258, so reading stops once total reaches 260;
			// a full buffer makes read return 0, which ends the loop with the reply cut short.
			while (rn > 0 && (total < 2 || total < 2 + ((buffer[0] & 0xff) << 8 | (buffer[1] & 0xff)))) {
				rn = inputStream.read(buffer, total, bufferSize - total);
				total += Math.max(rn, 0);
			}
			// A first read of -1 leaves total at -1, so a connection that closes without sending
			// anything yields null.
			if (total > 0) {
				result = new byte[total];
				System.arraycopy(buffer, 0, result, 0, total);
			}
		} catch (Exception e) {
			
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
				if (socket != null) {
					socket.close();
				}
			} catch (Exception e) {

			}
		}
		return result;
	}
	
}
