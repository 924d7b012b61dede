package org.reflection;

import java.lang.reflect.Method;

/**
 * One command of a module: the method that a command uri names.
 */
public class CommandHolder {

	private final Method method;

	public CommandHolder(Method method) {
		this.method = method;
	}

	public Method getMethod() {
		return method;
	}
}
