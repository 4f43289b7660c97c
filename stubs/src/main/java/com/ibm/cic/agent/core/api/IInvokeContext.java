/* Stand-in for IBM Installation Manager's context of an invoke action. */
package com.ibm.cic.agent.core.api;

public interface IInvokeContext {
	IProfile getProfile();
}
