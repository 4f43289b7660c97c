/* Stand-in for IBM Installation Manager's console panel helpers: prompts on standard output, reads standard input. */
package com.ibm.imcc.panel.utils;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class TextCustomPanelUtils {
	private static BufferedReader in;

	/**
	 * Shows the text, reads one line and stores it as the profile's user data under the key; an empty line (or the
	 * end of input) stores the default.
	 */
	public static void promptForCommonDataText(IAgent agent, IProfile profile, String key, String text, String defaultValue,
			Object validator) {
		System.out.println(text);
		System.out.print(defaultValue == null ? "> " : "[" + defaultValue + "] > ");
		System.out.flush();
		String line = null;
		try {
			if (in == null)
				in = new BufferedReader(new InputStreamReader(System.in));
			line = in.readLine();
		} catch (IOException e) {
			line = null;
		}
		if (line == null || line.trim().length() == 0)
			line = defaultValue;
		profile.setUserData(key, line == null ? null : line.trim());
	}
}
