/*
 * Stands in for two services of the settings screens on the plain HTTP stand-in: the phone binding
 * of the account service (service.example/KfAuth/CustomLogin/phoneBinding, form id6d, company_id,
 * phoneId, binding 1|0, answered {"code"}: 0 done, 1 no phone bound, 3 bound to another phone),
 * which keeps the phone each agent has bound, and the app download host
 * (image.im.helpdesk.example), which serves the newest app that the sign-in stand-in's CVI names.
 */
package com.galvatro.android53kf.stub;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class SettingsPages {

	private final Map<String, String> boundPhones = new HashMap<String, String>();

	public static SettingsPages install(WebServer web) {
		final SettingsPages pages = new SettingsPages();
		web.put(SignInServer.APP_FILE, "placeholder app package".getBytes());
		web.context("/KfAuth/CustomLogin/phoneBinding", exchange -> {
			Map<String, String> form = SignInServer.form(exchange);
			JsonObject answer = new JsonObject();
			answer.addProperty("code", pages.bind(form.get("id6d"), form.get("phoneId"), "1".equals(form.get("binding"))));
			SignInServer.answer(exchange, answer);
		});
		return pages;
	}

	private synchronized String bind(String id6d, String phoneId, boolean binding) {
		String bound = boundPhones.get(id6d);
		if (bound != null && !bound.equals(phoneId))
			return "3";
		if (!binding && bound == null)
			return "1";
		if (binding)
			boundPhones.put(id6d, phoneId);
		else
			boundPhones.remove(id6d);
		return "0";
	}

	/** The phone this agent has bound, or null. */
	public synchronized String boundPhone(String id6d) {
		return boundPhones.get(id6d);
	}
}
