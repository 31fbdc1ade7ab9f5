/*
 * Holds an ordered list of MethodCall steps and runs them in order. The list comes either from
 * existing calls or from the step maps parsed from a YAML test block. Parsing checks each step's
 * keys, throwing on an unknown key or a step without a method. A step whose method class cannot be
 * loaded is kept as a null placeholder, so the failure surfaces when the group runs. execute runs
 * the call, verify and audit check for each step, and its log level decides whether the first
 * failure stops the group or is only logged.
 */
package com.elverel.vizportal.test.yamlTestCaseHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Assert;

public class MethodCallGroup {

	protected static Logger s_logger = Logger.getLogger(MethodCallGroup.class);

	private List<MethodCall> m_methodCalls;
	
	public MethodCallGroup(Collection<MethodCall> calls)
	{
		// Copies the collection, so later changes to it do not affect the group.
		m_methodCalls = new ArrayList<MethodCall>(calls);
	}

	@SuppressWarnings("unchecked")
	public MethodCallGroup(List<Map<String, Object>> steps) {

		// A missing step list gives an empty group, which TestCase treats as having no steps.
		if (steps == null) {
			m_methodCalls = new ArrayList<MethodCall>();
			return;
		}
		List<MethodCall> calls = new ArrayList<MethodCall>();
		for (Map<String, Object> step : steps) {
			String method = null;
			Map<String, String> params = null;
			Map<String, String> verifyParams = null;
			String callAs = null;
			List<Map<String, String>> audits = null;
			Map<String, String> headers = null;
			// Accepted keys per step are method, params, verify, callAs, headers and audits; any
			// other key throws, naming the method if it was already read.
			for (Map.Entry<String, Object> stepEntry : step.entrySet()) {
				switch (stepEntry.getKey()) {
				case "method":
					if (method == null)
						method = (String) stepEntry.getValue();
					else
						throw new IllegalArgumentException("Test Case has multiple instances of method listed in same entry. Did you forget to add '-' at the beginning to indicate a new method block?");
					break;
				case "params":
					if (params == null)
						params = (Map<String, String>) stepEntry.getValue();
					else
						throw new IllegalArgumentException("Test Case has multiple instances of params");
					break;
				case "verify":
					if (verifyParams == null)
						verifyParams = (Map<String, String>) stepEntry.getValue();
					else
						throw new IllegalArgumentException("Test Case has multiple instances of verify");
					break;
				case "callAs":
					if (callAs == null)
						callAs = (String) stepEntry.getValue();
					else
						throw new IllegalArgumentException("Test Case has multiple instances of callAs");
					break;
				case "headers":
					if (headers == null)
						headers = (Map<String, String>) stepEntry.getValue();
					else
						throw new IllegalArgumentException("Test Case has multiple instances of headers");
					break;
				case "audits":
					if (audits == null) {
						Object value = stepEntry.getValue();

						// audits may be a list of maps or a single map; a single map is wrapped in
						// a one-element list so that MethodCall always receives a list.
						if (value instanceof List<?>) {
							audits = (List<Map<String, String>>) value;
						} else if (value instanceof Map<?, ?>) {
							List<Map<String, String>> listmap = new ArrayList<Map<String, String>>();
							listmap.add((Map<String, String>) value);
							audits = listmap;
						} else {
							throw new IllegalArgumentException(
									"Yaml Test Block contains malformed \"audits\" block. The audits block may be a single map of strings to strings or a list of such maps");
						}
					} else
						throw new IllegalArgumentException("Test Case has multiple instances of audits");
					break;
				default:
					String err = String.format("Invalid test case found -%s unknown entry: \"%s\"",
							method != null ? " Method " + method + " contains an" : "",
							stepEntry.getKey());
					throw new IllegalArgumentException(err);
				}
			}
			// A blank or missing method rejects the whole block, unlike a class-load failure
			// below, which only affects that one step.
			if (StringUtils.isBlank(method)){
				throw new IllegalArgumentException("Invalid test case found. There is no method given in this step.");
			}
			try {
				MethodCall call = new MethodCall(method, params, verifyParams, callAs, headers, audits);
				calls.add(call);
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
				s_logger.error("Failed to process Method call: "+ method);
				YamlTestCaseHelpers.filterStackTrace(e);
				s_logger.error(ExceptionUtils.getStackTrace(e));
				// Kept as a null step, so the group fails when it reaches it.
				calls.add(null);
			}
		}
		m_methodCalls = calls;
	}
	
	public void execute(){
		// Defaults to ERROR severity, so the first failing step aborts the group.
		execute(Level.ERROR);
	}

	public void execute(Level exceptionSeverity) {
		// For each step, verify and verifyAudits still run when makeCall returned null.
		for(MethodCall mc: m_methodCalls){
			// The method calls are protected with the try/catch block here 
			// so that, below ERROR severity, the remaining calls still run
			// even if an exception is thrown in an earlier one.
			try {
				Assert.assertNotNull("Method class not found; see the error logged when the suite was read", mc);
				mc.makeCall();
				mc.verify();
				mc.verifyAudits();
			} catch(AssertionError | Exception e){
				YamlTestCaseHelpers.filterStackTrace(e);
				s_logger.log(exceptionSeverity, ExceptionUtils.getStackTrace(e));
				// Only ERROR and FATAL rethrow; at WARN, which TestCase cleanup uses, failures are
				// logged at that level and the loop moves on, so if the second of three cleanup
				// steps fails, the third still runs.
				if(exceptionSeverity == Level.ERROR || exceptionSeverity == Level.FATAL){
					throw e;
				}
			}
		}
	}
	
	public int size(){
		// Counts null placeholder steps too, so a group whose only step failed to load still has
		// size 1 and is executed.
		return m_methodCalls.size();
	}
	
	public List<MethodCall> getCalls() {
		// Return a copy of the list to preserve list integrity and ensure
		// only the method call queue can modify itself
		return new ArrayList<MethodCall>(m_methodCalls);
	}

}
