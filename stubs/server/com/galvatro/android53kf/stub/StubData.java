/*
 * Stands in for the back end's databases: the seed files in stubs/data (accounts, users,
 * companies, groups, visitors, news), read with Gson into mutable JSON so the stand-in servers keep
 * their state in memory while a run lasts. Nothing is written back to the files.
 */
package com.galvatro.android53kf.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class StubData {

	/** account, password, userid, nickname, companyid, role, sign_total, friends[], companies[], the rights webvistorcheck_permission and permission ("1" granted) */
	public final JsonArray accounts;
	/** the User columns: userid, account, nickname, sex, area, headimg, role, note, mobile, email, companyid */
	public final JsonArray users;
	/** company_id, company_name, company_note, companyHeadImg, staff[] (userids) */
	public final JsonArray companies;
	/** group_id, group_name, company_id, temp, create_time, members[] (userids) */
	public final JsonArray groups;
	/** guestId, name, visitTime, from, keyword, url, ip, area{province,city}, status, pages (pages seen) */
	public final JsonArray visitors;
	/** news items pushed as PDT: id, dtid, type ("1" notice, "0" product), title, content, time, image{name: url}, company_id, url, comment[] */
	public final JsonArray news;

	private StubData(File dir) throws IOException {
		accounts = read(dir, "accounts.json");
		users = read(dir, "users.json");
		companies = read(dir, "companies.json");
		groups = read(dir, "groups.json");
		visitors = read(dir, "visitors.json");
		news = read(dir, "news.json");
	}

	/** Reads the seed files from stubs/data under the working directory. */
	public static StubData load() throws IOException {
		return new StubData(new File("stubs/data"));
	}

	private static JsonArray read(File dir, String name) throws IOException {
		try (Reader reader = new InputStreamReader(new FileInputStream(new File(dir, name)),
				StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader).getAsJsonArray();
		}
	}

	/** The first object in the array whose field key has the given text, or null. */
	public static JsonObject find(JsonArray array, String key, String value) {
		if (value == null)
			return null;
		for (JsonElement element : array) {
			JsonObject object = element.getAsJsonObject();
			if (value.equals(text(object, key)))
				return object;
		}
		return null;
	}

	/** The command of a body: the object itself, or the first of a batch (an array). */
	public static JsonObject first(JsonElement body) {
		return body.isJsonArray() ? body.getAsJsonArray().get(0).getAsJsonObject() : body.getAsJsonObject();
	}

	/** A field as text: "" when missing or null, the JSON text for objects and arrays. */
	public static String text(JsonObject object, String key) {
		JsonElement element = object == null ? null : object.get(key);
		if (element == null || element.isJsonNull())
			return "";
		return element.isJsonPrimitive() ? element.getAsString() : element.toString();
	}

	/** Whether a JSON array of texts holds the value. */
	public static boolean holds(JsonArray array, String value) {
		for (JsonElement element : array) {
			if (element.getAsString().equals(value))
				return true;
		}
		return false;
	}
}
