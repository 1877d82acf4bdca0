/*
 * Holds one user's login, profile, popularity and counter values as plain fields with getters and
 * setters. All fields are strings except the login type, the tag and the first-impression list.
 * Defaults are "" for text, "0" for the heart and tok counts, TYPE_HEY for the hey type and
 * LOGIN_NONE for login. Only setUserGender changes its input; every other setter stores the value
 * as given, without checks. HeyUserItem extends this class with list-row fields.
 */
package co.kr.welbevik.hey;

import java.util.ArrayList;

public class HeyUser 
{
	/**
	 * Values meant for setLoginType; the setter accepts any int, so other values are stored
	 * unchanged.
	 */
	public static final int LOGIN_NONE = 0;
	public static final int LOGIN_MOBILE = 1;
	public static final int LOGIN_FACEBOOK = 2;
	public static final int LOGIN_KAKAO = 3;

	/**
	 * Values stored by setUserGender in place of "male" and "female".
	 */
	public static final String GENDER_MAN = "M";
	public static final String GENDER_WOMAN = "F";

	/**
	 * Values meant for setHeyType; a new object starts as TYPE_HEY.
	 */
	public static final String TYPE_BACK = "BACK";
	public static final String TYPE_DASH = "DASH";
	public static final String TYPE_DASH_DONE = "DASH_DONE";
	public static final String TYPE_HEY = "HEY";

	/* 로그인 정보	*/
	private int userLoginType = LOGIN_NONE;

	private String userIdx = "";
	private String userID = "";
	private String userName = "";
	private String userNickName = "";
	private String userBirthDay = "";
	private String userAge = "";
	private String userEmail = "";
	private String userGender = "";
	private String userPhoneNumber = "";
	private String userLocale = "";
	private String userTimezone = "";
	private String userAddress = "";

	/* 프로필 정보 */
	private String userProfileWebUrl = "";
	private String userProfileLocal = "";
	private String userPhotoCnt = "";
	private String userJob = "";
	private String userIdeal = "";
	private String userTall = "";
	private String userBlood = "";
	private String userFirstType = "";
	private String userPopularType = "";
	private String searchPopularType = "";
	private String userHeyType = TYPE_HEY;
	private String userInterest = "";

	/* 하트, 톡 */
	private String userHeart = "0";
	/**
	 * Counts are kept as text, so callers compare or parse strings, and a zero count is "0" rather
	 * than empty.
	 */
	private String userTok = "0";

	/**
	 * Any object a caller attaches; nothing in this class reads it.
	 */
	private Object tag = null;
	
	/**
	 * First-impression entries in insertion order; duplicates are allowed, and the list is never
	 * replaced, only cleared.
	 */
	private ArrayList<HeyUserFirstImp> userFirstImpList = new ArrayList<HeyUserFirstImp>();

	/* 사용자 고유 번호 */
	public void setUserIdx(String userIdx)
	{
		this.userIdx = userIdx;
	}

	public String getUserIdx()
	{
		return this.userIdx;
	}

	/* 사용자 정보 */
	public void setLoginType(int type)
	{
		userLoginType = type;
	}

	public int getLoginType()
	{
		return userLoginType;
	}

	public void setUserID(String id)
	{
		this.userID = id;
	}

	public String getUserID()
	{
		return this.userID;
	}
	
	/* 사용자 이름 */
	public void setUserName(String name)
	{
		userName = name;
	}
	
	public String getUserName()
	{
		return userName;
	}
	
	/* 사용자 닉네임 */
	public void setUserNickName(String nick)
	{
		userNickName = nick;
	}

	public String getUserNickName()
	{
		return userNickName;
	}

	/* 생일 */
	public void setUserBirthday(String birthday)
	{
		userBirthDay = birthday;
	}

	public String getUserBirthday()
	{
		return userBirthDay;
	}

	/* 나이 */
	public void setUserAge(String age)
	{
		userAge = age;
	}
	
	public String getUserAge()
	{
		return userAge;
	}

	public void setUserEmail(String email)
	{
		userEmail = email;
	}

	public String getUserEmail()
	{
		return userEmail;
	}

	/* 성별 */
	public void setUserGender(String gender)
	{
		// gender must not be null, since equals is called on it. "male" becomes "M" and "female"
		// becomes "F"; anything else, such as "M", "" or "Male" (the check is case-sensitive), is
		// stored as is.
		if( gender.equals("male") )
		{
			userGender = GENDER_MAN;
		}
		else if( gender.equals("female") )
		{
			userGender = GENDER_WOMAN;
		}
		else
		{
			userGender = gender;
		}
	}
	
	public String getUserGender()
	{
		return userGender;
	}
	
	/* 전화번호 */
	public void setUserPhoneNumber(String phone)
	{
		userPhoneNumber = phone;
	}
	
	public String getUserPhoneNumber()
	{
		return userPhoneNumber;
	}

	/* 프로필 주소 */
	public void setUserProfileUrl(String url)
	{
		userProfileWebUrl = url;
	}

	public String getUserProfileUrl()
	{
		return userProfileWebUrl;
	}

	/* 로컬 이미지 주소 */
	public void setUserProfileLocal(String local)
	{
		userProfileLocal = local;
	}
	
	public String getUserProfileLocal()
	{
		return userProfileLocal;
	}
	
	/* 추가적인 정보 */
	public void setUserLocale(String locale)
	{
		userLocale = locale;
	}
	
	public String getUserLocale()
	{
		return userLocale;
	}

	public void setUserTimezone(String timezone)
	{
		userTimezone = timezone;
	}

	public String getUserTimezone()
	{
		return userTimezone;
	}

	/* 주소 */
	public void setUserAddress(String address)
	{
		userAddress = address;
	}
	
	public String getUserAddress()
	{
		return userAddress;
	}

	/* 프로필 이미지 카운트 */
	public void setUserPhotoCnt(String count)
	{
		userPhotoCnt = count;
	}

	public String getUserPhotoCnt()
	{
		return userPhotoCnt;
	}

	/* 직업 */
	public void setUserJob(String job)
	{
		userJob = job;
	}
	
	public String getUserJob()
	{
		return userJob;
	}

	/* 이상 */
	public void setUserIdeal(String ideal)
	{
		userIdeal = ideal;
	}

	public String getUserIdeal()
	{
		return userIdeal;
	}

	/* 키 */
	public void setUserTall(String tall)
	{
		userTall = tall;
	}
	
	public String getUserTall()
	{
		return userTall;
	}

	/* 혈액형 */
	public void setUserBlood(String blood)
	{
		userBlood = blood;
	}
	
	public String getUserBlood()
	{
		return userBlood;
	}
	
	/* 첫인상 */
	public void setFirstType(String firstType)
	{
		userFirstType = firstType;
	}

	public String getFirstType()
	{
		return userFirstType;
	}

	public void clearUserFirstImp()
	{
		userFirstImpList.clear();
	}
	
	public void addUserFirstImp(HeyUserFirstImp firstImp)
	{
		userFirstImpList.add(firstImp);
	}
	
	public HeyUserFirstImp getUserFirstImp(int position)
	{
		// position must be between 0 and size minus one, or ArrayList throws
		// IndexOutOfBoundsException.
		return userFirstImpList.get(position);
	}
	
	public void removeUserFirstImp(HeyUserFirstImp firstImp)
	{
		// Removes the first entry equal to firstImp. HeyUserFirstImp does not override equals, so
		// only that same instance is removed, and an absent one leaves the list unchanged.
		userFirstImpList.remove(firstImp);
	}
	
	public int getUserFirstImpSize()
	{
		return userFirstImpList.size();
	}
	
	/* 인기유형 */
	public void setPopularType(String popularType)
	{
		userPopularType = popularType;
	}
	
	public String getPopularType()
	{
		return userPopularType;
	}

	/* 검색인기유형 */
	public void setSearchUserPopularType(String searchPopularType)
	{
		this.searchPopularType = searchPopularType;
	}

	public String getSearchUserPopularType()
	{
		return searchPopularType;
	}
	
	/* HEY Type */
	public void setHeyType(String type)
	{
		this.userHeyType = type;
	}
	
	public String getHeyType()
	{
		return this.userHeyType;
	}

	/* tag */
	public void setTag(Object t)
	{
		tag = t;
	}
	
	public Object getTag()
	{
		return tag;
	}
	
	/* 관심사 */
	public void setInterest(String list)
	{
		userInterest = list;
	}
	
	public String getInterest()
	{
		return userInterest;
	}
	
	/* 하트 */
	public void setHeart(String count)
	{
		userHeart = count;
	}

	public String getHeart()
	{
		return userHeart;
	}
	
	/* 톡 */
	public void setUserTok(String count)
	{
		userTok = count;
	}
	
	public String getUserTok()
	{
		return userTok;
	}
}
