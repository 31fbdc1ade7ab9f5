/*
 * Holds the outcome of one web-client call: the response code, the raw JSON, a view model parsed
 * from that JSON into the requested class, and any XML body. Instances are made through the two
 * static create methods, either from the response map returned by an API method's run or directly
 * from values the caller already has.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.ViewModel;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class WebClientResponse<T extends ViewModel> {
	public final int responseCode;
    public final String json;
    public final T viewModel;
    public final String xml;

    /**
     * Used by the value-based create; xml is always null here.
     */
    private WebClientResponse(final int responseCode, final String json, final T viewModel) {
    	this.responseCode = responseCode;
    	this.json = json;
    	this.viewModel = viewModel;
    	
    	xml = null;
    }

    protected WebClientResponse(Map<String, Object> responseMap, Class<T> clazz) {
        // The stored Object is cast and unboxed, so a missing responseCode key throws
        // NullPointerException and a non-Integer value throws ClassCastException.
        responseCode = (int)responseMap.get(StringConstants.responseCode);

        // The view model is parsed only when a json key exists; otherwise both json and viewModel
        // stay null.
        if (responseMap.containsKey(StringConstants.json)) {
            json = (String)responseMap.get(StringConstants.json);
            viewModel = ViewModel.create(json, clazz);
        } else {
            json = null;
            viewModel = null;
        }

        if (responseMap.containsKey(StringConstants.xml)) {
            xml = (String)responseMap.get(StringConstants.xml);
        } else {
            xml = null;
        }
    }

    @Override
    public String toString() {
        // The view model is never included and null parts are skipped, so a response with only a
        // code prints as WebClientResponse[responseCode=200].
        ToStringBuilder builder = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
        builder.append("responseCode", responseCode);
        if (json != null) {
            builder.append("json", json);
        }
        if (xml != null) {
            builder.append("xml", xml);
        }
        return builder.toString();
    }

    public static <T extends ViewModel> WebClientResponse<T> create(final Map<String, Object> responseMap,
			Class<T> clazz) {
		return new WebClientResponse<T>(responseMap, clazz);
	}

	public static <T extends ViewModel> WebClientResponse<T> create(final int responseCode,
			final String json, final T viewModel) {
		return new WebClientResponse<T>(responseCode, json, viewModel);
	}

}
