package com.elverel.vizportal.test.yamlTestCaseHelpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * The <ParamsMap> class is an extension of the <HashMap/<String, String>>
 * class.  It provides a thin wrapper around the <map.get(param)> method
 * that  checks the map for unused values (default values that must be 
 * set programmatically at runtime), and for references to values stored 
 * in global response maps of earlier method calls.
 * 
 *
 */
public class ParamsMap extends HashMap<String, String> {

	protected static Logger s_logger = Logger.getLogger(ParamsMap.class);
	
	//	Use this value in test cases to indicate that the Java code
	//	should supply the default value programmatically.
	public final static String DEFAULT_VALUE = "DEFAULT_VALUE";

	private static final long serialVersionUID = 1L;
	
	/**
	 *   isUsedSet - Keeps a set of parameter names looked up through
	 *   <containsKey(key)> (and therefore through <get(...)>), so that
	 *   parameters that were never used can be reported.
	 */
	private final Set<String> m_isUsedSet = new HashSet<String>();

	public ParamsMap() {
		super();
	}

	public ParamsMap(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	public ParamsMap(int initialCapacity) {
		super(initialCapacity);

	}

	public ParamsMap(Map<? extends String, ? extends String> m) {
		super(m);
	}	
	
	public static ParamsMap fromMap(Map<String, String> params){
		if(params == null){
			return null;
		}
		return new ParamsMap(params);
	}
	
	@Override
	public boolean containsKey(Object key) {
		// Every lookup is recorded as a use, even for an absent key and even when called from
		// putIfAbsent. A non-String key throws ClassCastException on the cast.
		m_isUsedSet.add((String)key);			
		return super.containsKey(key);
	}	
	
	public String get(String key){
		// Passes one null default, so a missing key resolves to null without the "not resolved"
		// warning.
		return get(key, (String)null);
	}	
	
	/**
	 * A stored value wins, except that DEFAULT_VALUE (any case) is replaced by the first default.
	 * If the key is absent, the first default is used. The result is then resolved through
	 * GlobalResponseMap.
	 */
	public String get(String key, String... defaultValues) {
		String value = null;
		if(this.containsKey(key)){
			value = super.get(key);
			if (value != null && value.equalsIgnoreCase(ParamsMap.DEFAULT_VALUE)) {
				if (defaultValues != null && defaultValues.length > 0) {
					value = defaultValues[0];
				} else {
					s_logger.warn("Key: " + key + " - resolved to DEFAULT_VALUE, but no default value given");
				}
			}
		} else if (defaultValues != null && defaultValues.length > 0) {
			value = defaultValues[0];
		} else {
			s_logger.warn("Key: " + key + " - is not resolved and no default value given");
		}
		
		try{
			return GlobalResponseMap.resolveValue(value);
		} catch(IllegalArgumentException e){
			// On a failed lookup, the next default is tried. For example, with the key absent and
			// defaults ("x","y"): if "x" fails, get(key, "y") runs; if "y" also fails, "y" is
			// returned unresolved.
			if(defaultValues == null || defaultValues.length <= 1){
				s_logger.warn("Key: " + key + " - Failed to find \"" + value + "\" in Global response map.");
				s_logger.warn("Using default value \"" + value + "\" instead.");
				return value;
			}
			return this.get(key, Arrays.copyOfRange(defaultValues, 1, defaultValues.length));
		}
	}
	
	public String putIfAbsent(String key, String value){
		// Returns null both when the value was added and when the key already existed. A key
		// mapped to null counts as present and is left unchanged.
		if(!containsKey(key))
			return put(key, value);
		else
			return null;
	}
	
	/**
	* A convenience method for adding a varibile, represented by a string, only if the given
	* value is not null. Note that the value may be a string or another objec which resolves
	* to a string via its <Object.toString()> method. Be sure the object actually has a 
	* string-based toString() method. Passing any Object that does not override toString()
	* will simply return an Object hash code (memory location).
	* 
	* @param paramName	The name of the parameter as specified in the api documentation
	* @param paramValue	The value of the parameter
	*/
	public void putIfValueNotNull(String paramName, Object paramValue){
		if(paramValue != null)
			put(paramName, paramValue.toString());
	}		
	
	public Set<String> getNotUsedParams(){
		// A TreeSet so unused names are reported in sorted order.
		Set<String> notUsedParams = new TreeSet<String>(this.keySet());
		notUsedParams.removeAll(m_isUsedSet);
		return notUsedParams;		
	}
}
