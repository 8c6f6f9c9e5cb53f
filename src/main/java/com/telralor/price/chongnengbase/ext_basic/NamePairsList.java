/*
 * Keeps pairs in insertion order, and adding a name that already exists replaces its value but
 * keeps its position.
 */
package com.telralor.price.chongnengbase.ext_basic;

import java.util.LinkedHashMap;

/** Ordered name/value pairs (request parameters). */
public class NamePairsList extends LinkedHashMap<String, String> {
	public void add(String name, String value) {
		put(name, value);
	}
}
