/*
 * Part of the EaseMob SDK stand-in: the calls to the chat server, whose part the backend stand-in
 * plays (paths under /easemob: token, joined_chatgroups, chatgroups, contacts/invite,
 * contacts/invitations). The host a1.easemob.com is replaced by the setting evmerio.backend, as
 * the app's own calls are.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

class ChatServer {
	private static final String HOST = "http://a1.easemob.com";

	/** The server's JSON answer to a form POST (params: name, value, ...); throws when it can't be reached. */
	static JSONObject call(String path, String... params) throws EaseMobException {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i + 1 < params.length; i += 2) {
				form.append(form.length() > 0 ? "&" : "").append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(base() + path).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				data.write(buf, 0, n);
			}
			in.close();
			JSONObject answer = new JSONObject(data.toString("UTF-8"));
			if (answer.has("error")) {
				throw new EaseMobException(answer.optString("error_description", answer.getString("error")));
			}
			return answer;
		} catch (JSONException e) {
			throw new EaseMobException("bad answer from the chat server: " + e.getMessage());
		} catch (java.io.IOException e) {
			throw new EaseMobException("chat server unreachable: " + e.getMessage());
		}
	}

	private static String base() {
		String backend = System.getProperty("evmerio.backend");
		if (backend == null || backend.trim().length() == 0) {
			return HOST;
		}
		try {
			URL target = new URL(backend.trim());
			return new URL(target.getProtocol(), target.getHost(), target.getPort(), "").toString();
		} catch (java.net.MalformedURLException e) {
			return HOST;
		}
	}
}
