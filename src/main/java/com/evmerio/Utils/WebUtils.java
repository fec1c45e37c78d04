package com.evmerio.Utils;

import com.evmerio.APIHelper.JsonHepler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * HTTP access for every API class. Stateless and thread-safe; no method throws: a failed request
 * gives null.
 */
public class WebUtils {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/** Form POST (UTF-8); a null value is sent as an empty one. */
	public String postHttpData(String url, ArrayList<NameValuePair> params) {
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (NameValuePair pair : params) {
					if (pair == null || pair.getName() == null)
						continue;
					if (body.length() > 0)
						body.append('&');
					body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
					if (pair.getValue() != null)
						body.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
			return request(url, "application/x-www-form-urlencoded; charset=UTF-8",
					body.toString().getBytes(UTF8), null);
		} catch (Exception e) {
			return null;
		}
	}

	public String GetHttpData(String url) {
		return request(url, null, null, null);
	}

	/** POST of a prebuilt multipart entity. */
	public String PostFile(String url, MultipartEntity entity) {
		if (entity == null)
			return null;
		return request(url, entity.getContentType().getValue(), null, entity);
	}

	/** Multipart POST of one file, sent as the part named partName, plus text fields. */
	public String PostData(File file, String partName, String url, Map<String, String> fields) {
		try {
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, UTF8);
			if (fields != null) {
				for (Map.Entry<String, String> field : fields.entrySet()) {
					String value = field.getValue() == null ? "" : field.getValue();
					entity.addPart(field.getKey(), new StringBody(value, ContentType.create("text/plain", UTF8)));
				}
			}
			entity.addPart(partName, new FileBody(file));
			return PostFile(url, entity);
		} catch (Exception e) {
			return null;
		}
	}

	/** Flat map of a JSON object (nested values as JSON text); empty for null or bad input. */
	public Map<String, String> getJsonMap(String json) {
		if (json != null) {
			try {
				Map<String, String> map = Json.HELPER.getJsonMap(json);
				if (map != null)
					return map;
			} catch (Exception e) {
			}
		}
		return new HashMap<String, String>();
	}

	/** Rows of a JSON array of objects; empty for null or bad input. */
	public List<Map<String, String>> resolveData(String json) {
		if (json != null) {
			try {
				return Json.HELPER.resolveData(json);
			} catch (Exception e) {
			}
		}
		return new ArrayList<Map<String, String>>();
	}

	private String request(String url, String contentType, byte[] body, MultipartEntity entity) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(toBackend(url)).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestProperty("Accept-Charset", "UTF-8");
			if (contentType != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				try {
					if (entity != null)
						entity.writeTo(out);
					else
						out.write(body);
				} finally {
					out.close();
				}
			}
			if (conn.getResponseCode() / 100 != 2)
				return null;
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1)
					data.write(buffer, 0, n);
				return new String(data.toByteArray(), UTF8);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * The one place where URLs change: when the system property "evmerio.backend" holds a URL
	 * (e.g. http://127.0.0.1:8089), its scheme, host and port replace the request's; path and
	 * query are kept. Empty, absent or malformed leaves the URL as it is.
	 */
	public static String toBackend(String url) {
		String backend = System.getProperty("evmerio.backend");
		if (backend == null || backend.trim().length() == 0)
			return url;
		try {
			URL target = new URL(backend.trim());
			URL original = new URL(url);
			return new URL(target.getProtocol(), target.getHost(), target.getPort(), original.getFile()).toString();
		} catch (MalformedURLException e) {
			return url;
		}
	}

	/** JsonHepler's parsing methods keep no state, so one instance serves every thread. */
	private static final class Json {
		static final JsonHepler HELPER = new JsonHepler();
	}
}
