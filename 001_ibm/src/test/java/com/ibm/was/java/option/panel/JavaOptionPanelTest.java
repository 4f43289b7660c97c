/*
 * Runs the GUI Java option panel in a host under a display and inspects its SWT widget tree. On a
 * new install, the header, the description and the Java 6 check box should appear, and the choice
 * should be stored on finish. On Linux, a failed OS check should leave the page incomplete until
 * the box is ticked. The panel should be skipped for an update over a Java 8 install and when a
 * system property disables it.
 */
package com.ibm.was.java.option.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.ibm.was.java.option.panel.internal.Messages;
import com.ibm.ws.osprereq.check.v85.OSPrereq;

import imhost.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The GUI panel, run in GUI mode under a display (xvfb-run). */
public class JavaOptionPanelTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Both properties are JVM-wide, so they are cleared after each test to keep them from leaking
	 * into later tests in the same JVM.
	 */
	@After
	public void clear() {
		System.clearProperty("was.install.disable.java.option");
		System.clearProperty(OSPrereq.DATA_PROPERTY);
	}

	/**
	 * Builds GUI-mode host arguments for the temporary install folder, with any extra arguments
	 * appended after the common ones.
	 */
	private Host host(String... more) throws Exception {
		List<String> args = new ArrayList<String>(List.of("panel", JavaOptionPanel.class.getName(), "--install",
				dir.getRoot().getPath(), "--mode", "gui"));
		args.addAll(List.of(more));
		return new Host(args.toArray(new String[0]));
	}

	/**
	 * Walks the tree depth first, adding the control and, for a composite, each descendant, so
	 * labels and check boxes at any depth are found.
	 */
	private static void collect(Control control, List<Control> all) {
		all.add(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				collect(child, all);
	}

	@Test
	public void newInstallShowsTheOptionAndStoresTheChoice() throws Exception {
		// Runs the whole install twice with a fresh host, once leaving the box clear and once
		// ticking it.
		for (boolean tick : new boolean[] { false, true }) {
			Host host = host("--offering", "com.ibm.websphere.ND.v85:8.5.5011.20170301_1234:8.5.5.11");
			assertNull(host.run());
			List<Control> all = new ArrayList<Control>();
			collect(host.getShell(), all);
			String texts = "";
			Button box = null;
			for (Control c : all) {
				if (c instanceof Label)
					texts += ((Label) c).getText() + "\n";
				// Keeps the last check-style button seen; the panel is expected to have only one.
				if (c instanceof Button && (c.getStyle() & SWT.CHECK) != 0)
					box = (Button) c;
			}
			assertTrue(texts.contains(Messages.LBL_INSTALL_JAVA_EOS_HEADER));
			assertTrue(texts.contains(Messages.LBL_INSTALL_JAVA_EOS_DESCRIPTION));
			assertEquals(Messages.CHK_LBL_USE_JDK6, box.getText());
			assertTrue(host.getPanel().isPageComplete());
			box.setSelection(tick);
			// In SWT, setSelection sends no event, so the selection listener has to be fired by
			// hand.
			box.notifyListeners(SWT.Selection, null);
			assertTrue(host.finish().isOK());
			// A clear box should give java8 and a ticked box java6, and the previous-choice key
			// should match the choice.
			String expected = tick ? "java6" : "java8";
			assertEquals(expected, host.getProfile().getUserData("user.wasjava"));
			assertEquals(expected, host.getProfile().getUserData("user.internal.use.only.prev.wasjava"));
		}
	}

	@Test
	public void osCheckFailedNeedsJava6Ticked() throws Exception {
		// Only Linux uses the linux entries of the data file written below.
		assumeTrue(System.getProperty("os.name").toLowerCase().contains("linux"));
		File release = dir.newFile();
		Files.writeString(release.toPath(), "Red Hat Enterprise Linux Server release 4.8\n");
		File data = dir.newFile();
		// The data names release 5 as the only supported Red Hat level, while the release file
		// reports 4.8, so the OS check should fail. Backslashes are doubled because
		// Properties.load treats a backslash as an escape.
		Files.writeString(data.toPath(), "family.was=com.ibm.websphere.\nwas.linux.1.releaseinfofile="
				+ release.getPath().replace("\\", "\\\\") + "\nwas.linux.1.vendor=Red Hat\nwas.linux.1.version=5\n");
		System.setProperty(OSPrereq.DATA_PROPERTY, data.getPath());
		Host host = host("--offering", "com.ibm.websphere.ND.v85:8.5.5011.20170301_1234:8.5.5.11");
		assertNull(host.run());
		List<Control> all = new ArrayList<Control>();
		collect(host.getShell(), all);
		Button box = null;
		for (Control c : all)
			if (c instanceof Button && (c.getStyle() & SWT.CHECK) != 0)
				box = (Button) c;
		assertFalse(host.getPanel().isPageComplete());
		// Ticking should complete the page and clearing should make it incomplete again, while the
		// stored value stays java6 both times.
		for (boolean tick : new boolean[] { true, false }) {
			box.setSelection(tick);
			box.notifyListeners(SWT.Selection, null);
			assertEquals(tick, host.getPanel().isPageComplete());
			assertEquals("java6", host.getProfile().getUserData("user.wasjava"));
		}
		host.getShell().dispose();
	}

	@Test
	public void skippedAfterJava8AndWhenDisabled() throws Exception {
		// An update whose recorded previous choice is java8 should skip the panel.
		Host update = host("--job", "update", "--offering", "com.ibm.websphere.ND.v85:8.5.5012.20170627_0921:8.5.5.12",
				"--installed", "com.ibm.websphere.ND.v85:8.5.5011.20170301_1234:8.5.5.11",
				"--data", "user.internal.use.only.prev.wasjava=java8");
		assertEquals("panel skipped", update.run().getMessage());
		// Set after the first run so that only the second host sees it; the After method clears
		// it.
		System.setProperty("was.install.disable.java.option", "true");
		Host disabled = host("--offering", "com.ibm.websphere.ND.v85:8.5.5011.20170301_1234:8.5.5.11");
		assertEquals("panel skipped", disabled.run().getMessage());
	}
}
