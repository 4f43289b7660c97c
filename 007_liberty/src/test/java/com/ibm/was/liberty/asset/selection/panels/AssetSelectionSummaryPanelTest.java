/*
 * Drives the asset selection summary panel under the imhost Host harness with real SWT widgets.
 * Widgets are found by walking the control tree, and events are fired straight at them. The
 * install tests arm a timer that polls until the wizard shell lists feature A, then walk the
 * wizard on the UI thread. Problems found there go into a field that is asserted once the event
 * loop drains. The update tests seed the install's lib/features with manifests before checking the
 * rows the panel lists.
 */
package com.ibm.was.liberty.asset.selection.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.was.liberty.asset.selection.Repositories;
import com.ibm.was.liberty.asset.selection.model.asset.Asset;

import imhost.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AssetSelectionSummaryPanelTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Host host;
	private Shell wizard;
	/**
	 * The last problem drive found, checked after the event loop is empty; null when none.
	 */
	private String failure;

	/** Opens the panel, then the wizard; selects feature A, accepts the licence or not, and finishes. */
	private void selectFeatureA(String profile, boolean accept) throws Exception {
		Repositories r = new Repositories(tmp.getRoot());
		// drive expects exactly the three assets of these two local repositories.
		host = new Host("panel", AssetSelectionSummaryPanel.class.getName(), "--profile", profile, "--install", r.wlp.getPath(),
				"--offering", Repositories.OFFERING, "--repo", r.imRepo.getPath(), "--repo", r.onPremise.getPath(),
				"--data", "user.useLibertyRepository=false");
		assertNull(host.run());
		Display display = host.getShell().getDisplay();
		// The timer is armed before the click so that it can run while the wizard is open. It
		// re-arms every 300 ms until the wizard shell exists and lists feature A.
		display.timerExec(300, new Runnable() {
			public void run() {
				// Any live shell other than the panel's is taken as the wizard.
				for (Shell s : display.getShells())
					if (s != host.getShell() && !s.isDisposed())
						wizard = s;
				Button a = wizard == null ? null : assetButton(Repositories.A);
				if (a == null) {
					display.timerExec(300, this);
					return;
				}
				// after what the asset loader queued
				display.asyncExec(() -> drive(a, accept));
			}
		});
		click(button(host.getShell(), "Add Assets"));
		// Runs whatever is still queued after the wizard closes, so the panel's state is final
		// before the assertions.
		while (display.readAndDispatch()) {
			// what the wizard left queued
		}
		assertNull(failure, failure);
	}

	private void drive(Button a, boolean accept) {
		List<String> listed = new ArrayList<String>();
		for (Button b : buttons(wizard))
			if (b.getData() instanceof Asset)
				listed.add(((Asset) b.getData()).getProvidedFeature());
		// The three assets are feature A, feature B and bundleX.
		if (listed.size() != 3)
			failure = "listed " + listed;
		// The image labels are captured before the click; after the list is rebuilt, every image
		// shown must be one of these.
		Set<Image> shown = images(wizard);
		click(a);
		if (!shown.containsAll(images(wizard)))
			failure = "the list rebuilt after the click shows new images";
		// A's ESA names B in its Subsystem-Content, so selecting A must select B as well.
		if (((Asset) assetButton(Repositories.B).getData()).getState() != Asset.STATE.SELECTED)
			failure = "feature B, which A requires, is not selected";
		click(button("Next"));
		// Without the accept click, the decline radio stays selected by default.
		if (accept)
			click(button("I accept"));
		click(button("Finish"));
	}

	@Test
	public void acceptedSelectionIsListed() throws Exception {
		selectFeatureA("gui-accept", true);
		Table table = (Table) find(host.getShell(), Table.class).get(0);
		// Two rows, A and its required B; bundleX was not selected.
		assertEquals(2, table.getItemCount());
		assertEquals("Feature A", table.getItem(0).getText(0));
		// Compared as a set, so the order of the comma-separated features does not matter.
		assertEquals(Set.of(Repositories.A, Repositories.B), Set.of(host.getProfile().getUserData("user.feature").split(",")));
		assertEquals("true", host.getProfile().getUserData("user.accept.license"));
		assertTrue(host.getPanel().isPageComplete());
		host.finish();
	}

	@Test
	public void declinedLicenceLeavesThePageIncomplete() throws Exception {
		selectFeatureA("gui-decline", false);
		assertEquals("false", host.getProfile().getUserData("user.accept.license"));
		// A is a new asset, so the declined license leaves the panel incomplete.
		assertFalse(host.getPanel().isPageComplete());
		host.getShell().close();
	}

	@Test
	public void updateListsTheInstalledAssetsAndWhatIsRemoved() throws Exception {
		host = update(tmp.getRoot(), "gui-update");
		// Both installed features are listed, B that is still offered and the one no longer
		// offered, each as name:second column.
		assertEquals(List.of("Feature B:Review", "Old:Review"), rows(host));
		host.getShell().close();
	}

	/** AssetSelectionSummaryPanel:391 listed a profile chosen after the first visit with the first profile's job. */
	@Test
	public void anotherProfileListsItsOwnInstalledAssets() throws Exception {
		Repositories r = new Repositories(tmp.newFolder("install"));
		host = new Host("panel", AssetSelectionSummaryPanel.class.getName(), "--profile", "gui-first", "--install", r.wlp.getPath(),
				"--offering", Repositories.OFFERING, "--repo", r.imRepo.getPath(), "--repo", r.onPremise.getPath(),
				"--data", "user.useLibertyRepository=false");
		assertNull(host.run());
		Host second = update(tmp.newFolder("update"), "gui-second");
		// the user goes back, picks the other profile and comes to the page again
		host.getPanel().setInitializationData(second.getPanel().getInitializationData(), second.getPanel().getCustomPanelData());
		assertFalse(host.getPanel().shouldSkip());
		// The rows must be those of the second profile's install, not the first's, which has no
		// features installed.
		assertEquals(List.of("Feature B:Review", "Old:Review"), rows(host));
		second.getShell().close();
		host.getShell().close();
	}

	/** Opens the panel for an update of an install holding feature B and a feature that is no longer offered. */
	private static Host update(File root, String profile) throws Exception {
		Repositories r = new Repositories(root);
		File features = new File(r.wlp, "lib/features");
		features.mkdirs();
		// The manifests mark B and a feature absent from every repository as installed.
		Files.writeString(new File(features, "b.mf").toPath(), "Subsystem-SymbolicName: " + Repositories.B + "; visibility:=public\nSubsystem-Name: Feature B\n");
		Files.writeString(new File(features, "old.mf").toPath(), "Subsystem-SymbolicName: com.ibm.websphere.appserver.old-1.0; visibility:=public\nSubsystem-Name: Old\n");
		// An older installed version plus the update job makes the panel treat this as an update.
		Host host = new Host("panel", AssetSelectionSummaryPanel.class.getName(), "--profile", profile, "--install", r.wlp.getPath(), "--job", "update",
				"--offering", Repositories.OFFERING, "--installed", "com.ibm.websphere.liberty.ND.v85:8.5.5009.20160225_0435:8.5.5.9",
				"--repo", r.imRepo.getPath(), "--repo", r.onPremise.getPath(), "--data", "user.useLibertyRepository=false");
		assertNull(host.run());
		return host;
	}

	private static List<String> rows(Host host) {
		Table table = (Table) find(host.getShell(), Table.class).get(0);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < table.getItemCount(); i++)
			rows.add(table.getItem(i).getText(0) + ":" + table.getItem(i).getText(1));
		return rows;
	}

	private static Set<Image> images(Control root) {
		Set<Image> images = new HashSet<Image>();
		for (Control c : find(root, Label.class))
			if (((Label) c).getImage() != null)
				images.add(((Label) c).getImage());
		return images;
	}

	private Button assetButton(String feature) {
		for (Button b : buttons(wizard))
			if (b.getData() instanceof Asset && ((Asset) b.getData()).getProvidedFeature().equals(feature))
				return b;
		return null;
	}

	private Button button(String text) {
		return button(wizard, text);
	}

	/**
	 * Mnemonic '&' signs are removed and the text is matched as a prefix, so "Next" matches a
	 * label such as "&Next >".
	 */
	private static Button button(Shell shell, String text) {
		for (Button b : buttons(shell))
			if (b.getText().replace("&", "").startsWith(text))
				return b;
		throw new AssertionError("no button " + text);
	}

	private static void click(Button b) {
		// notifyListeners does not change state, so a radio is selected by hand and its listener
		// then reads getSelection() as true.
		if ((b.getStyle() & SWT.RADIO) != 0)
			b.setSelection(true);
		b.notifyListeners(SWT.Selection, new Event());
	}

	private static List<Button> buttons(Control root) {
		List<Button> buttons = new ArrayList<Button>();
		for (Control c : find(root, Button.class))
			buttons.add((Button) c);
		return buttons;
	}

	/**
	 * Depth-first over the tree, including root itself when it matches.
	 */
	private static List<Control> find(Control root, Class<?> type) {
		List<Control> found = new ArrayList<Control>();
		if (type.isInstance(root))
			found.add(root);
		if (root instanceof Composite)
			for (Control c : ((Composite) root).getChildren())
				found.addAll(find(c, type));
		return found;
	}
}
