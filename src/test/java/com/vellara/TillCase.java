/*
 * Base for the tests that need a full install. Before each test it copies the shipped miyaapay
 * folder into a temporary folder and starts a FrontServerStub on a free port, whose port is
 * appended to the settings file. After each test it stops the stub. The helpers build request maps
 * that point sendMiya at the temporary folder, and read back the receipt and log written there.
 */
package com.vellara;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * 测试基类：发布的 miyaapay/ 复制到临时目录，前置机替身在本机空闲端口上运行
 */
public abstract class TillCase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected FrontServerStub stub;
	private Thread serving;
	protected File pay;

	@Before
	public void setUp() throws Exception {
		pay = new File(tmp.getRoot(), "miyaapay");
		// Uses the basedir system property when set, otherwise the working directory.
		copy(new File(System.getProperty("basedir", "."), "miyaapay"), pay);
		startStub(null);
	}

	@After
	public void stopStub() throws Exception {
		// Closing the socket makes accept throw, which ends the stub's loop.
		stub.close();
		//等替身线程结束，端口才真正关闭
		serving.join();
	}

	protected void startStub(String deskey) throws Exception {
		stub = new FrontServerStub(0, deskey);
		serving = new Thread(stub);
		serving.start();
		// Appended after the shipped settings, so this port wins.
		config("port=" + stub.getPort());
	}

	static void copy(File from, File to) throws Exception {
		if (from.isDirectory()) {
			to.mkdirs();
			for (File f : from.listFiles()) {
				copy(f, new File(to, f.getName()));
			}
		} else {
			// REPLACE_EXISTING lets a copy run over an earlier copy, as in the window test's fixed
			// install folder.
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	//追加配置行，后写的同名配置生效
	protected void config(String... lines) throws Exception {
		// APPEND needs the file to exist already, so it must come with the copied install.
		Files.write(new File(pay, "config/miyaConfig.txt").toPath(), (String.join("\n", lines) + "\n").getBytes("GBK"),
				StandardOpenOption.APPEND);
	}

	protected Map tlv(String... pairs) {
		Map tlv = new HashMap();
		for (int i = 0; i < pairs.length; i += 2) {
			tlv.put(pairs[i], pairs[i + 1]);
		}
		// The trailing separator is included because the path is used as the folder that holds
		// miyaapay.
		tlv.put("path", tmp.getRoot().getPath() + File.separator);
		return tlv;
	}

	protected Map send(String... pairs) throws Exception {
		return TcpSend.sendMiya(tlv(pairs), null);
	}

	protected Map pay(String outtradeno, String fee, String code) throws Exception {
		return send("SERVEICETYPE", "1", "TOTAL_FEE", fee, "OUT_TRADE_NO", outtradeno, "F1", code);
	}

	protected String receipt() throws Exception {
		// Read with the platform default charset.
		return new String(Files.readAllBytes(new File(pay, "miyareceitp/receitp.txt").toPath()));
	}

	protected String log(String charset) throws Exception {
		return new String(Files.readAllBytes(new File(pay, "miyalog/log.log").toPath()), charset);
	}
}
