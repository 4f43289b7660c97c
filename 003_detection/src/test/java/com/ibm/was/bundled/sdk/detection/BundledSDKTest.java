package com.ibm.was.bundled.sdk.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.was.bundled.sdk.detection.validation.BundledSDKIFixUserValidator;

import org.eclipse.core.runtime.IStatus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BundledSDKTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The iFix id that every run passes with --fix; a failing status must contain it in its
	 * message.
	 */
	static final String FIX = "8.5.5.11-WS-WASBundledSDK8-LinuxX64-IFPI12345";

	static final String ND = "com.ibm.websphere.ND.v85:8.5.5011.20170301_1234:8.5.5.11";

	/**
	 * Shorthand that runs against the default ND offering; the varargs become the trailing job
	 * arguments.
	 */
	IStatus run(String kind, String className, String java, String... job) throws Exception {
		return run(kind, className, java, ND, job);
	}

	IStatus run(String kind, String className, String java, String installed, String[] job) throws Exception {
		// The fixed argument block always comes first; --data is built as key=value from the user
		// Java key, so the java argument is the only user data passed.
		String[] args = { kind, className, "--install", tmp.getRoot().getPath(), "--installed", installed, "--fix", FIX,
				"--data", BundledSDKContants.S_KEY_USER_WASJAVA + "=" + java };
		String[] all = new String[args.length + job.length];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(job, 0, all, args.length, job.length);
		return new imhost.Host(all).run();
	}

	@Test
	public void selectorRejectsAnIFixForTheOtherJava() throws Exception {
		IStatus status = run("selection", DetectBundledSDKSelector.class.getName(), "java6");
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertTrue(status.getMessage().contains(FIX));
		assertEquals(IStatus.OK, run("selection", DetectBundledSDKSelector.class.getName(), "java8").getSeverity());
	}

	@Test
	public void validatorRejectsAnIFixForTheOtherJava() throws Exception {
		String validator = BundledSDKIFixUserValidator.class.getName();
		IStatus status = run("validator", validator, "java6", "--job", "update", "--offering", ND);
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertTrue(status.getMessage().contains(FIX));
		assertEquals(IStatus.OK, run("validator", validator, "java8", "--job", "update", "--offering", ND).getSeverity());
	}

	@Test
	public void offeringsBelow8_5_5_11AreNotChecked() throws Exception {
		String old = "com.ibm.websphere.ND.v85:8.5.5009.20160225_0435:8.5.5.9";
		assertEquals(IStatus.OK, run("selection", DetectBundledSDKSelector.class.getName(), "java6", old, new String[0]).getSeverity());
		assertEquals(IStatus.OK, run("validator", BundledSDKIFixUserValidator.class.getName(), "java6", old,
				new String[] { "--job", "update", "--offering", old }).getSeverity());
	}
}
