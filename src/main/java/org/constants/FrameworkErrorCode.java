package org.constants;

/**
 * Error codes of the command framework itself.
 */
public enum FrameworkErrorCode {
	CC_COMMAND_HASNT_STARTUP(100),
	CC_COMMAND_URI_IS_MALFORMED(101),
	CC_COMMAND_NOT_FOUND(102),
	CC_COMMAND_ILLEGAL_PARAM(103),
	CC_COMMAND_ILLEGAL_ACCESS(104),
	CC_COMMAND_EXCEPTION_OCCURED(105),
	CC_COMMAND_UNKNOWN_ERROR(106);

	private final int code;

	FrameworkErrorCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
