package com.ibm.was.liberty.asset.selection.model.repository;

import com.ibm.was.liberty.asset.selection.Constants;
import com.ibm.was.liberty.asset.selection.model.DataProvider;
import com.ibm.was.liberty.asset.selection.model.ProfileData;
import com.ibm.was.liberty.asset.selection.model.asset.Asset;
import com.ibm.ws.massive.LoginInfo;
import com.ibm.ws.massive.RepositoryBackendIOException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A repository of Liberty assets the data model is connected to: where it is, how it is reached
 * (its connection type and login info), and which types of asset have been loaded from it.
 */
public abstract class Repository {
	private String className = Repository.class.getName();
	private final String repository;
	private final DataProvider.CONNECTIONTYPE connectionType;
	private LoginInfo loginInfo;
	private final Set<Asset.TYPE> loaded = new HashSet<Asset.TYPE>();

	public Repository(String repo, DataProvider.CONNECTIONTYPE type) {
		this.repository = repo;
		this.connectionType = type;
	}

	/** Checks that the repository can be used; true when it can. */
	public abstract boolean connect();

	/** The assets of the given type the repository offers for the profile data's target offering, by asset key. */
	public abstract Map<String, Collection<Asset>> getAssets(ProfileData profileData, Asset.TYPE type, LoginInfo loginInfo);

	public String getRepository() {
		return repository;
	}

	public DataProvider.CONNECTIONTYPE getConnectionType() {
		return connectionType;
	}

	public LoginInfo getLoginInfo() {
		return loginInfo;
	}

	public void setLoginInfo(LoginInfo loginInfo) {
		this.loginInfo = loginInfo;
	}

	public boolean isLoaded(Asset.TYPE type) {
		return loaded.contains(type) || loaded.contains(Asset.TYPE.ALL);
	}

	protected void setLoaded(Asset.TYPE type, boolean isLoaded) {
		if (isLoaded)
			loaded.add(type);
		else
			loaded.remove(type);
	}

	/** Marks the assets loaded from this repository with its name, as the panels show it. */
	protected void setAssetState(ProfileData profileData, Map<String, Collection<Asset>> assets) {
		String name = connectionType == DataProvider.CONNECTIONTYPE.LIBERTY ? "IBM WebSphere Liberty Repository"
				: connectionType == DataProvider.CONNECTIONTYPE.IMEMBEDDED && profileData.getConnectedOfferingRepositoryLocation() != null
						? profileData.getConnectedOfferingRepositoryLocation() : repository;
		for (Collection<Asset> list : assets.values())
			for (Asset asset : list)
				asset.setRepository(name);
	}

	/** The types of the connections; NO_CONNECTION when there is none. */
	public static Set<DataProvider.CONNECTIONTYPE> getConnectionTypes(List<Repository> repositories) {
		Set<DataProvider.CONNECTIONTYPE> types = new HashSet<DataProvider.CONNECTIONTYPE>();
		if (repositories != null)
			for (Repository repository : repositories)
				types.add(repository.getConnectionType());
		if (types.isEmpty())
			types.add(DataProvider.CONNECTIONTYPE.NO_CONNECTION);
		return types;
	}

	public static boolean allRepositoriesLoaded(List<Repository> repositories, Asset.TYPE type) {
		for (Repository repository : repositories)
			if (!repository.isLoaded(type))
				return false;
		return true;
	}

	public static Repository getRepository(DataProvider.CONNECTIONTYPE type, List<Repository> repositories) {
		if (repositories != null)
			for (Repository repository : repositories)
				if (repository.getConnectionType().equals(type))
					return repository;
		return null;
	}

	/**
	 * The assets of all the repositories, by asset key; an asset offered by several repositories is
	 * taken from the first.
	 */
	public static Map<String, Collection<Asset>> getRepositoryAssets(List<Repository> repositories, ProfileData profileData, Asset.TYPE type)
			throws RepositoryBackendIOException {
		Map<String, Collection<Asset>> all = new HashMap<String, Collection<Asset>>();
		for (Repository repository : repositories) {
			Constants.logger.debug(Repository.class.getName() + " - getRepositoryAssets : " + repository.getConnectionType() + " " + repository.getRepository());
			if (repository.getLoginInfo() == null)
				throw new RepositoryBackendIOException("The repository " + repository.getRepository() + " is not connected.", null);
			Map<String, Collection<Asset>> assets = repository.getAssets(profileData, type, repository.getLoginInfo());
			for (Map.Entry<String, Collection<Asset>> e : assets.entrySet()) {
				Collection<Asset> list = all.get(e.getKey());
				if (list == null)
					all.put(e.getKey(), list = new ArrayList<Asset>());
				for (Asset asset : e.getValue())
					if (!list.contains(asset))
						list.add(asset);
			}
		}
		return all;
	}
}
