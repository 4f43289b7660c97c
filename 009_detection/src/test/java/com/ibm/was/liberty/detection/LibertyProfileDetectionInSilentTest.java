package com.ibm.was.liberty.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import imhost.Host;

import org.eclipse.core.runtime.IStatus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LibertyProfileDetectionInSilentTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A silent (or other mode) update of ND 8.5.5.11 over ND 8.5.5.9 installed with the given features. */
	private IStatus update(String mode, String installed, String installedFeatures) throws Exception {
		// newFolder throws if the folder already exists, so a second update in one test needs a
		// fresh temporary folder.
		tmp.newFolder("bin");
		return new Host("selection", LibertyProfileDetectionInSilent.class.getName(), "--mode", mode, "--install",
				tmp.getRoot().getPath(), "--job", "update", "--offering", "com.ibm.websphere.ND.v85:8.5.5011.20170301_1234:8.5.5.11",
				"--installed", installed + ":8.5.5009.20160225_0435:8.5.5.9:" + installedFeatures).run();
	}

	@Test
	public void libertyOnlyBlocksSilentUpdate() throws Exception {
		IStatus status = update("silent", "com.ibm.websphere.ND.v85", "liberty");
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertTrue(status.getMessage().contains(Messages.standalone_liberty_offering_name_nd));
		assertTrue(status.getMessage().contains("com.ibm.websphere.liberty.ND.v85"));
		// The error also carries the standalone offering's id and the more-info constant.
		assertTrue(status.getMessage().contains(LibertyProfileDetectionInSilentConstants.S_STANDALONE_LIBERTY_INSTALL_MORE_INFO_URL));
	}

	@Test
	public void libertyBesideAppServerWarns() throws Exception {
		assertEquals(IStatus.WARNING, update("silent", "com.ibm.websphere.ND.v85", "liberty,core.feature").getSeverity());
	}

	@Test
	public void upgradeFromTrialIsCheckedToo() throws Exception {
		assertEquals(IStatus.ERROR, update("silent", "com.ibm.websphere.NDTRIAL.v85", "liberty").getSeverity());
	}

	@Test
	public void appServerOnlyOrNotSilentIsOk() throws Exception {
		assertEquals(IStatus.OK, update("silent", "com.ibm.websphere.ND.v85", "core.feature").getSeverity());
		// Deleted and recreated so the second update can make its bin folder again.
		tmp.delete();
		tmp.create();
		assertEquals(IStatus.OK, update("gui", "com.ibm.websphere.ND.v85", "liberty").getSeverity());
	}
}
