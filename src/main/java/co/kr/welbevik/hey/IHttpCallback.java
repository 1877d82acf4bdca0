/*
 * One callback serves all requests of a manager, so implementers switch on requestCode to tell the
 * replies apart.
 */
package co.kr.welbevik.hey;

/**
 * Receives the reply body of an HttpManager request with the request code it was sent with.
 * May be called on a worker thread; the body is "" when the request failed.
 */
public interface IHttpCallback
{
	public void onJsonResult_HTTP(String result, int requestCode);
}
