package org.brivonix;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.mivetra.Logger;

/**
 * Knows the modules that CommandCenter serves. They are declared in the class path resources
 * named modules.properties, one line a module: its interface (the name that command uris give) =
 * its implementation class. Each command gets a new instance of the implementation, so what an
 * implementation reads when it is made (such as the server address after a login) is current.
 */
public class ModuleManager {

	private static final Logger logger = Logger.getLogger("ModuleManager");
	private static final String DECLARATIONS = "modules.properties";
	private static ModuleManager instance = new ModuleManager();

	private final Map<Class<?>, Class<?>> implementations = new HashMap<Class<?>, Class<?>>();

	private ModuleManager() {
		Properties declared = new Properties();
		try {
			Enumeration<URL> files = ModuleManager.class.getClassLoader().getResources(DECLARATIONS);
			while (files.hasMoreElements()) {
				try (InputStream in = files.nextElement().openStream()) {
					declared.load(in);
				}
			}
		} catch (Exception e) {
			logger.FATAL("Reading " + DECLARATIONS + " failed: " + e.getMessage(), e);
		}
		for (String name : declared.stringPropertyNames()) {
			try {
				implementations.put(Class.forName(name), Class.forName(declared.getProperty(name).trim()));
			} catch (ClassNotFoundException e) {
				logger.WARN("Module " + name + " is not in this build: " + e.getMessage());
			}
		}
	}

	public static ModuleManager getInstance() {
		return instance;
	}

	public List<Class<?>> getDeclaredModuleClasses() {
		return new ArrayList<Class<?>>(implementations.keySet());
	}

	/**
	 * A new instance of the module's implementation.
	 */
	public Object newModule(Class<?> moduleClass) throws Exception {
		Class<?> impl = implementations.get(moduleClass);
		if (impl == null) {
			throw new ClassNotFoundException("No implementation declared for " + moduleClass.getName());
		}
		return impl.getDeclaredConstructor().newInstance();
	}
}
