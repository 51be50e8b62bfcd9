package com.belrirex.modelclass;

import java.util.HashMap;

/**
 * Implement this interface to run the requests that a list row asks for.
 */
public interface Async {
	/**
	 * Asks for a request: its call name, the data to post as key/value pairs, and the list
	 * position of the row it is for.
	 */
	public void async_method(String name, HashMap<String, String> data, int position);
}
