/*
 * Holds one event entry's index, title, link and date as strings, each starting empty. The event
 * list handler fills them from each JSON object through the setters.
 */
package co.kr.welbevik.hey;

public class HeyEventItem {

	private String idx = "";
	private String title = "";
	private String url = "";
	private String date = "";

	public void setIdx(String value) {
		idx = value;
	}

	public String getIdx() {
		return idx;
	}
	
	public void setTitle(String value) {
		this.title = value;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public void setUrl(String value) {
		this.url = value;
	}
	
	public String getUrl() {
		return this.url;
	}
	
	public void setDate(String value) {
		this.date = value;
	}
	
	public String getDate() {
		return this.date;
	}
}
