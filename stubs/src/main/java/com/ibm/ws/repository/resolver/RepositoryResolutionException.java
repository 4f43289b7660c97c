/* Stand-in for Liberty's resolver exception (com.ibm.ws.repository.resolver.RepositoryResolutionException): requirements no repository or installed feature meets. */
package com.ibm.ws.repository.resolver;

import com.ibm.ws.repository.exceptions.RepositoryException;

import java.util.Collection;

public class RepositoryResolutionException extends RepositoryException {
	private static final long serialVersionUID = 1L;

	/** A requirement that was not found, and the feature that has it (null when it was asked for). */
	public static class MissingRequirement {
		private final String requirementName;
		private final String owningResource;

		public MissingRequirement(String requirementName, String owningResource) {
			this.requirementName = requirementName;
			this.owningResource = owningResource;
		}

		public String getRequirementName() {
			return requirementName;
		}

		public String getOwningResource() {
			return owningResource;
		}
	}

	private final Collection<MissingRequirement> missing;

	public RepositoryResolutionException(String message, Collection<MissingRequirement> missing) {
		super(message, null);
		this.missing = missing;
	}

	public Collection<MissingRequirement> getAllRequirementsResourcesNotFound() {
		return missing;
	}
}
