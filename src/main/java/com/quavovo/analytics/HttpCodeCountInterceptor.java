/*
 * OkHttp interceptor that reports each completed request's status to ALSCompat.reportHttpStatus
 * under the catalog HTTP.CODE. It reads a copy of the response body when that body is plain text,
 * rewrites the code or trims the message for some error bodies, and returns the response itself.
 * SSL failures are reported with code 0 and then rethrown.
 */
package com.quavovo.analytics;

import android.text.TextUtils;

import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;

import javax.net.ssl.SSLException;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

import org.prisavex.framework.util.StringCompat;

public class HttpCodeCountInterceptor implements Interceptor {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		HttpUrl url = request.url();
		String uri = null;
		if(null!=url){
			uri = url.toString();
		}
		Response response = null;
		
		try {
			response = chain.proceed(request);
		} catch (IOException e) {
			// Only SSL failures are reported here; other IO errors propagate without a report.
			if( e instanceof SSLException){
				String message = StringCompat.string(uri," ", e.getMessage());
				ALSCompat.reportHttpStatus("HTTP.CODE", 0, message);
			}
			throw e;
		}
		if(null!=response){
			try {
				int code = response.code();

                String message = null;
                String body =null;
                // A body that cannot be read counts as empty, so the message falls back to the URL
                // alone.
                try{
                    body = responseBody(response);
                }catch (IOException ignored) {
                }
				if(!TextUtils.isEmpty(body)){
					// A body containing this PHP error text at a positive index is reported as
					// code 501 with the whole body as its message, whatever the real status.
					boolean found = body.indexOf("A PHP Error was encountered")>0 ? Boolean.TRUE: Boolean.FALSE;
					if(found){
						message =body;
					}
					if(found){
						code = 501;
					}else if(code==HttpURLConnection.HTTP_INTERNAL_ERROR&&body.length()>300){
						message = body.substring(0,200);
					}
					message = StringCompat.string(uri," ",message);
				}else{
					message = uri;
				}

				ALSCompat.reportHttpStatus("HTTP.CODE", code, message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return response;
	}

	private String responseBody(Response response) throws IOException {
		ResponseBody responseBody = response.body();
		long contentLength = responseBody.contentLength();

		String bodySize = contentLength != -1 ? contentLength + "-byte" : null;

		Headers headers = response.headers();
        /// BODY
        if (!HttpHeaders.hasBody(response)) {

        }else if (bodyHasUnknownEncoding(response.headers())) {

        }else {
            // Reached only when the response has a body whose encoding is absent, identity or
            // gzip; every other case returns null.
            BufferedSource source = responseBody.source();
            // Buffering the whole body and reading only from clones leaves the bytes in place for
            // whoever consumes the response later.
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.getBuffer();

            Long gzippedLength = null;
            if ("gzip".equalsIgnoreCase(headers.get("Content-Encoding"))) {
                gzippedLength = buffer.size();
                // Gzip bodies are inflated from a clone into a fresh buffer, so the stored
                // compressed bytes stay untouched.
                try (GzipSource gzippedResponseBody = new GzipSource(buffer.clone())) {
                    buffer = new Buffer();
                    buffer.writeAll(gzippedResponseBody);
                }
            }

            Charset charset = UTF8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                // Falls back to UTF-8 when the content type names no charset.
                charset = contentType.charset(UTF8);
            }

            if (!isPlaintext(buffer)) {
                return null;
            }

            // An unknown length of -1 still reads the body; only a declared length of 0 returns
            // null.
            if (contentLength != 0) {
                return buffer.clone().readString(charset);
            }
        }
		return null;

        /// END BODY
	}

	/**
	 * Checks at most 16 code points within the first 64 bytes. A control character that is not
	 * whitespace, such as NUL, marks the buffer as binary.
	 */
	static boolean isPlaintext(Buffer buffer) {
		try {
			Buffer prefix = new Buffer();
			long byteCount = buffer.size() < 64 ? buffer.size() : 64;
			buffer.copyTo(prefix, 0, byteCount);
			for (int i = 0; i < 16; i++) {
				if (prefix.exhausted()) {
					break;
				}
				int codePoint = prefix.readUtf8CodePoint();
				if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
					return false;
				}
			}
			return true;
		} catch (EOFException e) {
			return false; // Truncated UTF-8 sequence.
		}
	}

	/**
	 * True for any encoding other than identity or gzip, such as br or deflate, whose bodies are
	 * then skipped.
	 */
	private static boolean bodyHasUnknownEncoding(Headers headers) {
		String contentEncoding = headers.get("Content-Encoding");
		return contentEncoding != null &&
				!contentEncoding.equalsIgnoreCase("identity") &&
				!contentEncoding.equalsIgnoreCase("gzip");
	}
}
