/*
 * Wraps one step of a YAML test. It loads the API method class named by the step and hands that
 * object the verify parameters. makeCall runs the method with the step's params and headers.
 * verify then checks the result, and verifyAudits checks the audit table when expected audit rows
 * were given. The constructor must load the method object first, because the verify-params and
 * audit setters inspect its type. makeCall stores the response in GlobalResponseMap under both the
 * callAs alias and the method name, and verify and verifyAudits are meant to follow it.
 */
package com.elverel.vizportal.test.yamlTestCaseHelpers;

import com.elverel.vizportal.test.apiMethods.common.AuditInfo;
import com.elverel.vizportal.test.apiMethods.common.IAuditable;
import com.elverel.vizportal.test.apiMethods.common.IMethod;
import com.elverel.vizportal.test.apiMethods.common.IVerifiableMethod;
import com.elverel.vizportal.test.apiMethods.common.VerifiableHttpAPIWrapperMethodBase;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.junit.Assert;
import org.yaml.snakeyaml.Yaml;

public class MethodCall {
	
	private String m_methodName;
	private Map<String, String> m_params; 
	private Map<String, String> m_verifyParams;
	/**
	 * Alias under which the response is also stored; it is null when the step has no callAs.
	 */
	private String m_calledAs = null;
	private Map<String, String> m_headers;
	private IMethod m_iMethod = null;
	private List<Map<String, String>> m_auditsExpected;
	/**
	 * Event id read before the call, which verifyAudits passes to queryAuditTable.
	 */
	private String m_auditEventId = null;
	/**
	 * True only when expected audits were given and the method implements IAuditable; a database
	 * failure in makeCall or verifyAudits clears it, turning audit checks off for this call.
	 */
	private boolean m_shouldAudit = false;
	
	private static Logger s_logger = Logger.getLogger(MethodCall.class);
	
	public MethodCall(String methodName, Map<String, String> params, Map<String,String> verifyParams, String calledAs) 
			throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		this(methodName, params, verifyParams, calledAs, null, null);		
	}
	
	public MethodCall(String methodName, Map<String, String> params, Map<String,String> verifyParams, String calledAs, List<Map<String, String>> audits) 
			throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		this(methodName, params, verifyParams, calledAs, null, audits);
	}	

	public MethodCall(String methodName, Map<String, String> params, Map<String,String> verifyParams, String calledAs, Map<String, String> headers) 
			throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		this(methodName, params, verifyParams, calledAs, headers, null);
	}

	public MethodCall(String methodName, Map<String, String> params, Map<String,String> verifyParams, String calledAs, Map<String, String> headers, List<Map<String, String>> audits) 
			throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		// The method object is built first because setVerifyParams and setExpectedAudits both test
		// its type; setMethodName also runs before setExpectedAudits so that its error log can
		// name the method.
		m_iMethod = instantiate(methodName, IMethod.class);							
		setMethodName(methodName);
		setParams(params);
		setVerifyParams(verifyParams);
		setCalledAs(calledAs);			
		setExpectedAudits(audits);
		setHeaders(headers);
	}
	
	public String getMethodName() {
		return m_methodName;
	}

	public void setMethodName(String methodName) {
		this.m_methodName = methodName;
	}

	public Map<String, String> getParams() {
		return m_params;
	}

	public void setParams(Map<String, String> params) {
		this.m_params = params;
	}

	public Map<String, String> getVerifyParams() {
		return m_verifyParams;
	}

	public void setVerifyParams(Map<String, String> verifyParams) {
		m_verifyParams = verifyParams;		
		// Verify params reach the method object only when it extends
		// VerifiableHttpAPIWrapperMethodBase; otherwise they are kept here only for logging.
		if (m_iMethod != null && m_verifyParams != null && m_iMethod instanceof VerifiableHttpAPIWrapperMethodBase ){
			((VerifiableHttpAPIWrapperMethodBase)m_iMethod).setVerifyParams(m_verifyParams);
		}
	}

	public String getCalledAs() {
		return m_calledAs;
	}

	public void setCalledAs(String calledAs) {
		this.m_calledAs = calledAs;
	}
	
	public Map<String, String> getHeaders() {
		return m_headers;
	}

	public void setHeaders(Map<String, String> headers) {
		this.m_headers = headers;
	}
	
	public List<Map<String, String>> getAudits(){
		return m_auditsExpected;
	}
	
	public void setExpectedAudits(List<Map<String, String>> audits) {
		m_auditsExpected = audits;		
		// Null means no audit checking; a non-null list on a method that is not IAuditable is
		// logged and ignored rather than failing the step.
		if(m_auditsExpected == null){
			m_shouldAudit = false;
		} else if (m_iMethod instanceof IAuditable) {
			m_shouldAudit = true;
		} else {
			s_logger.error(m_methodName + " does not impliment the IAuditable interface. Cannot verify audit table entries");
			m_shouldAudit = false;
		}
	}

	public Map<String, Object> makeCall()  {

		if(m_shouldAudit) {
			try {
				// Captured before the call so verifyAudits can hand it to queryAuditTable; if the
				// database cannot be reached, audit checks are skipped and the call still runs.
				m_auditEventId = AuditInfo.getCurrentEventId();
			} catch (Exception e){
				s_logger.warn("Unable to access database. Skipping audit table verificaitons. "+e.toString());
				m_shouldAudit = false;
			}
		}		
		s_logger.info("Calling " + m_methodName);
		
		Map<String, Object> responseMap = null; 
		try {
			// An UnsupportedOperationException from run is logged with the params dumped as YAML
			// and becomes a null return, with nothing stored in GlobalResponseMap; other
			// exceptions propagate to the caller.
			responseMap = m_iMethod.run(m_params, m_headers);
		}
		catch (UnsupportedOperationException e) {
			s_logger.error("Error calling: " + m_methodName);
			s_logger.error("\tParameters: " +(m_params != null ? this.makeParamsString(m_params) : "no parameters passed"));
			return null;
		}
		// The same response is stored twice, once under the alias and once under the method name.
		GlobalResponseMap.addNewResponse(m_calledAs, responseMap);
		GlobalResponseMap.addNewResponse(m_methodName, responseMap);

		return responseMap;
	}
	
	public void verify() {
		s_logger.info("Verifying " + m_methodName);
		// Every executed step must be verifiable: a method that is not an IVerifiableMethod, or
		// whose verify throws UnsupportedOperationException, fails the test through Assert.fail.
		if (m_iMethod instanceof IVerifiableMethod) {
			IVerifiableMethod iVerifiableMethod = (IVerifiableMethod) m_iMethod;
			try {
				iVerifiableMethod.verify();
			}
			catch (UnsupportedOperationException e) {
				s_logger.error("Error verifying: " + m_methodName);
				s_logger.error("\tVerify Parameters: " +(m_verifyParams != null ? this.makeParamsString(m_verifyParams) : "no parameters passed"));
				Assert.fail();
			}
		} else {
			s_logger.error("Calling verify for non-verifiable method: " + m_methodName);
			Assert.fail();
		}
	}

	public void verifyAudits() {
		
		if(!m_shouldAudit) return;
		s_logger.info("Verifying historical events for " + m_methodName);
		
		// The cast holds because m_shouldAudit is set true only for IAuditable methods.
		AuditInfo info = ((IAuditable)m_iMethod).getAuditInfo();
		try {
			info.queryAuditTable(m_auditEventId);
		} catch (Exception e) {
			s_logger.warn("Unable to access database. Skipping historical event verificaiton: " + e.toString());
			m_shouldAudit = false;
			return;
		}
		
		info.verify(m_auditsExpected);		
	}
	
	public String toString(){
		// Parameters are dumped as YAML with newlines removed, so the whole call prints on one
		// line as name( ... ).
		String params = makeParamsString(m_params).replace("\n", "");
		return m_methodName + "( "+params+" )" ;
	}
	
	private static <T> T instantiate(final String theMethodName, final Class<T> type)
			throws InstantiationException, IllegalAccessException, ClassNotFoundException{
		try {
			// Looks for <name>Method in the desktop package first and falls back to the webClient
			// package, so methodName Foo tries desktop.FooMethod and then webClient.FooMethod. If
			// neither class exists, the second ClassNotFoundException reaches the caller.
			return type.cast(Class.forName("com.elverel.vizportal.test.apiMethods.desktop." + theMethodName + "Method").newInstance());
		}catch (ClassNotFoundException e){
			return type.cast(Class.forName("com.elverel.vizportal.test.apiMethods.webClient." + theMethodName + "Method").newInstance());
		}
	}
	
	private String makeParamsString(Map<String, String> params) {
		try {
			Yaml yaml = new Yaml();
			// Any failure while dumping yields a fixed message instead of an exception, so
			// building a log line cannot break the step.
			return yaml.dump(params);
		} catch (Exception e) {			
			return "Error converting parameters map to string";
		}
	}	
}
