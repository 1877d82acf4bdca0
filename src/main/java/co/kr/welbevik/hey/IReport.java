/*
 * Callback that receives the result string of a report request.
 */
package co.kr.welbevik.hey;

public interface IReport
{
	public void onReportResult(String result);
}
