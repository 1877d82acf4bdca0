package co.kr.welbevik.hey;

/**
 * Callback that receives the user idx of the pager page whose photo button was tapped.
 */
public interface IPagerListener
{
	public void onClickPhoto(String userIdx);
}
