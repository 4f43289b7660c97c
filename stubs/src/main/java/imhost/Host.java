/*
 * The IM host stand-in: does IBM Installation Manager's part for one plug-in class. It builds an IM context (agent,
 * profile, job) from its arguments, creates the plug-in class by name, calls it the way IM does, and prints the result
 * (the IStatus, then the profile's user data). Usage: see the README, or run it with no arguments.
 */
package imhost;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.ICustomPanelData;
import com.ibm.cic.agent.core.api.IInvokeContext;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.core.api.TextCustomPanel;
import com.ibm.cic.agent.ui.api.IAgentUI;
import com.ibm.cic.agent.ui.extensions.CustomPanel;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.UserDataValidator;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryStandIn;
import com.ibm.cic.agent.internal.core.InstallRegistry;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class Host {
	static final String USAGE = "usage: im-host <selection|validator|panel|console|invoke> <class> [options] [-- invoke args]\n"
			+ "  --profile <id>  --install <dir>  --os <os>  --cache <dir>\n"
			+ "  --job install|update|rollback|modify|uninstall  --offering <id:internal[:displayed]>  --features <f,f>\n"
			+ "  --fix <fixId> (an iFix job)  --installed <id:internal[:displayed][:f,f]>  --installed-fix <offeringId:fixId>\n"
			+ "  --fix-offering <offeringId> (an offering the iFix applies to; default: the installed ones)\n"
			+ "  --data <key=value> (profile user data)  --input <key=value> (the validator's map)\n"
			+ "  --mode gui|console|silent  --commands <IM command line>  --repo <location>  --no-prereq  --skip-install\n"
			+ "  --offering-property <key=value> (a property of the job's offering)";

	final String kind;

	final String className;

	final Agent agent;

	final Profile profile;

	final List<IAgentJob> jobs = new ArrayList<IAgentJob>();

	final Map<String, String> input = new LinkedHashMap<String, String>();

	final List<String> repositories = new ArrayList<String>();

	final List<String> invokeArgs = new ArrayList<String>();

	final Map<String, String> offeringProperties = new LinkedHashMap<String, String>();

	Shell shell;

	CustomPanel panel;

	/** The status of the last call; null while a panel is open. */
	IStatus result;

	public Host(String... args) {
		if (args.length < 2)
			throw new IllegalArgumentException(USAGE);
		kind = args[0];
		className = args[1];
		agent = Agent.reset();
		String profileId = "IBM WebSphere Application Server", install = null, os = null, cache = null;
		String jobType = null, offering = null, features = null, fix = null, commands = "";
		List<String> installed = new ArrayList<String>(), installedFixes = new ArrayList<String>(), data = new ArrayList<String>();
		List<String> fixOfferings = new ArrayList<String>();
		for (int i = 2; i < args.length; i++) {
			String a = args[i];
			if (a.equals("--")) {
				for (i++; i < args.length; i++)
					invokeArgs.add(args[i]);
				break;
			}
			if (a.equals("--no-prereq")) {
				agent.setCheckingPrerequisites(false);
				continue;
			}
			if (a.equals("--skip-install")) {
				agent.setSkipInstall(true);
				continue;
			}
			if (i + 1 >= args.length)
				throw new IllegalArgumentException("missing value of " + a + "\n" + USAGE);
			String v = args[++i];
			if (a.equals("--profile"))
				profileId = v;
			else if (a.equals("--install"))
				install = v;
			else if (a.equals("--os"))
				os = v;
			else if (a.equals("--cache"))
				cache = v;
			else if (a.equals("--job"))
				jobType = v;
			else if (a.equals("--offering"))
				offering = v;
			else if (a.equals("--features"))
				features = v;
			else if (a.equals("--fix"))
				fix = v;
			else if (a.equals("--installed"))
				installed.add(v);
			else if (a.equals("--fix-offering"))
				fixOfferings.add(v);
			else if (a.equals("--installed-fix"))
				installedFixes.add(v);
			else if (a.equals("--data"))
				data.add(v);
			else if (a.equals("--input"))
				put(input, v);
			else if (a.equals("--repo"))
				repositories.add(v);
			else if (a.equals("--offering-property"))
				put(offeringProperties, v);
			else if (a.equals("--commands"))
				commands = v;
			else if (a.equals("--mode"))
				commands = v.equals("silent") ? "-silent" : v.equals("console") ? "-consoleMode" : "";
			else
				throw new IllegalArgumentException("unknown option " + a + "\n" + USAGE);
		}
		System.setProperty("eclipse.commands", commands);
		if (install != null) // Liberty's entry points without an install location read the Liberty directory from it
			System.setProperty("wlp.install.dir", install);
		profile = new Profile(profileId, install);
		if (os != null)
			profile.setOS(os);
		profile.setCacheLocation(cache);
		InstallRegistry.getInstance().setCacheLocation(cache);
		for (String r : repositories)
			agent.addRepository(new RepositoryStandIn(r));
		agent.addProfile(profile);
		for (String s : installed) {
			String[] p = s.split(":");
			boolean displayed = p.length > 3 || (p.length == 3 && Character.isDigit(p[2].charAt(0)));
			String f = p.length > 3 ? p[3] : (p.length == 3 && !displayed) ? p[2] : null;
			profile.addInstalledOffering(offering(p[0], p[1], displayed ? p[2] : null), features(f));
		}
		for (String s : installedFixes) {
			int colon = s.indexOf(':');
			profile.addInstalledFix(s.substring(0, colon), new Fix(s.substring(colon + 1), List.of(s.substring(0, colon))));
		}
		for (String s : data)
			put(profile.getUserData(), s);
		if (jobType != null || offering != null || fix != null) {
			AgentJob.Type type = AgentJob.Type.valueOf((jobType == null ? "install" : jobType).toUpperCase());
			IOffering o = null;
			if (offering != null) {
				String[] p = offering.split(":");
				o = offering(p[0], p[1], p.length > 2 ? p[2] : null);
				for (Map.Entry<String, String> e : offeringProperties.entrySet())
					((Offering) o).setProperty(e.getKey(), e.getValue());
				((Offering) o).setRepository(repositoryOf(o));
			}
			if (o != null || fix == null)
				jobs.add(new AgentJob(type, profile, o, features(features), null));
			if (fix != null) { // an iFix job of its own (no offering), as IM makes it
				if (fixOfferings.isEmpty())
					for (IOffering installedOffering : profile.getInstalledOfferings())
						fixOfferings.add(installedOffering.getIdentity().getId());
				jobs.add(new AgentJob(type, profile, null, features(null), new Fix(fix, fixOfferings)));
			}
		}
	}

	/** The repository IM took the offering from: the first of IM's repositories holding it, else the first one. */
	private IRepository repositoryOf(IOffering offering) {
		for (IRepository r : agent.getRepositoryGroup().getRepositories())
			if (r.findOffering(offering.getIdentity(), offering.getVersion(), null) != null)
				return r;
		return agent.getRepositoryGroup().getRepositories().stream().findFirst().orElse(null);
	}

	private static Offering offering(String id, String version, String displayed) {
		return new Offering(id, version, displayed);
	}

	private static IFeature[] features(String list) {
		List<IFeature> result = new ArrayList<IFeature>();
		if (list != null)
			for (String f : list.split(","))
				if (f.trim().length() > 0)
					result.add(new Feature(f.trim()));
		return result.toArray(new IFeature[0]);
	}

	private static void put(Map<String, String> map, String keyValue) {
		int eq = keyValue.indexOf('=');
		if (eq < 0)
			throw new IllegalArgumentException("expected key=value: " + keyValue);
		map.put(keyValue.substring(0, eq), keyValue.substring(eq + 1));
	}

	public Profile getProfile() {
		return profile;
	}

	public Shell getShell() {
		return shell;
	}

	public CustomPanel getPanel() {
		return panel;
	}

	IAgentJob job() {
		return jobs.isEmpty() ? null : jobs.get(0);
	}

	/** What IM's contexts adapt to. */
	Object adapt(Class<?> type) {
		IAgentJob job = job();
		if (type == IAgent.class)
			return agent;
		if (type == IAgentJob.class)
			return job;
		if (type == IAgentJob[].class)
			return jobs.toArray(new IAgentJob[0]);
		if (type == IProfile.class)
			return profile;
		if (type == IOffering.class)
			return job == null ? null : job.getOffering();
		if (type == IFix.class)
			return job instanceof AgentJob ? ((AgentJob) job).getFix() : null;
		if (type == IAgentUI.class)
			return new IAgentUI() {
				public FormToolkit getFormToolkit() {
					return new FormToolkit(Display.getDefault());
				}
			};
		return null;
	}

	class Context implements ISelectionExpression.EvaluationContext, IAdaptable, IInvokeContext, ICustomPanelData {
		public <T> T getAdapter(Class<T> type) {
			return type.cast(adapt(type));
		}

		public IProfile getProfile() {
			return profile;
		}

		public IAgent getAgent() {
			return agent;
		}

		public IAgentJob[] getProfileJobs() {
			return jobs.toArray(new IAgentJob[0]);
		}
	}

	Object newPlugin() throws Exception {
		return Class.forName(className).getDeclaredConstructor().newInstance();
	}

	/** Calls the plug-in class as IM would; for a GUI panel, opens the window and returns null. */
	public IStatus run() throws Exception {
		EclipseRuntime.start();
		Object plugin = newPlugin();
		Context context = new Context();
		if (kind.equals("selection"))
			return result = ((ISelectionExpression) plugin).evaluate(context);
		if (kind.equals("validator")) {
			UserDataValidator validator = (UserDataValidator) plugin;
			validator.setAdaptable(context);
			if (validator.shouldSkipValidation(input))
				return result = new Status(IStatus.OK, "imhost", "validation skipped");
			return result = validator.validateUserData(input);
		}
		if (kind.equals("console")) {
			TextCustomPanel console = (TextCustomPanel) plugin;
			console.setCustomPanelData(context);
			if (console.shouldSkip())
				return result = new Status(IStatus.OK, "imhost", "panel skipped");
			console.perform();
			return result = Status.OK_STATUS;
		}
		if (kind.equals("invoke"))
			return result = invoke(plugin, context);
		if (kind.equals("panel"))
			return result = openPanel((CustomPanel) plugin, context);
		throw new IllegalArgumentException("unknown kind " + kind + "\n" + USAGE);
	}

	IStatus invoke(Object plugin, Context context) throws Exception {
		String[] args = invokeArgs.toArray(new String[0]);
		try {
			Method run;
			try {
				run = plugin.getClass().getMethod("run", IInvokeContext.class, String[].class);
				run.invoke(plugin, context, args);
			} catch (NoSuchMethodException e) {
				run = plugin.getClass().getMethod("run", String[].class);
				run.invoke(plugin, (Object) args);
			}
			return Status.OK_STATUS;
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof CoreException)
				return ((CoreException) e.getCause()).getStatus();
			throw e;
		}
	}

	IStatus openPanel(CustomPanel customPanel, Context context) {
		panel = customPanel;
		panel.setInitializationData(context, context);
		Display display = Display.getDefault();
		shell = new Shell(display);
		// IM's window, which shows the panel as one page of its wizard
		shell.setText("IBM Installation Manager - " + panel.getName());
		shell.setLayout(new GridLayout(1, false));
		Composite page = new Composite(shell, SWT.NONE);
		page.setLayout(new GridLayout(1, false));
		page.setLayoutData(new GridData(GridData.FILL_BOTH));
		final Label state = new Label(shell, SWT.NONE);
		state.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		final Button finish = new Button(shell, SWT.PUSH);
		finish.setText("Finish");
		panel.createControl(page);
		// IM creates the wizard's pages first, then asks each page whether to skip it when it comes to it
		if (panel.shouldSkip()) {
			shell.dispose();
			shell = null;
			return new Status(IStatus.OK, "imhost", "panel skipped");
		}
		Runnable update = new Runnable() {
			public void run() {
				if (!state.isDisposed()) {
					state.setText("Page complete: " + panel.isPageComplete());
					finish.setEnabled(panel.isPageComplete());
				}
			}
		};
		panel.setPageCompleteListener(update);
		panel.setInitialData();
		update.run();
		finish.addListener(SWT.Selection, e -> finish());
		shell.setSize(800, 600);
		shell.open();
		return null;
	}

	/** The Finish button: calls performFinish and closes the window. */
	public IStatus finish() {
		result = panel.performFinish(new NullProgressMonitor());
		shell.close();
		return result;
	}

	static String format(IStatus status, String indent) {
		if (status == null)
			return indent + "(no status)\n";
		String[] names = { "OK", "INFO", "WARNING", "", "ERROR", "", "", "", "CANCEL" };
		int severity = status.getSeverity();
		StringBuilder sb = new StringBuilder(indent);
		sb.append(severity < names.length ? names[severity] : String.valueOf(severity)).append(" code=").append(status.getCode())
				.append(" plugin=").append(status.getPlugin()).append(": ").append(status.getMessage()).append('\n');
		for (IStatus child : status.getChildren())
			sb.append(format(child, indent + "  "));
		return sb.toString();
	}

	/** The result as the host prints it: the status, then the profile's user data. */
	public String report() {
		StringBuilder sb = new StringBuilder(format(result, ""));
		sb.append("user data:\n");
		for (Map.Entry<String, String> e : profile.getUserData().entrySet())
			sb.append("  ").append(e.getKey()).append('=').append(e.getValue()).append('\n');
		return sb.toString();
	}

	public static void main(String[] args) throws Exception {
		Host host;
		try {
			host = new Host(args);
		} catch (IllegalArgumentException e) {
			System.err.println(e.getMessage());
			System.exit(2);
			return;
		}
		host.run();
		if (host.shell != null) {
			Display display = host.shell.getDisplay();
			while (!host.shell.isDisposed())
				if (!display.readAndDispatch())
					display.sleep();
		}
		System.out.print(host.report());
		System.out.flush();
		// the Eclipse runtime's threads would keep the process alive
		System.exit(0);
	}
}
