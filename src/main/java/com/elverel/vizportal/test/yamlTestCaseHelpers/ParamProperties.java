/*
 * Holds a parameter's name, whether its value must be valid JSON, whether it is required and its
 * default values, all set in the constructor and read through getters.
 */
package com.elverel.vizportal.test.yamlTestCaseHelpers;

public class ParamProperties {
	
	   String m_paramName;
	   boolean m_isValidJson;
	   boolean m_isRequired;
	   String [] m_defaultValues;

	   public ParamProperties(String paramName, boolean isValidJSON, boolean required, 
			   String... defaultParameters){
		   m_paramName = paramName;
		   m_isValidJson = isValidJSON;
		   m_isRequired = required;
		   // The varargs array is stored as passed; when no trailing arguments are given, it is
		   // empty.
		   m_defaultValues = defaultParameters;
	   }
	   
	   public String getParamName(){
		   return m_paramName;
	   }
	   
	   public boolean isValidJson(){
		   return m_isValidJson;
	   }
	   
	   public boolean isRequired() {
		   return m_isRequired;
	   }
	   
	   public String [] getDefaultValues() {
		   return m_defaultValues;
	   }
	}
