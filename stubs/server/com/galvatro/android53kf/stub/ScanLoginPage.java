/*
 * Stands in for the web version's QR-code sign-in at kf2.chatdesk.example
 * (Http53PostClient.Scan2Login_URL, on the WebServer stand-in): the web page shows a QR code that
 * holds a new uniqueid (newCode), and the phone app confirms it with company_id, id6d, phoneId and
 * uniqueid. A waiting code confirmed from a known phone (a phoneId) is then signed in as that agent
 * ({"code":"0"}); any other is refused ({"code":"1"}).
 */
package com.galvatro.android53kf.stub;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ScanLoginPage {

	/** uniqueid -> the id6d that confirmed it ("" while it waits) */
	private final Map<String, String> codes = new HashMap<String, String>();

	public static ScanLoginPage install(WebServer web) {
		final ScanLoginPage page = new ScanLoginPage();
		web.context("/KfAuth/CustomLogin/checkQrCodeLogin", exchange -> {
			Map<String, String> form = SignInServer.form(exchange);
			SignInServer.answer(exchange, "{\"code\":\"" + page.confirm(form.get("uniqueid"), form.get("id6d"), form.get("phoneId")) + "\"}");
		});
		return page;
	}

	/** A new code, as the web page shows it in its QR code. */
	public synchronized String newCode() {
		String code = UUID.randomUUID().toString();
		codes.put(code, "");
		return code;
	}

	/** The id6d of the agent that confirmed the code, or null. */
	public synchronized String signedInAs(String code) {
		String id6d = codes.get(code);
		return id6d == null || id6d.isEmpty() ? null : id6d;
	}

	private synchronized String confirm(String code, String id6d, String phoneId) {
		if (!"".equals(codes.get(code)) || id6d == null || id6d.isEmpty() || phoneId == null || phoneId.isEmpty())
			return "1";
		codes.put(code, id6d);
		return "0";
	}
}
