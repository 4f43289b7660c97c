/*
 * Drives the console Java option panel through piped standard input and captured standard output.
 * The test expects an invalid answer to be rejected with an error, the prompt to repeat, and the
 * following valid answer to be stored.
 */
package com.ibm.was.java.option.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.was.java.option.panel.internal.Messages;

import imhost.Host;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The console panel, run in console mode. */
public class ConJavaOptionTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void asksAgainAfterAnInvalidAnswer() throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		try {
			// java7 is not an accepted value but java6 is, so exactly two prompts should be
			// printed.
			System.setIn(new ByteArrayInputStream("java7\njava6\n".getBytes()));
			System.setOut(new PrintStream(shown, true));
			Host host = new Host("console", ConJavaOption.class.getName(), "--install", dir.getRoot().getPath(), "--mode",
					"console", "--offering", "com.ibm.websphere.zOS.v85:8.5.5011.20170301_1234:8.5.5.11");
			assertTrue(host.run().isOK());
			assertEquals("java6", host.getProfile().getUserData("user.wasjava"));
			assertEquals("java6", host.getProfile().getUserData("user.internal.use.only.prev.wasjava"));
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		String text = shown.toString();
		// The -1 limit keeps trailing empty pieces, so the piece count minus one is the number of
		// prompts showing the java8 default.
		assertEquals(2, text.split("\\[java8\\] >", -1).length - 1);
		assertTrue(text.contains(Messages.MSG_ERROR_INVALID_VALUE_1));
	}
}
