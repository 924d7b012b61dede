/*
 * Extends the logger through its protected constructor, leaving name and per-logger stream unset.
 */
package org.mivetra.impl;

import org.mivetra.Logger;

public class DefaultLogger extends Logger {

	public DefaultLogger(String name) {
		super();
	}

}
