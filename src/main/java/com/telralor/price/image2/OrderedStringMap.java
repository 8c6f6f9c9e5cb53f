/*
 * A string-to-string map that also records keys in insertion order, so entries can be read by
 * index; loadFrom fills it from JSON and sortKeys reorders the keys alphabetically.
 */
package com.telralor.price.image2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import com.telralor.price.chongnengbase.JsonUtils;

import org.json.JSONObject;

// 一个map结构, 带顺序标记
public class OrderedStringMap {
	protected HashMap<String, String> values = new HashMap<String, String>();
	protected ArrayList<String> keys = new ArrayList<String>();
	
	public void put(String strKey, String strValue) {
		// A repeated key is appended again while its value is replaced, so the key list can be
		// longer than size(), which counts distinct keys.
		keys.add(strKey);
		values.put(strKey, strValue);
	}
	
	public String getOrDefault(String strKey, String dftValue) {
		String strValue = values.get(strKey);
		return (strValue != null ? strValue : dftValue);
	}

	public String getValueAt(int nIndex, String dftValue) {
		String strKey = keys.get(nIndex);
		// An index out of range throws from ArrayList.get; a key with no stored value returns
		// dftValue.
		return (strKey != null ? getOrDefault(strKey, dftValue) : dftValue);
	}	

	public String getKeyAt(int nIndex) {
		return keys.get(nIndex);
	}	
	
	public void update(String strKey, String strValue) {
		// Only changes keys that already hold a value; unknown keys are ignored and key order
		// stays the same.
		if (values.get(strKey) != null) {
			values.put(strKey, strValue);
		}
	}
	
	public int size() {
		return values.size();
	}
	
	public void loadFrom(JSONObject json) {
		Iterator<String> iter = json.keys();
		while(iter.hasNext()) {
			String key = iter.next();
			Object ov = json.opt(key);
			String value = "";
			// Keeps only String, Integer, Float and Double values; booleans, Long, nulls, arrays
			// and nested objects are skipped.
			if (ov instanceof String || ov instanceof Integer || ov instanceof Float || ov instanceof Double) {
				value = JsonUtils.asString(ov);	// 将各种基本类型数据统一为字符串
				this.put(key, value);
			}
		}
	}
	
	public void sortKeys() {
		int n = keys.size();
		if (n == 0)
			return;
		
		String[] left = new String[n];
		keys.toArray(left);
		keys.clear();
		
		// Uses String natural order, so "10" sorts before "9".
		Arrays.sort(left);
		
		for (int i = 0; i < n; ++i) {
			keys.add(left[i]);
		}
	}
	
}
