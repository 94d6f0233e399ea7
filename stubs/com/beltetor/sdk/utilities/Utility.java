// Stand-in for the rewards SDK's helpers for service answers.
package com.beltetor.sdk.utilities;

import com.beltetor.sdk.comm.RequestResult;

import org.json.JSONObject;

public class Utility {
	/** The "substate" of the answer's error, or defaultValue when it has none. */
	public static String getResponseSubstateFromErrorResult(RequestResult requestResult, String defaultValue) {
		JSONObject json = requestResult.getResponseJson();
		JSONObject error = json == null ? null : json.optJSONObject("error");
		return error == null ? defaultValue : error.optString("substate", defaultValue);
	}
}
