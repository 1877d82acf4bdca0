/*
 * Pairs a first-impression type with its count; both are strings that default to "" and are stored
 * without checks.
 */
package co.kr.welbevik.hey;

public class HeyUserFirstImp 
{
	/* 타입 */
	private String type = "";
	/* 카운트 */
	private String count = "";

	public void setType(String type)
	{
		this.type = type;
	}

	public String getType()
	{
		return this.type;
	}

	public void setCount(String count)
	{
		this.count = count;
	}

	public String getCount()
	{
		return this.count;
	}
}
