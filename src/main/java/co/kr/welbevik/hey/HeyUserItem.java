/*
 * Adds list-row data to HeyUser: a hey index, a timeline string, a page string starting at "0",
 * and a check flag starting false, all stored as given.
 */
package co.kr.welbevik.hey;

public class HeyUserItem extends HeyUser
{
	private String heyIdx = "";
	private String timeLine = "";
	private String page ="0";
	
	private boolean isCheck = false;
	
	public void setTimeLine(String timeLine)
	{
		this.timeLine = timeLine;
	}
	
	public String getTimeLine()
	{
		return timeLine;
	}
	
	public void setHeyIdx(String heyIdx)
	{
		this.heyIdx = heyIdx;
	}
	
	public String getHeyIdx()
	{
		return this.heyIdx;
	}

	public void setPage(String page)
	{
		this.page = page;
	}

	public String getPage()
	{
		return this.page;
	}
	
	public void setCheck(boolean isCheck)
	{
		this.isCheck = isCheck;
	}

	public boolean isCheck()
	{
		return this.isCheck;
	}
}
