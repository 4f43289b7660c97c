/* Stand-in for IBM Installation Manager's GUI custom panel, a page of IM's install wizard. */
package com.ibm.cic.agent.ui.extensions;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.ICustomPanelData;
import com.ibm.cic.agent.ui.api.IAgentUI;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class CustomPanel {
	private final String name;

	private IAdaptable initializationData;

	private ICustomPanelData customPanelData;

	private Control control;

	private boolean pageComplete = true;

	private Runnable pageCompleteListener;

	protected CustomPanel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public IAdaptable getInitializationData() {
		return initializationData;
	}

	public ICustomPanelData getCustomPanelData() {
		return customPanelData;
	}

	protected IAgent getAgent() {
		return (IAgent) initializationData.getAdapter(IAgent.class);
	}

	protected FormToolkit getFormToolkit() {
		return ((IAgentUI) initializationData.getAdapter(IAgentUI.class)).getFormToolkit();
	}

	/** Called by the host before the panel is created. */
	public void setInitializationData(IAdaptable initializationData, ICustomPanelData customPanelData) {
		this.initializationData = initializationData;
		this.customPanelData = customPanelData;
	}

	/** Called by the host, told each time the page-complete state is set. */
	public void setPageCompleteListener(Runnable listener) {
		this.pageCompleteListener = listener;
	}

	public abstract void createControl(Composite parent);

	public void setControl(Control control) {
		this.control = control;
	}

	public Control getControl() {
		return control;
	}

	public void setInitialData() {
	}

	public boolean shouldSkip() {
		return false;
	}

	public IStatus performFinish(IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	public boolean isPageComplete() {
		return pageComplete;
	}

	public void setPageComplete(boolean complete) {
		pageComplete = complete;
		if (pageCompleteListener != null)
			pageCompleteListener.run();
	}
}
