// Stand-in for the rewards SDK's page activity; of it only the authorization of the page's URL is
// used here, which passes the context's token to the page as a query parameter.
package com.beltetor.sdk.rewards;

import android.app.Activity;

import com.beltetor.sdk.comm.CommContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GetJarWebViewActivity extends Activity {
	private static final String AUTHORIZATION_PARAMETER = "override.header.Authorization";

	private CommContext mCommContext;

	/** Sets the authorization parameter to the context's token, keeping the other parameters. */
	private static String updateUrlWithAuthorization(String url, CommContext commContext) throws UnsupportedEncodingException {
		int q = url.indexOf('?');
		StringBuilder result = new StringBuilder(q < 0 ? url : url.substring(0, q)).append('?');
		if (q >= 0) {
			for (String parameter : url.substring(q + 1).split("&")) {
				if (parameter.length() > 0 && !parameter.startsWith(AUTHORIZATION_PARAMETER + "=")) {
					result.append(parameter).append('&');
				}
			}
		}
		return result.append(AUTHORIZATION_PARAMETER).append('=').append(URLEncoder.encode(commContext.getAuthToken(), "UTF-8")).toString();
	}
}
