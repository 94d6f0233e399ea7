// Stand-in for the rewards SDK's response: the rewards page was closed.
package com.beltetor.sdk.response;

public class CloseResponse extends Response {
	private static final long serialVersionUID = 1L;
}
