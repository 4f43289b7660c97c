/* Stand-in for IBM Installation Manager's user interface services handed to a GUI custom panel. */
package com.ibm.cic.agent.ui.api;

import org.eclipse.ui.forms.widgets.FormToolkit;

public interface IAgentUI {
	FormToolkit getFormToolkit();
}
