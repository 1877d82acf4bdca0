/*
 * Implementers get either the chosen area name or the cancel.
 */
package co.kr.welbevik.hey;

/**
 * Result of HeyAreaDialog: the chosen area name, or a cancel.
 */
public interface IArea
{
	public void onSelectedArea(String area);
	public void onCancelArea();
}
