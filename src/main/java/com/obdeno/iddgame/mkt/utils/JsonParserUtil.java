/*
 * Declares a public class with no fields or methods.
 */
package com.obdeno.iddgame.mkt.utils;

public class JsonParserUtil {

}
