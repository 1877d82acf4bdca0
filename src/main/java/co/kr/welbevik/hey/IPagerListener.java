package co.kr.welbevik.hey;

/**
 * Callback that receives the image URL of a photo tapped in a pager.
 */
public interface IPagerListener
{
	public void onClickPhoto(String imageUrl);
}
