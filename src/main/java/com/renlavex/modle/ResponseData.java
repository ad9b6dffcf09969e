package com.renlavex.modle;

/**
 * The answer to a request: the body, or "" when there was none.
 */
public class ResponseData {

	private final String json;

	public ResponseData(String json) {
		this.json = json;
	}

	public String getJson() {
		return json;
	}
}
