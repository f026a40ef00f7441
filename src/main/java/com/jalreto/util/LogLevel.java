/*
 * Three severities for a logged line, declared lowest first: DEBUG, WARNING, ERROR.
 */
package com.jalreto.util;

/**
 * Severity of a line logged through CommonUtils.log.
 */
public enum LogLevel {
	DEBUG, WARNING, ERROR
}
