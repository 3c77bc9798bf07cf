/*
 * Each instance holds the log4j logger for one class, and every method forwards straight to it.
 */
package com.syratec.util;

import org.apache.log4j.Level;

/**
 * Logs through log4j's logger for the given class.
 */
public class Logger {

    private final org.apache.log4j.Logger logger;

    public Logger(Class<?> clazz) {
        logger = org.apache.log4j.Logger.getLogger(clazz);
    }

    /**
     * Logs at the caller's chosen level, with the method name and its arguments after the word
     * Entering.
     */
    public void entering(Level level, String method, String args) {
        logger.log(level, "Entering " + method + " " + args);
    }

    public void error(String msg, Throwable t) {
        logger.error(msg, t);
    }

    public void trace(String msg, Throwable t) {
        logger.trace(msg, t);
    }
}
