/*
 * Wraps a HashMap as a serializable key-value bag whose values are AuthenticateResponse objects,
 * strings or, for table-style access, lists of nested bags indexed by row. The row and column
 * methods look up a List under a table key, pick the bag at the given row, then read or remove a
 * column key inside it.
 */
package renbenix.util;

import ee.talrolor.asanimza.toolkit.AuthenticateResponse;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.omg.CORBA.SystemException;

public class AuthResponseBag implements Serializable {
	private static final long serialVersionUID = 1403587736791841247L;
	private HashMap map = new HashMap();

	public AuthResponseBag() {
	}

	/**
	 * Keeps the given map itself, not a copy, so later changes through either reference show in
	 * both.
	 */
	public AuthResponseBag(HashMap hm) {
		map = hm;
	}

	public AuthResponseBag(String key, AuthenticateResponse value) {
		put(key, value);
	}

	public Object get(String key) throws SystemException {
		return map.get(key);
	}

	public Object get_(String key) throws SystemException {
		return map.get(key);
	}

	public Object get_(String tableName, int row, String columnName) throws Exception {
		AuthResponseBag rowBag = getRow_(tableName, row);
		return rowBag.get_(columnName);
	}

	public HashMap getMap() {
		return map;
	}

	public Object put(String key, AuthenticateResponse value) {
		return map.put(key, value);
	}

	public Object put(String key, String value) {
		return map.put(key, value);
	}

	/**
	 * A table key that holds something other than a List throws ClassCastException, an absent key
	 * throws NullPointerException, and the row must lie inside the list's bounds.
	 */
	public AuthResponseBag getRow_(String tableName, int row) throws SystemException {
		List l = (List) map.get(tableName);
		return (AuthResponseBag) l.get(row);
	}

	public Object remove(Object key) {
		return map.remove(key);
	}

	public Object remove(String key, int row) {
		List l = (List) map.get(key);
		return l.remove(row);
	}

	public Object remove(String key, int row, String columnName) {
		List l = (List) map.get(key);
		AuthResponseBag rowBag = (AuthResponseBag) l.get(row);
		return rowBag.remove(columnName);
	}

	public void clear() {
		map.clear();
	}

	public int size() {
		return map.size();
	}

	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	public String toString() {
		return map.toString();
	}
}
