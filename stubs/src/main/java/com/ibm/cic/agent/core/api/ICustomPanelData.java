/* Stand-in for IBM Installation Manager's data handed to a custom panel: the agent, the profile and its jobs. */
package com.ibm.cic.agent.core.api;

public interface ICustomPanelData {
	IAgent getAgent();

	IProfile getProfile();

	IAgentJob[] getProfileJobs();
}
