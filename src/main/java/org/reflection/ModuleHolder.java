package org.reflection;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * A declared module class and its commands, keyed by method name.
 */
public class ModuleHolder {

	private final Class<?> moduleClass;
	private final Map<String, CommandHolder> commandMap = new HashMap<String, CommandHolder>();

	public ModuleHolder(Class<?> moduleClass) {
		this.moduleClass = moduleClass;
		for (Method m : moduleClass.getMethods()) {
			commandMap.put(m.getName(), new CommandHolder(m));
		}
	}

	public Map<String, CommandHolder> getCommandMap() {
		return commandMap;
	}

	public Class<?> getModuleClass() {
		return moduleClass;
	}
}
