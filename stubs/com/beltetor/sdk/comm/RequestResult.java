// Stand-in for the rewards SDK's answer to one service request: status code and JSON body.
package com.beltetor.sdk.comm;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestResult {
	private final String _responseBody;
	private final Map<String, List<String>> _responseHeaders;
	private final int _responseCode;

	public RequestResult(String responseBody, Map<String, List<String>> responseHeaders, int responseCode) {
		_responseBody = responseBody;
		_responseHeaders = responseHeaders;
		_responseCode = responseCode;
	}

	public int getResponseCode() {
		return _responseCode;
	}

	/** The body as JSON; null when there is none or it is not JSON. */
	public JSONObject getResponseJson() {
		if (_responseBody == null) {
			return null;
		}
		try {
			return new JSONObject(_responseBody);
		} catch (JSONException e) {
			return null;
		}
	}
}
