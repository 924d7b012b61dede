/*
 * Keeps a static registry of named loggers: the first getLogger call for a name creates a logger
 * that captures the global stream current at that moment, and any later call for the same name
 * returns one shared no-op logger. Each level method stamps the current time and builds a line
 * such as "[ERR(net)] 2001-10-10 10:10:10: msg". It prints that line to standard output, except
 * OUT. It then writes the line to the logger's own stream and to the global stream, skipping the
 * global one when both are the same object. Overloads taking a Throwable also print its stack
 * trace.
 */
package org.mivetra;

import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class Logger {
	/**
	 * Global stream, null until setGlobalPrintStream runs; every logger reads it at each call.
	 */
	private static PrintStream gps;
	/**
	 * Maps each name to the logger created by its first getLogger call.
	 */
	private static final Hashtable<String, Logger> loglist;
	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String name;
	/**
	 * Set once at construction, then overwritten by each logging call before it builds its line.
	 */
	private String date = sDateFormat.format(new Date());
	private PrintStream ps;
	
	static{
		loglist=new Hashtable<String, Logger>();
	}
	/**
	 * Leaves name and ps null; subclasses use it to skip the registry.
	 */
	protected Logger(){
		
	}
	private  Logger(String name) {
		this.name = name;
		// Captures the global stream at creation; a later setGlobalPrintStream does not change ps.
		this.ps=gps;
	}
	public static PrintStream getGlobalPrintStream(){
		return gps;
	}
	/**
	 * Created on the first repeated-name request and then shared by every later repeat.
	 */
	private static Logger emtpylog=null;
	/**
	 * 获取指定名称的日志；名称已存在时返回空日志
	 */
	public static Logger getLogger(String name) {
		if (!loglist.containsKey(name)){
			loglist.put(name, new Logger(name));
		}
		else {
			// Example: getLogger("net") twice returns a real logger first and the no-op logger
			// second.
			if(emtpylog==null)emtpylog=new EmpytMyLogger();
			return emtpylog;
		}
		return loglist.get(name);
	}

	public static void setGlobalPrintStream(OutputStream out) {
		// Loggers created before this call keep the old stream as ps, so they write to both the
		// old and the new stream.
		gps = new PrintStream(out);
	}

	// 格式
	// [ERR(name)] 2001-10-10 10:10:10: message
	public synchronized void DEBUG(String message) {
		date = sDateFormat.format(new Date());
		System.out.println("[DEBUG(" + name + ")] " + date + ": " + message);
	}

	public synchronized void DEBUG(String message, Throwable e) {
		date = sDateFormat.format(new Date());
		System.out.println("[DBG(" + name + ")] " + date + ": " + message);
		e.printStackTrace();
		if (ps != null) {
			ps.println("[DBG(" + name + ")] " + date + ": " + message + "\r\n");

		}
		// The identity check stops a duplicate line when ps is the captured global stream.
		if (gps != null && gps!=ps) {
			gps.println("[DBG(" + name + ")] " + date + ": " + message + "\r\n");

		}
	}

	public synchronized void ERROR(String message) {
		date = sDateFormat.format(new Date());
		System.out.println("[ERR(" + name + ")] " + date + ": " + message);
		if (ps != null) {
			ps.println("[ERR(" + name + ")] " + date + ": " + message + "\r\n");

		}
		if (gps != null && gps!=ps) {
			gps.println("[ERR(" + name + ")] " + date + ": " + message + "\r\n");

		}
	}

	public synchronized void ERROR(String message, Throwable e) {
		date = sDateFormat.format(new Date());
		System.out.println("[ERR(" + name + ")] " + date + ": " + message);
		e.printStackTrace();
		if (ps != null) {
			ps.println("[ERR(" + name + ")] " + date + ": " + message + "\r\n");

		}
		if (gps != null && gps!=ps) {
			gps.println("[ERR(" + name + ")] " + date + ": " + message + "\r\n");

		}
	}

	public synchronized void FATAL(String message) {
		date = sDateFormat.format(new Date());
		System.out.println("[FATAL(" + name + ")] " + date + ": " + message);
		if (ps != null) {
			ps.println("[FATAL(" + name + ")] " + date + ": " + message + "\r\n");

		}
		if (gps != null && gps!=ps) {
			gps.println("[FATAL(" + name + ")] " + date + ": " + message + "\r\n");

		}
	}

	public synchronized void FATAL(String message, Throwable e) {
		date = sDateFormat.format(new Date());
		System.out.println("[FATAL(" + name + ")] " + date + ": " + message);
		e.printStackTrace();
		if (ps != null) {
			ps.println("[FATAL(" + name + ")] " + date + ": " + message + "\r\n");

		}
		if (gps != null && gps!=ps) {
			gps.println("[FATAL(" + name + ")] " + date + ": " + message + "\r\n");

		}
	}

	public synchronized void INFO(String message) {
		date = sDateFormat.format(new Date());
		System.out.println("[INFO(" + name + ")] " + date + ": " + message);
		if (ps != null) {
			ps.println("[INFO(" + name + ")] " + date + ": " + message + "\r\n");

		}
		if (gps != null && gps!=ps) {
			gps.println("[INFO(" + name + ")] " + date + ": " + message + "\r\n");

		}
	}

	/**
	 * Skips standard output and writes only to the per-logger and global streams.
	 */
	public synchronized void OUT(String message) {
		date = sDateFormat.format(new Date());
		if (ps != null) {
			ps.println("[OUT(" + name + ")] " + date + ": " + message + "\r\n");

		}
		if (gps != null && gps!=ps) {
			gps.println("[OUT(" + name + ")] " + date + ": " + message + "\r\n");

		}
	}

	public synchronized void WARN(String message) {
		date = sDateFormat.format(new Date());
		System.out.println("[WARN(" + name + ")] " + date + ": " + message);
		if (ps != null) {
			ps.println("[WARN(" + name + ")] " + date + ": " + message + "\r\n");

		}
		if (gps != null && gps!=ps) {
			gps.println("[WARN(" + name + ")] " + date + ": " + message + "\r\n");

		}
	}

	public synchronized void WARN(String message, Throwable e) {
		date = sDateFormat.format(new Date());
		System.out.println("[WARN(" + name + ")] " + date + ": " + message);
		e.printStackTrace();
		if (ps != null) {
			ps.println("[WARN(" + name + ")] " + date + ": " + message + "\r\n");

		}
		if (gps != null && gps!=ps) {
			gps.println("[WARN(" + name + ")] " + date + ": " + message + "\r\n");

		}
	}

	/**
	 * Passing null stops per-logger output; the global stream is still written if set.
	 */
	public void setPrintStream(PrintStream ps) {
		this.ps = ps;
	}
	/**
	 * Overrides every level method with an empty body, so repeated-name callers log nothing; the
	 * lowercase methods override nothing in Logger.
	 */
	static class EmpytMyLogger extends Logger{

		@Override public synchronized void DEBUG(String message) {}
		@Override public synchronized void DEBUG(String message, Throwable e) {}
		@Override public synchronized void ERROR(String message) {}
		@Override public synchronized void ERROR(String message, Throwable e) {}
		@Override public synchronized void FATAL(String message) {}
		@Override public synchronized void FATAL(String message, Throwable e) {}
		@Override public synchronized void INFO(String message) {}
		@Override public synchronized void OUT(String message) {}
		@Override public synchronized void WARN(String message) {}
		@Override public synchronized void WARN(String message, Throwable e) {}

		public void debug(String message) {
		}


		public void debug(String message, Throwable e) {
			
		}

		public void error(String message) {
			
		}

		public void error(String message, Throwable e) {
			
		}

		public void fatal(String message) {
			
		}

	
		public void fatal(String message, Throwable e) {
			
		}


		/**
		 * Ignores the stream, so a no-op logger cannot be turned into a writing one.
		 */
		@Override
		public void setPrintStream(PrintStream ps) {
			
		}

		public void warn(String message) {
			
		}

		public void warn(String message, Throwable e) {
			
		}
		
	}
}
