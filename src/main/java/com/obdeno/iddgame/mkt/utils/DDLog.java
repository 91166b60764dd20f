/*
 * Holds a debug flag set to false and a Log method that ignores its message.
 */
package com.obdeno.iddgame.mkt.utils;

/**
 * 日志
 *
 */
public class DDLog {
	private DDLog() {
	}

	public static final boolean DEBUG = false;

	public static void Log(String msg) {
	}
}
