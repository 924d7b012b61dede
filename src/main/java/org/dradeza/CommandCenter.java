/*
 * Resolves command uris of the form /app/module/command/id to methods of the declared module
 * classes and invokes them, either in the caller's thread through executeCommand or on a
 * CommandExecutor thread through sendCommand. The singleton builds its module map once when it is
 * constructed. execute parses the uri, notifies a snapshot of the observers before and after the
 * call, gets a module instance from ModuleManager and invokes the method directly or through the
 * optional intercepter. Executors join a shared vector on start and leave it when finished or
 * interrupted, and that membership decides whether listeners still get the result.
 */
package org.dradeza;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.constants.FrameworkErrorCode;
import org.exception.MException;
import org.mivetra.Logger;
import org.brivonix.ModuleManager;
import org.reflection.CommandHolder;
import org.reflection.ModuleHolder;
import org.norrovan.ThreadEx;
import org.util.StringUtil;

/**
 * Dispatches command uris to the declared modules, synchronously or on
 * executor threads.
 */
public class CommandCenter {

	/**
	 * Runs one Command on its own thread and turns either the return value or the thrown error
	 * into a CommandResult for the command's listeners.
	 */
	class CommandExecutor extends ThreadEx {
		private Command cmd;

		CommandExecutor(Command cmd) {
			super();
			this.cmd = cmd;
		}

		/**
		 * @see java.lang.Thread#interrupt()
		 */
		@Override
		public void interrupt() {
			// Removal comes before the interrupt because both the check at the top of run and the
			// listener loop test membership, so a canceled command is skipped or its result is
			// dropped.
			executors.remove(this);
			super.interrupt();
		}

		/**
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			CommandResult result = null;
			Object rt = null;
			try {
				// skip if the command was canceled before it started
				if (!executors.contains(this)) {
					return;
				}

				// Each failure below is caught and turned into a Failed result rather than ending
				// the thread with an exception.
				rt = CommandCenter.this.execute(this.cmd.getUri(),
						this.cmd.getParameters());
				result = new CommandResult();
				result.setCommand(this.cmd);
				result.setResultType(CommandResult.ResultType.Success);
				if (rt != null) {
					result.setResult(rt);
				}
			} catch (IllegalArgumentException e) {
				result = new CommandResult();
				result.setCommand(this.cmd);
				result.setResultType(CommandResult.ResultType.Failed);
				result.setError(new MException(
						FrameworkErrorCode.CC_COMMAND_ILLEGAL_PARAM.getCode(),
						"Illegal arguments for command " + this.cmd.getUri(), e));
			} catch (IllegalAccessException e) {
				result = new CommandResult();
				result.setCommand(this.cmd);
				result.setResultType(CommandResult.ResultType.Failed);
				result.setError(new MException(
						FrameworkErrorCode.CC_COMMAND_ILLEGAL_ACCESS.getCode(),
						"Illegal arguments for command " + this.cmd.getUri(), e));
			} catch (InvocationTargetException e) {
				result = new CommandResult();
				result.setCommand(this.cmd);
				result.setResultType(CommandResult.ResultType.Failed);
				// Errors thrown by the command method arrive wrapped; an MException is passed on
				// unchanged, and anything else keeps only its message.
				if (e.getTargetException() instanceof MException) {
					result.setError((MException) e.getTargetException());
				} else {
					result.setError(new MException(
							FrameworkErrorCode.CC_COMMAND_EXCEPTION_OCCURED
									.getCode(), e.getTargetException()
									.getMessage()));
				}
			} catch (Throwable e) {
				result = new CommandResult();
				result.setCommand(this.cmd);
				result.setResultType(CommandResult.ResultType.Failed);
				if (e instanceof MException) {
					result.setError((MException) e);
				} else {
					result.setError(new MException(
							FrameworkErrorCode.CC_COMMAND_UNKNOWN_ERROR
									.getCode(), "Unexpected error "
									+ e.getMessage() + " ;command="
									+ this.cmd.getUri(), e));
				}
			}

			try {
				// Listeners are read from an array copy, so adding or removing listeners during
				// delivery does not disturb this loop.
				for (Command.OnCommandResultListener l : this.cmd
						.getOnCommandResultListeners()) {
					try {
						// Checked for each listener, so a cancel that arrives mid-delivery stops
						// the remaining listeners from being called.
						if (executors.contains(this)) {
							logger.INFO("Command " + this.cmd.getUri()
									+ " return the result " + result);
							l.onCommandResult(result);
						} else {
							logger.INFO("Command " + this.cmd.getUri()
									+ " is ignored!");
						}
					} catch (Throwable t) {
						// A failing listener is only logged, and the remaining listeners still
						// receive the result.
						logger.WARN(l + "onCommandResult occured error : "
								+ t.getMessage());
					}
				}
			} finally {
				// The finally clause takes the executor out of the shared vector however the
				// delivery loop exits.
				executors.remove(this);
			}
		}

		/**
		 * @see java.lang.Thread#start()
		 */
		@Override
		public void start() {
			// Registration must come before super.start, or the membership check at the top of run
			// would treat the command as canceled and skip it.
			executors.add(this);
			super.start();
		}

	}

	/**
	 * Holds the four named segments of a command uri, with index 0 of the split skipped and
	 * indexes 1 to 4 taken as app, module, command and id.
	 */
	class URI {
		private String appName;
		private String commandID;
		private String commandName;
		private String moduleName;

		URI(String uri) throws MException {
			String[] items = StringUtil.splitString(uri, "/");
			// Any other item count, such as a uri without its id segment, is rejected as
			// malformed.
			if (items.length != 5) {
				throw new MException(
						FrameworkErrorCode.CC_COMMAND_URI_IS_MALFORMED.getCode(),
						"Command Uri is malformed! It should be like /[app]/[module]/[command]/[id]");
			}

			this.appName = items[1];
			this.moduleName = items[2];
			this.commandName = items[3];
			this.commandID = items[4];
		}

		public String getAppName() {
			return appName;
		}

		public String getCommandID() {
			return commandID;
		}

		public String getCommandName() {
			return commandName;
		}

		public String getModuleName() {
			return moduleName;
		}

		public void setAppName(String appName) {
			this.appName = appName;
		}

		public void setCommandID(String commandID) {
			this.commandID = commandID;
		}

		public void setCommandName(String commandName) {
			this.commandName = commandName;
		}

		public void setModuleName(String moduleName) {
			this.moduleName = moduleName;
		}
	}

	private static final Logger logger = Logger.getLogger("CmdCenter");
	/**
	 * Created eagerly; errors from init are only logged, so the instance exists even when its
	 * module map is incomplete.
	 */
	private static CommandCenter instance = new CommandCenter();

	/**
	 * When non-null, each command invocation goes through its invoke with the module instance, the
	 * method and the parameters, instead of a direct Method.invoke.
	 */
	private InvocationHandler intercepter;

	/**
	 * Keyed by the last name of each declared module class; the module segment of a uri must equal
	 * that key.
	 */
	private HashMap<String, ModuleHolder> modules;

	private Vector<CommandObserver> observers = new Vector<CommandObserver>();

	/**
	 * Executors that have started and not yet finished or been canceled; shared by the executor
	 * threads, cancelCommand and getCommandByUri.
	 */
	private Vector<CommandExecutor> executors = new Vector<CommandExecutor>();

	private CommandCenter() {
		super();
		try {
			this.init();
		} catch (MException e) {
			e.printStackTrace();
			logger.FATAL("CommandCenter init failed! " + e.getMessage(), e);
		}
	}

	private void check() throws MException {
		if (modules == null) {
			throw new MException(
					FrameworkErrorCode.CC_COMMAND_HASNT_STARTUP.getCode(),
					"CommandCenter hasn't startup!");
		}
	}

	/**
	 * The uri must already carry its id segment; both callers append one before calling.
	 */
	private Object execute(String uri, Object[] parameters) throws Throwable {
		URI u = new URI(uri);

		if (!modules.containsKey(u.getModuleName())) {
			throw new MException(FrameworkErrorCode.CC_COMMAND_NOT_FOUND.getCode(),
					uri + " is NOT found!");
		}

		CommandObserver[] temp;
		int i;
		int size;
		// The observers are copied under the vector lock, so callbacks run without holding it and
		// concurrent add or remove cannot break the iteration; the same snapshot serves
		// onResponse.
		synchronized (observers) {
			size = observers.size();
			temp = new CommandObserver[size];
			observers.toArray(temp);
		}

		for (i = 0; i < size; i++) {
			temp[i].onRequest(uri, parameters);
		}

		ModuleHolder module = modules.get(u.getModuleName());
		Map<String, CommandHolder> commands = module.getCommandMap();
		Object rt = null;
		if (commands.containsKey(u.getCommandName())) {
			CommandHolder command = commands.get(u.getCommandName());
			// The module instance comes from ModuleManager on each invocation rather than being
			// held in ModuleHolder.
			Object instance = ModuleManager.getInstance().newModule(
					module.getModuleClass());

			InvocationHandler handler = this.intercepter;
			Method method = command.getMethod();
			if (handler != null) {
				rt = handler.invoke(instance, method, parameters);
			} else {
				rt = method.invoke(instance, parameters);
			}
		} else {
			throw new MException(FrameworkErrorCode.CC_COMMAND_NOT_FOUND.getCode(),
					uri + " is NOT found!");
		}

		// Reached only when the invocation returns; a thrown error skips it, so observers can see
		// onRequest without a matching onResponse.
		for (i = 0; i < size; i++) {
			temp[i].onResponse(uri, rt);
		}

		return rt;
	}

	public static CommandCenter getInstance() {
		return instance;
	}

	private void init() throws MException {
		modules = new HashMap<String, ModuleHolder>();

		for (Class<?> md : ModuleManager.getInstance().getDeclaredModuleClasses()) {
			// Two declared classes with the same last name collide, and the later put replaces the
			// earlier one.
			modules.put(StringUtil.getClassLastName(md), new ModuleHolder(md));
		}
	}

	public void addCommandObserver(CommandObserver observer) {
		this.observers.add(observer);
	}

	/**
	 * Interrupts the running commands whose uri matches the pattern.
	 * 
	 * @param uriPattern
	 *            regular expression matched against the command uris.
	 */
	public void cancelCommand(String uriPattern) {
		// matches requires the whole uri, id included, to match; for example "/app/Cart/.*"
		// cancels every running Cart command.
		Pattern p = Pattern.compile(uriPattern);
		CommandExecutor[] exes;
		int i;
		int size;
		// Copied under the lock and interrupted outside it, since each interrupt removes its
		// executor from this vector.
		synchronized (executors) {
			size = executors.size();
			exes = new CommandExecutor[size];
			this.executors.toArray(exes);
		}
		for (i = 0; i < size; i++) {
			CommandExecutor e = exes[i];
			Matcher m = p.matcher(e.cmd.getUri());
			if (m.matches()) {
				e.interrupt();
				logger.INFO("Command " + e.cmd.getUri() + "request canceled!");
			}
		}
	}

	/**
	 * Executes a command synchronously in the calling thread.
	 * 
	 * @param uriPrefix
	 *            command uri prefix.(like this: /[appname]/[modules]/[command]/
	 * @param parameters
	 *            raw parameters send to the command.
	 * @return Object returned by the command.
	 * @exception MException
	 *                if there is no matched command for the request or the
	 *                command failed.
	 */
	public Object executeCommand(String uriPrefix, Object... parameters) throws MException {
	
		this.check();
		try {
			Object[] params;
			// an array of another component type is passed as a single parameter
			if (!Object[].class.equals(parameters.getClass())) {
				params = new Object[] { parameters };
			} else {
				params = parameters;
			}

			// A fresh id completes the uri so that parsing finds all five items, as it does for a
			// command built by Command.create.
			return this.execute(
					uriPrefix + "/" + Command.generateRuntimeUniqueId(), params);
		} catch (IllegalArgumentException e) {
			throw new MException(
					FrameworkErrorCode.CC_COMMAND_ILLEGAL_PARAM.getCode(),
					"Illegal arguments for command " + uriPrefix, e);
		} catch (IllegalAccessException e) {
			throw new MException(
					FrameworkErrorCode.CC_COMMAND_ILLEGAL_ACCESS
							.getCode(), "Illegal arguments for command "
							+ uriPrefix, e);
		} catch (InvocationTargetException e) {
			// Unwrapping mirrors CommandExecutor.run, so synchronous callers get the same error
			// codes that asynchronous listeners find in a CommandResult.
			if (e.getTargetException() instanceof MException) {
				throw (MException) e.getTargetException();
			} else {
				throw new MException(FrameworkErrorCode.CC_COMMAND_EXCEPTION_OCCURED.getCode(), e.getTargetException().getMessage());
			}
		} catch (Throwable e) {
			// This also receives the MExceptions thrown by execute itself, for a malformed uri or
			// an unknown module or command, and rethrows them unchanged.
			if (e instanceof MException) {
				throw (MException)e;
			} else {
				throw new MException(
						FrameworkErrorCode.CC_COMMAND_UNKNOWN_ERROR.getCode(),
						"Unexpected error " + e.getMessage() + " ;command="
								+ uriPrefix, e);
			}
		}
	}

	/**
	 * Returns the running commands whose uri starts with the given prefix; a
	 * trailing '*' is ignored.
	 */
	public Command[] getCommandByUri(String uri) {
		if (uri.endsWith("*")) {
			uri = uri.substring(0, uri.length() - 1);
		}

		CommandExecutor[] temp = null;
		int size;
		synchronized (executors) {
			size = executors.size();
			temp = new CommandExecutor[size];
			executors.toArray(temp);
		}

		// Only commands started through sendCommand and still running can appear, because
		// executeCommand calls never enter executors.
		List<Command> rt = new ArrayList<Command>();
		for (int i = 0; i < size; i++) {
			CommandExecutor e = temp[i];
			if (e.cmd.getUri().startsWith(uri)) {
				rt.add(e.cmd);
			}
		}

		Command[] commands = new Command[rt.size()];
		rt.toArray(commands);
		return commands;
	}

	public InvocationHandler getIntercepter() {
		return intercepter;
	}

	public void removeCommandObserver(CommandObserver observer) {
		observers.remove(observer);
	}

	/**
	 * Runs the command on a new executor thread.
	 */
	public void sendCommand(Command cmd) throws MException {
		this.check();
		// Returns right after the thread starts; the result goes to the command's listeners, not
		// to the caller.
		new CommandExecutor(cmd).start();
	}

	public void setIntercepter(InvocationHandler intercepter) {
		this.intercepter = intercepter;
	}
}
