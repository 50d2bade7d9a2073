// Stand-in for xUtils 2's RequestParams: form fields and file parts, written by HttpUtils.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	// {name, value}：value为String或File
	private final List<Object[]> params = new ArrayList<Object[]>();
	private boolean hasFile;

	public void addBodyParameter(String name, String value) {
		params.add(new Object[] { name, value == null ? "" : value });
	}

	public void addBodyParameter(String name, File file, String mimeType) {
		params.add(new Object[] { name, file, mimeType });
		hasFile = true;
	}

	public boolean hasFile() {
		return hasFile;
	}

	/** name=value&... (UTF-8) */
	public String toQuery() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Object[] p : params) {
			if (sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode((String) p[0], "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(p[1]), "UTF-8"));
		}
		return sb.toString();
	}

	/** multipart/form-data 请求体 */
	public void writeMultipart(OutputStream out, String boundary) throws IOException {
		for (Object[] p : params) {
			StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n");
			head.append("Content-Disposition: form-data; name=\"").append(p[0]).append('"');
			if (p[1] instanceof File) {
				head.append("; filename=\"").append(((File) p[1]).getName()).append("\"\r\n");
				head.append("Content-Type: ").append(p[2]).append("\r\n\r\n");
				out.write(head.toString().getBytes("UTF-8"));
				InputStream in = new FileInputStream((File) p[1]);
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
				in.close();
			} else {
				head.append("\r\n\r\n").append(p[1]);
				out.write(head.toString().getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
	}
}
