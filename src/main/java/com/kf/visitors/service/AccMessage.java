package com.kf.visitors.service;

import java.util.HashMap;
import java.util.Map;

/**
 * One frame of the visitor (Acc) connection. Header keys: HeadLen, Version, ClientId, PackageId,
 * PackageType, Protocol, State, BodyLen, Type. Values are strings, except Version, which
 * MessageManager stores as the raw byte array.
 */
public class AccMessage implements Cloneable {

	private Map<String, Object> headers = new HashMap<String, Object>();
	private Map<String, Object> parameters = new HashMap<String, Object>();
	private String body;

	public AccMessage() {
	}

	public Map<String, Object> getHeaders() {
		return headers;
	}

	/** The header as text; null when it is absent. */
	public String getHeaders(String key) {
		Object value = headers.get(key);
		return value == null ? null : value.toString();
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * The copy has its own header and parameter maps, so the acknowledgement built from it does
	 * not change the original.
	 */
	@Override
	public AccMessage clone() {
		try {
			AccMessage message = (AccMessage) super.clone();
			message.headers = new HashMap<String, Object>(headers);
			message.parameters = new HashMap<String, Object>(parameters);
			return message;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public String toString() {
		return "AccMessage [headers=" + headers + ", parameters=" + parameters + ", body=" + body + "]";
	}
}
