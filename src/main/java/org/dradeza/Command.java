package org.dradeza;

import java.util.Vector;

import org.mivetra.Logger;

/**
 * A command addressed by uri, carrying its parameters and result listeners.
 */
public class Command {
	/**
	 * Status values; a new command starts at 0 (unknown) until setStatus, which only this package
	 * can call.
	 */
	public final static int COMMAND_STATUS_ENDED = 3;
	public final static int COMMAND_STATUS_QUEUED = 1;
	public final static int COMMAND_STATUS_RUNNING = 2;
	public final static int COMMAND_STATUS_UNKOWN = 0;

	/**
	 * Receives the result of a command.
	 */
	public static interface OnCommandResultListener {
		public void onCommandResult(CommandResult result);
	}

	private static final Logger logger = Logger.getLogger("Command");
	private static int[] idLock = new int[0];
	private static int idSeed = 0;

	/**
	 * Ids come from one shared counter under idLock, so concurrent callers get distinct values.
	 */
	static int generateRuntimeUniqueId() {
		synchronized (idLock) {
			if (idSeed > Integer.MAX_VALUE) {
				idSeed = 0;
				logger.INFO("Command ID generator has used out an Integer round, starting another one from 0.");
			}
			return idSeed++;
		}
	}

	/**
	 * Creates a command with a new id appended to the uri prefix.
	 *
	 * @param uriPrefix
	 *            CommandURI Prefix, formatted as /[appname]/[module]/[command]
	 * @param args
	 *            命令的参数。.
	 * @return Command.
	 */
	public static Command create(String uriPrefix, Object... args) {
		Command cmd = new Command();
		// an array of another component type is passed as a single parameter
		if (!Object[].class.equals(args.getClass())) {
			cmd.parameters = new Object[] { args };
		} else {
			cmd.parameters = args;
		}
		cmd.setId(generateRuntimeUniqueId());
		// The id becomes the fourth path segment, e.g. "/a/m/c" with id 0 gives "/a/m/c/0", which
		// is the form CommandCenter parses.
		cmd.setUri(uriPrefix + "/" + cmd.getId());
		return cmd;
	}

	/**
	 * Stays -1 until create assigns an id.
	 */
	private int id = -1;
	private Vector<OnCommandResultListener> listeners = new Vector<OnCommandResultListener>();

	private Object[] parameters;

	private int status = 0;

	private String uri;

	private Command() {
		super();
	}

	public void addOnCommandResultListener(OnCommandResultListener l) {
		listeners.add(l);
	}

	public void clearOnCommandResultListeners() {
		this.listeners.clear();
	}

	public int getId() {
		return id;
	}

	public OnCommandResultListener[] getOnCommandResultListeners() {
		// Returns a new array, so listeners can be added or removed while the caller iterates over
		// it.
		OnCommandResultListener[] temp = new OnCommandResultListener[listeners
				.size()];
		listeners.toArray(temp);
		return temp;
	}

	public Object[] getParameters() {
		return parameters;
	}

	public int getStatus() {
		return status;
	}

	public String getUri() {
		return uri;
	}

	public boolean removeOnCommandResultListener(OnCommandResultListener l) {
		return listeners.remove(l);
	}

	void setId(int id) {
		this.id = id;
	}

	public void setParameters(Object[] parameters) {
		this.parameters = parameters;
	}

	void setStatus(int status) {
		this.status = status;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	@Override
	public String toString() {
		return "Command: id=" + id + "; uri=" + this.getUri();
	}

}
