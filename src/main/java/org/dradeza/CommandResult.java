package org.dradeza;

import org.exception.MException;

/**
 * What a command sent through CommandCenter hands back to its listeners: its result on success,
 * its error on failure.
 */
public class CommandResult {

	public enum ResultType {
		Success, Failed, Cancelled
	}

	private Command command;
	private ResultType resultType;
	private Object result;
	private MException error;

	public Command getCommand() {
		return command;
	}

	public void setCommand(Command command) {
		this.command = command;
	}

	public ResultType getResultType() {
		return resultType;
	}

	public void setResultType(ResultType resultType) {
		this.resultType = resultType;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public MException getError() {
		return error;
	}

	public void setError(MException error) {
		this.error = error;
	}

	@Override
	public String toString() {
		return "CommandResult[" + resultType + ", result=" + result + ", error=" + error + "]";
	}
}
