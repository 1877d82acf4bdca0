/*
 * HttpManager.uploadFile calls onUploadStarted, onUploadTransferred and onUploadEnd in that order
 * on its worker thread.
 */
package co.kr.welbevik.hey;

/**
 * Progress of an HttpManager upload: started (total bytes), each chunk sent, the end (local path).
 */
public interface IHttpUpload
{
	public void onUploadFileUrl(String fileUrl);
	public void onUploadStarted(long totalBytes);
	public void onUploadTransferred(int transBytes);
	public void onUploadEnd(String filePath);
}
