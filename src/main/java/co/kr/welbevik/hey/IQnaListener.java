/*
 * Callback told which message idx the user chose to delete.
 */
package co.kr.welbevik.hey;

public interface IQnaListener
{
	public void onSelectedDelete(String messageIdx);
}
