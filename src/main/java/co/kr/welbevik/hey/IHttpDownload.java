/*
 * The request code ties each saved file back to its request.
 */
package co.kr.welbevik.hey;

/**
 * Receives a downloaded file: its web address, the local path it was saved to and the request code.
 */
public interface IHttpDownload
{
	public void onDownloadFile(String webUrl, String filePath, int requestCode);
}
