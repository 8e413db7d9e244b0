/* Stand-in for afinal's AjaxParams: text and file parts, written as a multipart/form-data body. */
package net.tsz.afinal.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class AjaxParams {
	private final String boundary = "----afinal" + Long.toHexString(System.nanoTime());
	private final Map<String, String> texts = new LinkedHashMap<String, String>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		texts.put(key, value);
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		files.put(key, file);
	}

	public String getContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	public HttpEntity getEntity() throws IOException {
		// The body is always multipart here, even with no files; afinal's AjaxParams sends a
		// URL-encoded form unless a file was added.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : texts.entrySet()) {
			head(out, "Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n");
			out.write(e.getValue().getBytes(StandardCharsets.UTF_8));
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		for (Map.Entry<String, File> e : files.entrySet()) {
			head(out, "Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + e.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			out.write(Files.readAllBytes(e.getValue().toPath()));
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return new ByteArrayEntity(out.toByteArray());
	}

	private void head(ByteArrayOutputStream out, String text) throws IOException {
		out.write(("--" + boundary + "\r\n" + text).getBytes(StandardCharsets.UTF_8));
	}
}
