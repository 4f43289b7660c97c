/*
 * Stand-in for IBM Installation Manager's disk space figures (com.ibm.cic.agent.core.SpaceInfoUtils). A figure list is
 * {available, total, required} in bytes; what a job requires is the size of its offering's files in its repository
 * (Offerings/<id>_<version>.*), both in the install location and in the shared cache.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.internal.core.InstallRegistry;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.utils.PlatformUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class SpaceInfoUtils {
	public static Long getAvailableSpaceInLong(String device) {
		return new File(device).getUsableSpace();
	}

	/** The figures of the shared cache's device. */
	public static List<Long> getEclipseCacheLocationSizeListMap(List<AgentJob> jobs, IProgressMonitor monitor) {
		String device = PlatformUtils.getLocationDevice(String.valueOf(InstallRegistry.getInstance().getCacheLocation()));
		return figures(device, required(jobs));
	}

	/** The figures of each install location's device. */
	public static Map<String, List<Long>> getInstallLocationDriveSizeListMap(List<AgentJob> jobs, IProgressMonitor monitor) {
		Map<String, List<Long>> map = new HashMap<String, List<Long>>();
		for (AgentJob job : jobs) {
			String device = PlatformUtils.getLocationDevice(job.getAssociatedProfile().getInstallLocation());
			long required = required(List.of(job)) + (map.containsKey(device) ? map.get(device).get(2) : 0);
			map.put(device, figures(device, required));
		}
		return map;
	}

	private static List<Long> figures(String device, long required) {
		File f = new File(device);
		return Arrays.asList(f.getUsableSpace(), f.getTotalSpace(), required);
	}

	private static long required(List<AgentJob> jobs) {
		long size = 0;
		for (AgentJob job : jobs) {
			IOffering offering = job.getOffering();
			if (offering == null || offering.getRepository() == null || !(job.isInstall() || job.isUpdate()))
				continue;
			File[] files = new File(offering.getRepository().getLocationStr(), "Offerings").listFiles();
			if (files != null)
				for (File f : files)
					if (f.getName().startsWith(offering.getIdentity().getId() + "_" + offering.getVersion() + "."))
						size += f.length();
		}
		return size;
	}
}
