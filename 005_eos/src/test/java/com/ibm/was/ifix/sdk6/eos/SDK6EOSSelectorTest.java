/*
 * Runs SDK6EOSSelector through imhost.Host with only an install folder and a fix id. The Java SDK
 * iFix id used here must yield a WARNING that mentions Java SE 6 and the trimmed link constant. A
 * plain WAS iFix id must yield OK, and setting the disable-detection system property to true must
 * turn the warning into OK.
 */
package com.ibm.was.ifix.sdk6.eos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import imhost.Host;

import org.eclipse.core.runtime.IStatus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SDK6EOSSelectorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearProperty() {
		// The disable flag is a JVM-wide system property, so it is cleared after each test to keep
		// it from leaking into the next.
		System.clearProperty(SDK6EOSContants.S_DISABLE_DETECT_BUNDLED_SDK_DETECTION);
	}

	private IStatus evaluate(String fixId) throws Exception {
		return new Host("selection", SDK6EOSSelector.class.getName(), "--install", tmp.getRoot().getPath(), "--fix", fixId).run();
	}

	@Test
	public void java6SdkIFixWarnsOfEndOfSupport() throws Exception {
		IStatus status = evaluate("8.5.5.9-WS-WASJavaSDK-LinuxX64-IFPI12345");
		assertEquals(IStatus.WARNING, status.getSeverity());
		assertTrue(status.getMessage().contains("Java SE 6"));
		// The constant is trimmed before the check, so whitespace around it cannot make the
		// contains test fail.
		assertTrue(status.getMessage().contains(SDK6EOSContants.INSTALL_JAVA_KC_URL.trim()));
	}

	@Test
	public void otherIFixIsOk() throws Exception {
		assertEquals(IStatus.OK, evaluate("8.5.5.9-WS-WAS-IFPI12345").getSeverity());
	}

	@Test
	public void disabledCheckIsOk() throws Exception {
		System.setProperty(SDK6EOSContants.S_DISABLE_DETECT_BUNDLED_SDK_DETECTION, "true");
		assertEquals(IStatus.OK, evaluate("8.5.5.9-WS-WASJavaSDK-LinuxX64-IFPI12345").getSeverity());
	}
}
