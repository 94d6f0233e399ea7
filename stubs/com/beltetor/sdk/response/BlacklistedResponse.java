// Stand-in for the rewards SDK's response: the service refuses to serve this app.
package com.beltetor.sdk.response;

public class BlacklistedResponse extends Response {
	private static final long serialVersionUID = 1L;

	public enum BlacklistType {
		APP
	}

	private final BlacklistType _blacklistType;

	public BlacklistedResponse(BlacklistType blacklistType) {
		_blacklistType = blacklistType;
	}
}
