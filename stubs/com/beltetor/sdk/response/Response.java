// Stand-in for the rewards SDK's responses, which the app's ResultReceiver hears.
package com.beltetor.sdk.response;

import java.io.Serializable;

public abstract class Response implements Serializable {
	private static final long serialVersionUID = 1L;
}
