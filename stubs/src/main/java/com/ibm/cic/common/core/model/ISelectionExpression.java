/* Stand-in for IBM Installation Manager's selection expression, evaluated before a job runs. */
package com.ibm.cic.common.core.model;

import org.eclipse.core.runtime.IStatus;

public interface ISelectionExpression {
	/** The context IM evaluates in; IM's own one also adapts (IAdaptable) to the agent, job, profile and offering. */
	interface EvaluationContext {
	}

	IStatus evaluate(EvaluationContext context);
}
