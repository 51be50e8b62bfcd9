package com.belrirex.modelclass;

import java.util.HashMap;

/**
 * Implement this interface to receive a parsing response.
 */
public interface Async {
	/**
	 * Callback for a finished request: the raw result text, the request's parameters as key/value
	 * pairs, and an integer telling which request it was.
	 */
	public void async_method(String mResult, HashMap<String, String> jsonObj, int enumID);
}
