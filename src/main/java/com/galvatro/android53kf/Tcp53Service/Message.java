package com.galvatro.android53kf.Tcp53Service;

import java.util.HashMap;
import java.util.Map;

/**
 * One frame of the chat connection: header fields (protocol, head_length, data_type, data_num,
 * from, to, body_length, jiaoyan, cmd), the top-level keys of a JSON body as parameters, and the
 * body text. Both maps are live: callers fill them through getHeaders()/getParameters().
 */
public class Message implements Cloneable {

	private Map<String, String> headers = new HashMap<String, String>();
	private Map<String, String> parameters = new HashMap<String, String>();
	private String body;

	public Message() {
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	/** null when the header is absent */
	public String getHeader(String key) {
		return headers.get(key);
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	/** null when the parameter is absent */
	public String getParameter(String key) {
		return parameters.get(key);
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * The copy has its own header and parameter maps, so a receipt built from it can change
	 * data_type without touching the original.
	 */
	@Override
	public Message clone() {
		try {
			Message message = (Message) super.clone();
			message.headers = new HashMap<String, String>(headers);
			message.parameters = new HashMap<String, String>(parameters);
			return message;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public String toString() {
		return "Message [headers=" + headers + ", parameters=" + parameters + ", body=" + body + "]";
	}
}
