/*
 * Starts the Swing test window through TcpSend.main, fills its fields, presses the send button,
 * and reads the message shown in the dialog that follows. The window works in a fixed install
 * folder, so the test copies the install there first.
 */
package com.vellara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Label;
import java.awt.Window;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class TestWindowTest extends TillCase {

	@Test
	public void sendsTheFilledFieldsAndShowsTheAnswer() throws Exception {
		// The window needs a display, so the test is skipped when running headless.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		//Windows上 C:\miyajpos\ 是真实的安装目录，不在那里测试
		Assume.assumeTrue(File.separatorChar == '/');
		// On a system using "/" as separator this is a relative path under the working directory.
		File installed = new File("C:/miyajpos/miyaapay");
		copy(pay, installed);
		TcpSend.main(new String[0]);
		JFrame frame = null;
		// Finds the window by its title among all frames.
		for (Frame f : Frame.getFrames()) {
			if ("java组件测试".equals(f.getTitle()) && f.isShowing()) {
				frame = (JFrame) f;
			}
		}
		Map fields = new HashMap();
		JButton button = null;
		int label = 0, field = 0;
		// Labels map their text to their position, and fields map their position to the field.
		// fields.get(fields.get(name)) therefore finds the field beside each label, but only if
		// labels and fields appear in the same order.
		Component[] parts = frame.getContentPane().getComponents();
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] instanceof JTextField) {
				fields.put(field++, parts[i]);
			} else if (parts[i] instanceof Label) {
				fields.put(((Label) parts[i]).getText(), label++);
			} else if (parts[i] instanceof JButton) {
				button = (JButton) parts[i];
			}
		}
		// 28 entries, counting labels and fields together.
		assertEquals(28, fields.size());
		String[] input = {"SERVEICETYPE", "1", "TOTAL_FEE", "100", "OUT_TRADE_NO", "W1", "F1", "134567890123456789"};
		for (int i = 0; i < input.length; i += 2) {
			((JTextField) fields.get(fields.get(input[i]))).setText(input[i + 1]);
		}
		Map answer = (Map) click(button);
		assertEquals("PAYSUCCESS", answer.get("RETMSG"));
		assertTrue(new File(installed, "miyareceitp/receitp.txt").exists());
		((JTextField) fields.get(fields.get("F1"))).setText("AB4567890123456789");
		assertEquals("系统异常！", click(button));
		frame.dispose();
	}

	//点上送，取出弹框里的信息后关闭弹框
	private static Object click(final JButton button) throws Exception {
		// invokeLater runs the click on the event thread and leaves this thread free, because the
		// dialog that the click opens blocks until it is closed.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
		// Polls every 100 ms for up to 10 s, then gives null.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					// Takes the message from the JOptionPane expected as the first component of
					// the dialog's content pane.
					Object message = ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage();
					w.dispose();
					return message;
				}
			}
		}
		return null;
	}
}
