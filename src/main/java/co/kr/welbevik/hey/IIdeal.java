/*
 * Implementers get either the chosen ideal type or the cancel.
 */
package co.kr.welbevik.hey;

/**
 * Result of HeyIdealDialog: the chosen ideal type, or a cancel.
 */
public interface IIdeal
{
	public void onSelectedIdeal(String ideal);
	public void onCancelIdeal();
}
