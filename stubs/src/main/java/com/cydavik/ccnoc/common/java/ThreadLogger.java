package com.cydavik.ccnoc.common.java;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the host's ThreadLogger: a logger that puts the prefix on top of the calling
 * thread's prefix stack in front of each message, and hands on to java.util.logging.
 */
public class ThreadLogger {
	private static final ThreadLocal<Deque<String>> s_prefixes = ThreadLocal.withInitial(ArrayDeque::new);

	private final Logger m_logger;

	private ThreadLogger(Logger logger) {
		m_logger = logger;
	}

	public static void pushPrefix(String prefix) {
		s_prefixes.get().push(prefix);
	}

	public static void popPrefix() {
		s_prefixes.get().poll();
	}

	public static ThreadLogger getLogger(Class<?> clazz) {
		return new ThreadLogger(Logger.getLogger(clazz.getName()));
	}

	public boolean isInfoEnabled() {
		return m_logger.isLoggable(Level.INFO);
	}

	public boolean isDebugEnabled() {
		return m_logger.isLoggable(Level.FINE);
	}

	public void debug(String message) {
		log(Level.FINE, message, null);
	}

	public void info(String message) {
		log(Level.INFO, message, null);
	}

	public void warn(String message) {
		log(Level.WARNING, message, null);
	}

	public void error(String message) {
		log(Level.SEVERE, message, null);
	}

	public void error(String message, Throwable throwable) {
		log(Level.SEVERE, message, throwable);
	}

	private void log(Level level, String message, Throwable throwable) {
		String prefix = s_prefixes.get().peek();
		m_logger.logp(level, m_logger.getName(), null, prefix == null ? message : "[" + prefix + "] " + message, throwable);
	}
}
