/*
 * Converts between JSON text and the app's objects. Two static methods parse an incoming chat
 * message into a TextComment, and every other method builds a request body as a JSON string: an
 * "act" key naming the operation, followed by the caller's values. The class keeps no state and
 * every method is static and independent, so calls may happen in any order. Each builder creates a
 * fresh JSONObject, puts "act" first, adds its fields and returns toString(); on a JSONException
 * it prints the stack trace and returns an empty string. A few builders also read selection or
 * message state from a list adapter to fill a JSON array of indexes.
 */
package co.kr.welbevik.hey;

import android.location.Location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeyDataObject
{
	/**
	 * Parses one chat message JSON into a new TextComment. All eleven keys are read with getString
	 * before the object is created. A missing key or malformed text therefore throws before
	 * construction, and the method returns null rather than a half-filled comment, so callers must
	 * check for null. getString also coerces non-string values, so a numeric webidx such as 15
	 * arrives as "15".
	 */
	public static TextComment GetObjectFromTextMsg(String json_msg)
	{
		TextComment objComment = null;
		
		JSONObject jObject;
		try
		{
			jObject = new JSONObject(json_msg);
			String mtype = jObject.getString("type");
			String room = jObject.getString("room");
			String web_idx = jObject.getString("webidx");
			String from = jObject.getString("from");
			String from_nick = jObject.getString("from_nick");
			String from_url = jObject.getString("from_url");
			String to = jObject.getString("to");
			String date = jObject.getString("date");
			String time = jObject.getString("time");
			String msg = jObject.getString("msg");
			String msg_url = jObject.getString("msg_url");
			
			// Three keys feed setters with other names: webidx goes to setMsgIdx, from_url to
			// setProfileUrl and msg_url to setPictureUrl.
			objComment = new TextComment();
			objComment.setMsgType(mtype);
			objComment.setChatRoom(room);
			objComment.setMsgIdx(web_idx);
			objComment.setFromUser(from);
			objComment.setFromNick(from_nick);
			objComment.setToUser(to);
			objComment.setDateLine(date);
			objComment.setTimeLine(time);
			objComment.setComment(msg);
			objComment.setProfileUrl(from_url);
			objComment.setPictureUrl(msg_url);
		}
		catch (JSONException 	e)
		{
			// The exception is only logged. objComment is still null here, and that null is what
			// the caller receives.
			e.printStackTrace();
		}
		return objComment;
	}
	
	/**
	 * Same parse as GetObjectFromTextMsg, except that the sender id is read from "from_user"
	 * instead of "from". A payload shaped for the other method lacks that key and yields null
	 * here. A change to the field set has to be made in both methods to keep them in step.
	 */
	public static TextComment GetObjectFromTextMsgFromGcm(String json_msg)
	{
		TextComment objComment = null;
		
		JSONObject jObject;
		try
		{
			jObject = new JSONObject(json_msg);
			String mtype = jObject.getString("type");
			String room = jObject.getString("room");
			String web_idx = jObject.getString("webidx");
			String from = jObject.getString("from_user");
			String from_nick = jObject.getString("from_nick");
			String from_url = jObject.getString("from_url");
			String to = jObject.getString("to");
			String date = jObject.getString("date");
			String time = jObject.getString("time");
			String msg = jObject.getString("msg");
			String msg_url = jObject.getString("msg_url");
			
			objComment = new TextComment();
			objComment.setMsgType(mtype);
			objComment.setChatRoom(room);
			objComment.setMsgIdx(web_idx);
			objComment.setFromUser(from);
			objComment.setFromNick(from_nick);
			objComment.setToUser(to);
			objComment.setDateLine(date);
			objComment.setTimeLine(time);
			objComment.setComment(msg);
			objComment.setProfileUrl(from_url);
			objComment.setPictureUrl(msg_url);
		}
		catch (JSONException 	e)
		{
			e.printStackTrace();
		}
		return objComment;
	}

	/**
	 * Builds the "auth" request. lTime is sent as a decimal string under local_time rather than as
	 * a JSON number, so 98765L becomes "98765".
	 */
	public static String checkAuth(String strIDX, String strMail, long lTime)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "auth");
			jObject.put("uid" , strIDX);
			jObject.put("mail" , strMail);
			jObject.put("local_time" , String.valueOf(lTime));

			// The JSON text is taken only after every put has succeeded. If a put throws,
			// strobjGroup keeps its initial empty string.
			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}



	/**
	 * Builds the "m_join" request. It carries no uid, only the device id, phone and carrier, which
	 * join_facebook and join_kakao send under the same three keys.
	 */
	public static String join_mobile(String deviceid, String phone, String carrier)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "m_join");
			jObject.put("deviceid" , deviceid);
			jObject.put("phone" , phone);
            jObject.put("carrier" , carrier);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}

	/**
	 * Builds the "f_join" request. The account values are renamed with an f_ prefix (fuid becomes
	 * f_id, femail becomes f_email, fname becomes f_name, fgender becomes f_gender), while
	 * deviceid, phone and carrier keep the m_join keys.
	 */
	public static String join_facebook(String deviceid, String fuid, String femail, String fname, String fgender, String phone, String carrier)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "f_join");
			jObject.put("deviceid" , deviceid);
			jObject.put("f_id" , fuid);
			jObject.put("f_email" , femail);
			jObject.put("f_name" , fname);
			jObject.put("f_gender" , fgender);
			jObject.put("phone" , phone);
            jObject.put("carrier" , carrier);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}

	/**
	 * Builds the "c_join" request. ckuid is a long and is stringified, so 123456789L is sent as
	 * "123456789" and c_id is always a JSON string. cname goes under c_nickname.
	 */
	public static String join_kakao(String deviceid, long ckuid, String cname, String phone, String carrier)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "c_join");
			jObject.put("deviceid" , deviceid);
			jObject.put("c_id" , String.valueOf(ckuid));
			jObject.put("c_nickname" , cname);
			jObject.put("phone" , phone);
            jObject.put("carrier" , carrier);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}

	/**
	 * Builds the "join_ok" request. regi_type is sent as join_type and json_images as
	 * profile_image. Every other argument goes under a key equal to its parameter name, all as
	 * strings.
	 */
	public static String join_membership(String uid, String regi_type, String deviceid, String phone, String carrier, String id, String name, String nickname,
								String birthday, String job, String height, String blood, String sex, String type, JSONArray json_images)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "join_ok");
			jObject.put("uid" , uid);
			jObject.put("join_type" , regi_type);

			jObject.put("deviceid" , deviceid);
			jObject.put("phone" , phone);
            jObject.put("carrier" , carrier);

			jObject.put("id" , id);
			jObject.put("name" , name);
            jObject.put("nickname" , nickname);
			jObject.put("birthday" , birthday);
			jObject.put("job" , job);
			jObject.put("height" , height);
			jObject.put("blood" , blood);
			jObject.put("sex" , sex);
			jObject.put("type" , type);
			// profile_image is sent as a nested JSON array, not as its string form. A null
			// json_images removes the key.
			jObject.put("profile_image" , json_images);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}

	/**
	 * Builds the "agree" request, which carries only the uid.
	 */
	public static String checkAgreement(String strIDX)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "agree");
			jObject.put("uid" , strIDX);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "info" request. The four strings go unchanged into uid, search_uid, detail and
	 * search, so the caller supplies the flag text the server reads. getMemberInfoList sends the
	 * same detail and search keys with fixed values.
	 */
	public static String getMemberInfo(String strIDX, String strSearchIDX, String strDetailFlag, String strSearchFlag)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "info");
			jObject.put("uid" , strIDX);
			jObject.put("search_uid" , strSearchIDX);
			jObject.put("detail" , strDetailFlag);
			jObject.put("search" , strSearchFlag);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * This nine-string overload builds the "modify" request, not "info". Java chooses between the
	 * two getMemberInfo overloads by argument count alone. It sends the same eight profile keys as
	 * join_membership (name through type), without id, deviceid or images.
	 */
	public static String getMemberInfo(String strIDX, String strName, String strNickName, String strBirthDay, String strJob,
			String strHeight, String strBlood, String strSex, String strType)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "modify");
			jObject.put("uid" , strIDX);
			jObject.put("name" , strName);
            jObject.put("nickname" , strNickName);
			jObject.put("birthday" , strBirthDay);
			jObject.put("job" , strJob);
			jObject.put("height" , strHeight);
			jObject.put("blood" , strBlood);
			jObject.put("sex" , strSex);
			jObject.put("type" , strType);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "imodify" request. This is the only builder whose uid is a JSON number rather
	 * than a string: nIDX 42 yields {"act":"imodify","uid":42}.
	 */
	public static String uploadProfile(int nIDX)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "imodify");
			jObject.put("uid" , nIDX);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds a "delete" request for one profile image, with strJoin under gubun. getUnInstall also
	 * sends act "delete". The two payloads differ only in their other keys: no and gubun here,
	 * model there.
	 */
	public static String deleteMemberPhoto(String strIDX, String strImageIDX, String strJoin)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "delete");
			jObject.put("uid" , strIDX);
			jObject.put("no" , strImageIDX);		//프로필 이미지 no 값
			jObject.put("gubun" , strJoin);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "position" request from a uid, an address string and an optional Location.
	 * Coordinates are sent as strings, not numbers. For example, a latitude of 37.5665 becomes
	 * "37.5665".
	 */
	public static String getMemberLocation(String strUID, Location location, String strAddr)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "position");
			jObject.put("uid" , strUID);
			jObject.put("addr" , strAddr);		//주소
			// The null check avoids calling getLatitude on a missing fix. It also keeps both
			// coordinate keys present, as empty strings, so the payload has the same keys either
			// way.
			if (location == null)
			{
				jObject.put("latitude" , "");		//위도
				jObject.put("longitude" , "");		//경도
			}
			else
			{
				jObject.put("latitude" , String.valueOf(location.getLatitude()));		//위도
				jObject.put("longitude" , String.valueOf(location.getLongitude()));		//경도
			}
			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "hey_info_img" request, which pairs the caller's uid with the search_uid of the
	 * member being viewed.
	 */
	public static String getMemberPhoto(String strIDX, String strSearchIDX)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "hey_info_img");
			jObject.put("uid" , strIDX);
			jObject.put("search_uid" , strSearchIDX);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}

	/**
	 * Builds the "menu_left" request. strOption is sent as given under opt.
	 */
	public static String getMenuLeft(String strIDX, String strOption)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "menu_left");
			jObject.put("uid" , strIDX);
			jObject.put("opt" , strOption);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}

	/**
	 * Builds the "sad" request with the uid only. The related getMemberUnMeet and useGlassItem add
	 * a search_uid and differ from each other only in act.
	 */
	public static String getUnMeetPerson(String strIDX)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "sad");
			jObject.put("uid" , strIDX);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}

	/**
	 * Builds the "search" request. Position, address, type and interest are passed through as
	 * strings, and lTime is stringified into local_time the same way as in checkAuth.
	 */
	public static String getMeetSearchPerson(String strIDX, String strPosition, String strAddress, String strType, String strInterest, long lTime)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "search");
			jObject.put("uid" , strIDX);
			jObject.put("position" , strPosition);
			jObject.put("addr" , strAddress);
			jObject.put("type" , strType);
			jObject.put("interest" , strInterest);
			jObject.put("local_time" , String.valueOf(lTime));

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}

	/**
	 * Builds the "type" request. strType goes under the key type, whereas getSendHeyToPerson puts
	 * its type string under stype.
	 */
	public static String getIdealPerson(String strIDX, String strSearchIDX, String strType)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "type");
			jObject.put("uid" , strIDX);
			jObject.put("search_uid" , strSearchIDX);
			jObject.put("type" , strType);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}

	/**
	 * Builds the "send" request. strType is sent under stype, not type.
	 */
	public static String getSendHeyToPerson(String strIDX, String strSearchIDX, String strType)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "send");
			jObject.put("uid" , strIDX);
			jObject.put("search_uid" , strSearchIDX);
			jObject.put("stype" , strType);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}

	/**
	 * Builds the "visitor" request. The page and date strings are passed as given, so paging and
	 * date format are left to the caller.
	 */
	public static String getMemberVisitor(String strIDX, String strPageIDX, String strDate)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "visitor");
			jObject.put("uid" , strIDX);
			jObject.put("page" , strPageIDX);
			jObject.put("date" , strDate);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "first_type_list" request, with a page string and a type string.
	 */
	public static String getMemberFirstType(String strIDX, String strPageIDX, String strType)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "first_type_list");
			jObject.put("uid" , strIDX);
			jObject.put("page" , strPageIDX);
			jObject.put("type" , strType);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "interest" request with the uid only.
	 */
	public static String getKeyword(String strIDX)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "interest");
			jObject.put("uid" , strIDX);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "interest_add" request. It sends the keyword text itself, while
	 * getDeleteMyKeyword identifies a keyword by its idx instead.
	 */
	public static String getRegisterMyKeyword(String strIDX, String strTitle)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "interest_add");
			jObject.put("uid" , strIDX);
			jObject.put("interest" , strTitle);		//관심사 리스트 해당 값

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "interest_del" request. The keyword is identified by strTitleIDX under idx, not
	 * by its text.
	 */
	public static String getDeleteMyKeyword(String strIDX, String strTitleIDX)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "interest_del");
			jObject.put("uid" , strIDX);
			jObject.put("idx" , strTitleIDX);		//관심사 리스트 해당 값

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "receive_hey" request for one page of the list.
	 */
	public static String getRecvHeyList(String strIDX, String strPageIDX)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "receive_hey");
			jObject.put("uid" , strIDX);
			jObject.put("page" , strPageIDX);		//헤이 받은 리스트 페이지

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "send_hey" request. Its keys match getRecvHeyList, and only the act value
	 * differs.
	 */
	public static String getSendHeyList(String strIDX, String strPageIDX)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "send_hey");
			jObject.put("uid" , strIDX);
			jObject.put("page" , strPageIDX);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "hey_del" request from the rows selected in the adapter. It walks positions 0 to
	 * getCount()-1 and appends getHeyIdx() for each HeyUserItem whose isCheck() is true, in
	 * adapter order. With four rows where rows 1 and 3 are checked, idx holds those two rows'
	 * indexes. If nothing is checked, idx is an empty array and the request is still built. A null
	 * adapter throws NullPointerException, which this method does not catch.
	 */
	public static String getDelHeyList(String strIDX, StickyGridAdapter objAdapter)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "hey_del");
			jObject.put("uid" , strIDX);
			
			JSONArray json_array = new JSONArray();
			for (int i=0;i<objAdapter.getCount();i++)
			{
				HeyUserItem item = objAdapter.getItem(i);
				if (item.isCheck())
				{
					json_array.put(item.getHeyIdx());
				}
			}
			// idx is attached as a nested JSON array, not as its string form. It is attached after
			// the loop, so it holds every checked row.
			jObject.put("idx" , json_array);
			
			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "withdraw" request with the uid only.
	 */
	public static String getMemberOut(String strIDX)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "withdraw");
			jObject.put("uid" , strIDX);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "stop" request. strStopFlag is sent as given under flag. getMemberAccountStatus
	 * sends "stop_list" with the uid alone.
	 */
	public static String getMemberAccountStop(String strIDX, String strStopFlag)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "stop");
			jObject.put("uid" , strIDX);
			jObject.put("flag" , strStopFlag);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "push_setup" request. The same uid-plus-flag shape is used by getMemberPushChat
	 * ("chat_setup") and getConnenctStatus ("chat_server").
	 */
	public static String getMemberPushHey(String strIDX, String strPushFlag)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "push_setup");
			jObject.put("uid" , strIDX);
			jObject.put("flag" , strPushFlag);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "chat_setup" request. It has the same keys as getMemberPushHey, with a different
	 * act.
	 */
	public static String getMemberPushChat(String strIDX, String strPushFlag)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "chat_setup");
			jObject.put("uid" , strIDX);
			jObject.put("flag" , strPushFlag);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds a request with act "list" and the uid only.
	 */
	public static String getMemberAlarmHey(String strIDX)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "list");
			jObject.put("uid" , strIDX);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "stop_list" request with the uid only.
	 */
	public static String getMemberAccountStatus(String strIDX)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "stop_list");
			jObject.put("uid" , strIDX);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "block" request for one page of the list.
	 */
	public static String getBlockList(String strIDX, String strPageIDX)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "block");
			jObject.put("uid" , strIDX);
			jObject.put("page" , strPageIDX);		//페이지번호

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "block_del" request using the same selection walk as getDelHeyList. It reads
	 * getHeyIdx from every checked row in adapter order, and an empty selection gives an empty idx
	 * array.
	 */
	public static String getDelBlock(String strIDX, StickyGridAdapter objAdapter)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "block_del");
			jObject.put("uid" , strIDX);
			
			JSONArray json_array = new JSONArray();
			for (int i=0;i<objAdapter.getCount();i++)
			{
				HeyUserItem item = objAdapter.getItem(i);
				if (item.isCheck())
				{
					json_array.put(item.getHeyIdx());
				}
			}
			jObject.put("idx" , json_array);
			
			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
		
	/**
	 * Builds the "sad_info" request with uid and search_uid.
	 */
	public static String getMemberUnMeet(String strIDX, String strSearchIDX)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "sad_info");
			jObject.put("uid" , strIDX);
			jObject.put("search_uid" , strSearchIDX);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "sad_charge" request. It has the same keys as getMemberUnMeet, and only the act
	 * value differs.
	 */
	public static String useGlassItem(String strIDX, String strSearchIDX)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "sad_charge");
			jObject.put("uid" , strIDX);
			jObject.put("search_uid" , strSearchIDX);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "decla" request. The text in strDecla is sent under memo.
	 */
	public static String getBoardDeclare(String strIDX, String strSearchIDX, String strDecla)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "decla");
			jObject.put("uid" , strIDX);
			jObject.put("search_uid" , strSearchIDX);
			jObject.put("memo" , strDecla);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "item" request with the uid only.
	 */
	public static String getMyItem(String strIDX)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "item");
			jObject.put("uid" , strIDX);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}	
	
	/**
	 * Builds the "alarm" request with the uid only.
	 */
	public static String getAlarm(String strIDX)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "alarm");
			jObject.put("uid" , strIDX);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "speak_send" request. The message text is sent unchanged under msg, and
	 * JSONObject escapes quotes and control characters in the output.
	 */
	public static String getSpeak(String strIDX, String strSearchIDX, String strMessage)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "speak_send");
			jObject.put("uid" , strIDX);
			jObject.put("search_uid" , strSearchIDX);		//상대방 idx
			jObject.put("msg" , strMessage);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "chat_list" request with the uid only.
	 */
	public static String getChatList(String strIDX)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "chat_list");
			jObject.put("uid" , strIDX);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "speak_result" request, which carries three separate indexes as given: alarm_idx,
	 * list_idx and chat_idx.
	 */
	public static String getAlarmSpeakOk(String strIDX, String strSearchIDX, String strAlarmIDX, String strListIDX, String strChatIDX)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "speak_result");
			jObject.put("uid" , strIDX);
			jObject.put("search_uid" , strSearchIDX);		//상대방 idx
			jObject.put("alarm_idx" , strAlarmIDX);
			jObject.put("list_idx" , strListIDX);
			jObject.put("chat_idx" , strChatIDX);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "send_result" request. It is shaped like speak_result but has no list_idx or
	 * chat_idx.
	 */
	public static String getAlarmBackOk(String strIDX, String strSearchIDX, String strAlarmIDX)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "send_result");
			jObject.put("uid" , strIDX);
			jObject.put("search_uid" , strSearchIDX);		//상대방 idx
			jObject.put("alarm_idx" , strAlarmIDX);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "read" request. It walks the adapter in order and collects getMsgIdx() of every
	 * message whose align type equals TextComment.Comment_Left; all others are skipped. For rows
	 * Left, Right, Left, chat_list_idx holds the indexes of the first and third. With no
	 * left-aligned messages the array is empty but is still sent.
	 */
	public static String getReadChatList(String strIDX, String strChatIDX, TextChatArrayAdapter objAdapter)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "read");
			jObject.put("uid" , strIDX);
			jObject.put("chat_idx" , strChatIDX);		//채팅방 idx
			
			JSONArray json_array = new JSONArray();
			for (int i=0;i<objAdapter.getCount();i++)
			{
				TextComment item = objAdapter.getItem(i);
				// Only the align type decides inclusion here. Unlike getUnReadMyChatList, the
				// unread state is not checked.
				if (item.getAlignType() == TextComment.Comment_Left)
					json_array.put(item.getMsgIdx());
			}
			jObject.put("chat_list_idx" , json_array);
			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	/**
	 * Builds the "man2man_wirte" request. The question text in strQ is sent under memo.
	 */
	public static String getQnaWrite(String strIDX, String strQ)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "man2man_wirte");
			jObject.put("uid" , strIDX);
			jObject.put("memo" , strQ);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	/**
	 * Builds the "man2man" request with the uid only.
	 */
	public static String getQnaList(String strIDX)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "man2man");
			jObject.put("uid" , strIDX);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	/**
	 * Builds the "man2man_del" request, which names a single entry to delete.
	 */
	public static String getQnaDelete(String strIDX, String strQnaIDX)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "man2man_del");
			jObject.put("uid" , strIDX);
			// strQnaIDX is sent under "idx".
			jObject.put("idx" , strQnaIDX);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	/**
	 * Builds the "faq" request with the uid only.
	 */
	public static String getFaqList(String strIDX)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "faq");
			jObject.put("uid" , strIDX);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	/**
	 * Builds the "event" request with the uid only. getEventView adds an idx to target one entry.
	 */
	public static String getEventList(String strIDX)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "event");
			jObject.put("uid" , strIDX);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	/**
	 * Builds the "block_add" request. The chat partner goes under search_uid and the room under
	 * chat_idx, so both are sent together.
	 */
	public static String getChatBlock(String strIDX, String strChatUserIDX, String strChatIDX)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "block_add");
			jObject.put("uid" , strIDX);
			jObject.put("search_uid" , strChatUserIDX);
			jObject.put("chat_idx" , strChatIDX);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "reread" request. It collects getMsgIdx() of messages whose align type equals
	 * Comment_Right and whose getUnread() is 2 or 3. Because of the short-circuit &&, a non-right
	 * item is rejected before its unread value is read. A right-aligned message with unread 3 is
	 * included, one with unread 1 is not, and a left-aligned one with unread 2 is not. The result
	 * goes under the same chat_list_idx key as getReadChatList.
	 */
	public static String getUnReadMyChatList(String strIDX, String strChatIDX, TextChatArrayAdapter objAdapter)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "reread");
			jObject.put("uid" , strIDX);
			jObject.put("chat_idx" , strChatIDX);		//채팅방 idx
			
			JSONArray json_array = new JSONArray();
			for (int i=0;i<objAdapter.getCount();i++)
			{
				TextComment item = objAdapter.getItem(i);
				if (item.getAlignType() == TextComment.Comment_Right && (item.getUnread() == 2 || item.getUnread() == 3))
					json_array.put(item.getMsgIdx());
			}
			jObject.put("chat_list_idx" , json_array);
			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "info_search" request from strUserList, a JSON array text of objects. Only
	 * search_uid and interest are copied into fresh objects, so any extra keys are dropped:
	 * [{"search_uid":"7","interest":"x","age":3}] becomes [{"search_uid":"7","interest":"x"}].
	 * detail and search are fixed to "no" and "yes".
	 */
	public static String getMemberInfoList(String strIDX, String strUserList)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "info_search");
			jObject.put("uid" , strIDX);
			jObject.put("detail" , "no");
			jObject.put("search" , "yes");
			
			// The nested try keeps a bad user list from discarding the outer keys. If parsing
			// fails or an element lacks a key, act, uid, detail and search are still sent but
			// userlist is left out entirely. Elements read before the failure are lost too,
			// because the array is attached only after the loop.
			try
			{
				JSONArray jarray = new JSONArray(strUserList);
				JSONArray json_array = new JSONArray();
				for (int i=0;i<jarray.length();i++)
				{
					// The cast throws ClassCastException for an element that is not an object. The
					// inner catch takes any Exception, so this case also ends in a request without
					// userlist.
					JSONObject obj = (JSONObject)jarray.get(i);
					String idx = obj.getString("search_uid");
					String interest = obj.getString("interest");
					
					JSONObject obj_new = new JSONObject();
					obj_new.put("search_uid", idx);
					obj_new.put("interest", interest);
					json_array.put(obj_new);
				}
				jObject.put("userlist" , json_array);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "event_view" request. The entry index is sent under idx.
	 */
	public static String getEventView(String strID, String strIdx)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "event_view");
			jObject.put("uid" , strID);
			jObject.put("idx" , strIdx);
			
			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "req" request with the uid only.
	 */
	public static String getEstimate(String strID)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "req");
			jObject.put("uid" , strID);
			
			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "ok" request with the uid only. It has the same shape as getEstimate, and only
	 * the act value differs.
	 */
	public static String getEstimateOk(String strID)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "ok");
			jObject.put("uid" , strID);
			
			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "pay" request. The purchase fields are passed through as strings under camelCase
	 * keys, with strDevelopJson under developerPayload and strGMail under mail. None of the values
	 * is checked or parsed here.
	 */
	public static String getPay(String strID, String strOrderId, String strProductId, String strPurchaseTime, String strPurchaseState, String strDevelopJson, String strPurchaseToken, String strAutoRenewing, String strGMail)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "pay");
			jObject.put("uid" , strID);
			jObject.put("orderId" , strOrderId);
			jObject.put("productId" , strProductId);
			jObject.put("purchaseTime" , strPurchaseTime);
			jObject.put("purchaseState" , strPurchaseState);
			jObject.put("developerPayload" , strDevelopJson);
			jObject.put("purchaseToken" , strPurchaseToken);
			jObject.put("autoRenewing" , strAutoRenewing);
			jObject.put("mail" , strGMail);
			
			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "main" request. It takes no input, so every call returns the same text. It is one
	 * of two builders without a uid; checkVersion is the other.
	 */
	public static String getMainEvent()
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "main");
			
			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "hey_app_info" request with no uid. The package name is sent under name.
	 */
	public static String checkVersion(String strPackageName)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "hey_app_info");
			jObject.put("name" , strPackageName);
			
			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds a request whose act comes from the caller, so it can produce any uid-plus-local_time
	 * request. nDate is stringified, and a null strRequest leaves the act key out.
	 */
	public static String getUserParams(String strIDX, String strRequest, long nDate)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , strRequest);
			jObject.put("uid" , strIDX);
			jObject.put("local_time" , String.valueOf(nDate));

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the second "delete" request. It is told apart from deleteMemberPhoto's only by its
	 * keys.
	 */
	public static String getUnInstall(String strIDX, String strDeviceId)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "delete");
			jObject.put("uid" , strIDX);
			// strDeviceId is sent under the "model" key.
			jObject.put("model" , strDeviceId);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "chat_server" request. strStatus is sent as given under flag.
	 */
	public static String getConnenctStatus(String strIDX, String strStatus)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "chat_server");
			jObject.put("uid" , strIDX);
			jObject.put("flag" , strStatus);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "member_token" request. strRegiId is sent under token.
	 */
	public static String getRegisterGCM(String strIDX, String strRegiId, String strDeviceId)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "member_token");
			jObject.put("uid" , strIDX);
			jObject.put("token" , strRegiId);
			// strDeviceId is sent under the "model" key.
			jObject.put("model" , strDeviceId);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "member_ver" request. strInfo goes under info and strVer under ver, both
	 * unchanged.
	 */
	public static String getAppInfo(String strIDX, String strInfo, String strVer)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act","member_ver");
			jObject.put("uid",strIDX);
			jObject.put("info",strInfo);
			jObject.put("ver",strVer);
			
			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "alarm_read" request. The alarm index is sent under idx here, whereas
	 * speak_result and send_result call it alarm_idx.
	 */
	public static String getAlarmRead(String strIDX, String strAlarmIdx, String strListIdx)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act","alarm_read");
			jObject.put("uid",strIDX);
			jObject.put("idx", strAlarmIdx);
			jObject.put("list_idx", strListIdx);
			
			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "alarm_setup" request. The start and end strings go under alarm_deny_stime and
	 * alarm_deny_etime exactly as given, so any format is chosen by the caller.
	 */
	public static String getMemberPushDeny (String strIDX, String strDenyFlag, String strStartTime, String strEndTime)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "alarm_setup");
			jObject.put("uid" , strIDX);
			jObject.put("flag" , strDenyFlag);
			jObject.put("alarm_deny_stime" , strStartTime);
			jObject.put("alarm_deny_etime" , strEndTime);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "alarm_delete" request. It names the entry by list_idx only, with no alarm idx.
	 */
	public static String getAlarmDelete(String strIDX, String strListIdx)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "alarm_delete");
			jObject.put("uid" , strIDX);
			jObject.put("list_idx" , strListIdx);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "toktok_change" request. Unlike getUserParams, its act is fixed.
	 */
	public static String getMemberChangeTok(String strIDX, String strRequest, long lTime)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "toktok_change");
			jObject.put("uid" , strIDX);
			// strRequest is sent under "toktok_cnt", and lTime is sent under "local_time" as a
			// decimal string.
			jObject.put("toktok_cnt" , strRequest);
			jObject.put("local_time" , String.valueOf(lTime));

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "chat_all" request for one room, identified by chat_idx.
	 */
	public static String getChatContentsForRoom(String strIDX, String strChatIDX)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "chat_all");
			jObject.put("uid" , strIDX);
			jObject.put("chat_idx" , strChatIDX);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	/**
	 * Builds the "toktok_recharge" request. mSeconds is stringified into local_time unchanged, so
	 * 5000L is sent as "5000", with no unit conversion.
	 */
	public static String getTokTimer(String strIDX, long mSeconds)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "toktok_recharge");
			jObject.put("uid" , strIDX);
			jObject.put("local_time" , String.valueOf(mSeconds));

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "balloon" request with the uid only.
	 */
	public static String getBallon(String strIDX)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "balloon");
			jObject.put("uid" , strIDX);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "change" request. strHeart is sent under the key hart.
	 */
	public static String getChangeBallonToHeart(String strIDX, String strHeart)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "change");
			jObject.put("uid" , strIDX);
			jObject.put("hart" , strHeart);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "chat_open_check" request. This and the next three methods send the same uid and
	 * chat_idx keys and differ only in act.
	 */
	public static String getChatPaid(String strIDX, String strRoom)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "chat_open_check");
			jObject.put("uid" , strIDX);
			jObject.put("chat_idx" , strRoom);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "hart_check" request, with the room under chat_idx.
	 */
	public static String getChatCheckHart(String strIDX, String strRoom)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "hart_check");
			jObject.put("uid" , strIDX);
			jObject.put("chat_idx" , strRoom);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "chat_open_pay" request, with the room under chat_idx.
	 */
	public static String getChatPaidOpen(String strIDX, String strRoom)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "chat_open_pay");
			jObject.put("uid" , strIDX);
			jObject.put("chat_idx" , strRoom);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
	
	/**
	 * Builds the "chat_open_press" request, with the room under chat_idx.
	 */
	public static String getChatRequestOpen(String strIDX, String strRoom)
	{
		String strobjGroup = "";
		JSONObject jObject;
		try
		{
			jObject = new JSONObject();
			jObject.put("act" , "chat_open_press");
			jObject.put("uid" , strIDX);
			jObject.put("chat_idx" , strRoom);

			strobjGroup = jObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return strobjGroup;
	}
}
