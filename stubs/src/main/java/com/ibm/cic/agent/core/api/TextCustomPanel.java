/* Stand-in for IBM Installation Manager's console (text) custom panel. */
package com.ibm.cic.agent.core.api;

public abstract class TextCustomPanel {
	private final String name;

	private ICustomPanelData customPanelData;

	protected TextCustomPanel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public ICustomPanelData getCustomPanelData() {
		return customPanelData;
	}

	/** Called by the host before the panel is shown. */
	public void setCustomPanelData(ICustomPanelData customPanelData) {
		this.customPanelData = customPanelData;
	}

	public boolean shouldSkip() {
		return false;
	}

	public abstract void perform();
}
