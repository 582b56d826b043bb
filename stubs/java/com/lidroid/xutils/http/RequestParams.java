// Stand-in for xUtils 2 (com.lidroid.xutils.http.RequestParams), not served by any registry:
// holds the query, body and file parameters that HttpUtils sends.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The lists are public for HttpUtils to read; xUtils offers more, such as addHeader.
 */
public class RequestParams {
	/** {name, value} */
	public final List<String[]> queryParams = new ArrayList<String[]>();
	/** {name, value} */
	public final List<String[]> bodyParams = new ArrayList<String[]>();
	/** {name, File, mime type} */
	public final List<Object[]> fileParams = new ArrayList<Object[]>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file, String mimeType) {
		fileParams.add(new Object[] { name, file, mimeType });
	}
}
