/*
 * Runs each request as a job on a new thread from startWorker, and every job ends in
 * deliverResult, which hands the body to the current callback. sendRequest and uploadFile send
 * POST requests. sendTextMsg and sendFile send GET requests through get(), which returns null on
 * failure so they can run their own failure hooks before turning null into "". All paths use
 * openConnection for timeouts and readResponse for the status check and decoding.
 */
package co.kr.welbevik.hey;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP client of the app. Every request runs on its own worker thread, so any number of requests
 * can be in flight on one instance and the methods may be called from any thread.
 *
 * The reply body (UTF-8 text) goes to IHttpCallback.onJsonResult_HTTP(body, requestCode) on the
 * worker thread; callers re-post it to their own Handler. On any failure (no connection, timeout,
 * HTTP status other than 2xx) the callback gets "" and never null. A manager whose callback was
 * never set just drops the reply.
 */
public class HttpManager {

	private static final int CONNECT_TIMEOUT = 10000;	// ms
	private static final int READ_TIMEOUT = 20000;		// ms
	private static final int UPLOAD_CHUNK_SIZE = 4096;

	private static final String UPLOAD_FIELD_NAME = "uploadedfile";

	/**
	 * volatile because the callbacks are set on one thread and read on the worker threads.
	 */
	private volatile IHttpCallback httpCallback = null;
	private volatile IHttpDownload httpDownCallback = null;

	// ITextChatListener.onTimeOut touches the chat list, so it is called on the main thread.
	private Handler mainHandler = null;

	public HttpManager(Context context) {
		// Bound to the main looper of the given context, whichever thread creates the manager.
		mainHandler = new Handler(context.getMainLooper());
	}

	public void setOnHttpCallback(IHttpCallback callback) {
		httpCallback = callback;
	}

	public void setOnHttpDownCallback(IHttpDownload callback) {
		httpDownCallback = callback;
	}

	/**
	 * POSTs jsonParams (a JSON object from HeyDataObject) as the request body.
	 */
	public void sendRequest(final String url, final String jsonParams, final int requestCode) {
		startWorker(requestCode, new Runnable() {
			@Override
			public void run() {
				String result = "";
				HttpURLConnection conn = null;
				try {
					// Encoded before connecting so the byte count is known; a null body sends an
					// empty POST.
					byte[] body = jsonParams == null ? new byte[0] : jsonParams.getBytes("UTF-8");

					conn = openConnection(url);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					// The declared length counts bytes, not chars: a 10-char string with one
					// Korean letter is 12 UTF-8 bytes. Writing a different number of bytes makes
					// the request fail.
					conn.setFixedLengthStreamingMode(body.length);

					OutputStream os = conn.getOutputStream();
					os.write(body);
					// Closing the stream ends the body before readResponse asks for the status.
					os.close();

					result = readResponse(conn);
				} catch (Exception e) {
					e.printStackTrace();
					result = "";
				} finally {
					// Runs on both success and failure, so the connection is always released.
					if (conn != null) conn.disconnect();
				}

				deliverResult(result, requestCode);
			}
		});
	}

	/**
	 * GETs a chat URL whose query string carries all values. When the request fails (timeout or
	 * any other error) the listener, if given, gets onTimeOut(localDBIdx) on the main thread, so
	 * the message can be shown as not sent.
	 */
	public void sendTextMsg(final String url, final long localDBIdx, final ITextChatListener listener, final int requestCode) {
		startWorker(requestCode, new Runnable() {
			@Override
			public void run() {
				String result = get(url);

				// null means get() failed; a reply with an empty body still counts as success.
				if (result == null) {
					if (listener != null) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onTimeOut(localDBIdx);
							}
						});
					}
					result = "";
				}

				deliverResult(result, requestCode);
			}
		});
	}

	/**
	 * GETs a chat URL whose query string carries all values, e.g. the address of a picture that
	 * was already put on the chat file server. When the request fails the comment, if given, is
	 * marked SEND_FAIL; when it succeeds the listener, if given, gets onUploadEnd(filePath).
	 */
	public void sendFile(final String url, final String filePath, final TextComment comment, final IHttpUpload listener, final int requestCode) {
		startWorker(requestCode, new Runnable() {
			@Override
			public void run() {
				String result = get(url);

				if (result == null) {
					if (comment != null) {
						// Set on the worker thread, before deliverResult runs.
						comment.setSendFail(TextComment.SEND_FAIL);
					}
					result = "";
				} else {
					if (listener != null) {
						// Called on the worker thread, and only when the GET succeeded.
						listener.onUploadEnd(filePath);
					}
				}

				deliverResult(result, requestCode);
			}
		});
	}

	/**
	 * POSTs the local file as multipart/form-data (one part, field "uploadedfile") to url, whose
	 * query string carries the other values. The listener gets onUploadStarted(file size), then
	 * onUploadTransferred(bytes) for every chunk written (at least once), then onUploadEnd(path);
	 * after that the reply goes to onJsonResult_HTTP(body, requestCode). onUploadEnd is only sent
	 * when some progress was reported before it.
	 */
	public void uploadFile(final String url, final String filePath, final String unused, final IHttpUpload listener, final int requestCode) {
		startWorker(requestCode, new Runnable() {
			@Override
			public void run() {
				String result = "";
				boolean transferred = false;
				HttpURLConnection conn = null;
				InputStream is = null;
				try {
					File file = new File(filePath);
					long totalSize = file.length();
					is = new FileInputStream(file);

					// The time-based boundary marks where the single part starts and ends in the
					// body.
					String boundary = "----HeyBoundary" + System.currentTimeMillis();
					byte[] head = ("--" + boundary + "\r\n"
							+ "Content-Disposition: form-data; name=\"" + UPLOAD_FIELD_NAME + "\"; filename=\"" + file.getName() + "\"\r\n"
							+ "Content-Type: application/octet-stream\r\n"
							+ "\r\n").getBytes("UTF-8");
					byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");

					conn = openConnection(url);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					// The length is head plus file plus tail; for example, head 150, file 10000
					// and tail 40 give 10190. The file must not change size while it is sent, or
					// the count no longer matches.
					conn.setFixedLengthStreamingMode(head.length + totalSize + tail.length);

					// Reported before any byte is written, so the listener knows the total first.
					if (listener != null) listener.onUploadStarted(totalSize);

					OutputStream os = conn.getOutputStream();
					os.write(head);

					byte[] buffer = new byte[UPLOAD_CHUNK_SIZE];
					int readSize;
					while ((readSize = is.read(buffer)) > 0) {
						os.write(buffer, 0, readSize);
						os.flush();
						transferred = true;
						if (listener != null) listener.onUploadTransferred(readSize);
					}
					if (!transferred) {
						// An empty file still reports its (zero) progress once.
						transferred = true;
						if (listener != null) listener.onUploadTransferred(0);
					}

					os.write(tail);
					os.close();

					result = readResponse(conn);
				} catch (Exception e) {
					e.printStackTrace();
					result = "";
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (conn != null) conn.disconnect();
				}

				// A failure after the first chunk still reaches onUploadEnd, and the reply that
				// follows is then "".
				if (listener != null && transferred) listener.onUploadEnd(filePath);

				deliverResult(result, requestCode);
			}
		});
	}

	private void startWorker(int requestCode, Runnable job) {
		// The request code in the thread name tells the workers apart in thread dumps.
		Thread worker = new Thread(job, "HttpManager-" + requestCode);
		worker.start();
	}

	private void deliverResult(String result, int requestCode) {
		// Read once into a local, so a callback replaced meanwhile cannot differ between the check
		// and the call.
		IHttpCallback callback = httpCallback;
		if (callback != null) {
			callback.onJsonResult_HTTP(result == null ? "" : result, requestCode);
		}
	}

	/**
	 * GET of url; returns the body, or null when the request failed.
	 */
	private String get(String url) {
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url);
			conn.setRequestMethod("GET");
			return readResponse(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	private HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		// Both limits apply to each connect and each read, not to the whole request, so a slow but
		// steady reply can take longer than 20 s.
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	/**
	 * Reads the whole reply as UTF-8. A status outside 2xx is a failure.
	 */
	private String readResponse(HttpURLConnection conn) throws IOException {
		// getResponseCode sends the request if needed and waits for the status line.
		int status = conn.getResponseCode();
		if (status < 200 || status >= 300) {
			throw new IOException("HTTP " + status + " " + conn.getURL());
		}

		InputStream is = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int readSize;
			// Reads until the end of the stream, so the whole body is held in memory before
			// decoding.
			while ((readSize = is.read(buffer)) >= 0) {
				bos.write(buffer, 0, readSize);
			}
		} finally {
			is.close();
		}
		// Decoding once at the end keeps whole any multi-byte UTF-8 letters that are split across
		// two reads.
		return new String(bos.toByteArray(), "UTF-8");
	}
}
