/*
 * Holds one user's profile as strings, with defaults for gender, region ids and birthday, and
 * works out the age from the yyyyMMdd birthday when asked. calculateAge reads birthDay and writes
 * age through setAge, so age changes only when calculateAge or setAge is called. getUseInfo
 * fetches user info for an id through MagicHttpCenter on a new thread and posts the raw result
 * string to the caller's Handler. getUserFromDB reads a stored user synchronously through the
 * database manager. The key string constants are not read anywhere in this class.
 */
package com.zalneno.magicbox.info;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zalneno.magicbox.http.MagicHttpCenter;
import com.zalneno.magicbox.magicdbmanager.DorronoUserDbManager;

import java.util.Calendar;

/**
 *  用户信息
 */
public class DorronoUser {
	/**
	 * Status codes and field key strings for callers; no method in this class reads any of them.
	 */
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_FAIL = -1;

	public static final String AUTH_KEY = "auth_key";
	public static final String UID = "uid";
	public static final String USERNAME = "username";
	public static final String AVATAR = "avatar";
	public static final String IDENTITY = "identity";
	public static final String USER_PROFILE = "profile";

	public static final String HUANXIN_NAME = "huanxin_uid";
	public static final String DESCRIPTION = "description";
	public static final String GENDER = "gender";

	public static final String PROVINCEID = "provinceid";
	public static final String CITYID = "cityid";
	public static final String AREAID = "areaid";
	public static final String BIRTHDAY = "birthday";

	/**
	 * 是否为自己
	 */
	private boolean self = true;
	// 性别 0 未知 ,1 男 ，2 女
	public static final String GENDER_UNKONWN = "0";
    public static final String GENDER_MALE = "1";
    public static final String GENDER_FEMALE = "2";
	
	private String auth_key;
	private String uid;
	private String username;
	private String avatar;
	private String chatName;
	private String identity;
	private String profile;
	
	/**
	 * 性别 0 未知 ,1 男 ，2 女
	 */
	private String gender = GENDER_UNKONWN;
	/**
	 * Region ids start with these defaults, so a user whose region was never set still reports
	 * them rather than null.
	 */
	private String provinceId = "110000";
	private String cityId = "110100";
	private String areaId = "110101";
	/**
	 * 格式为yyyyMMdd,生日 例如 19871025
	 */
	private String birthDay = "0";
	/**
	 * Stays null until calculateAge or setAge runs. Setting a new birthday through setDateOfBirth
	 * does not refresh it, so call calculateAge afterwards.
	 */
	private String age;
	private String postAvater;
	private String provinceName;
	private String cityName;

    public String getAuth_key() {
        return auth_key;
    }

    public void setAuth_key(String auth_key) {
        this.auth_key = auth_key;
    }


    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
    
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }


    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    
    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    } 


    public String getGenderId() {
        return gender;
    }

    public void setGenderId(String gender) {
        this.gender = gender;
    }


    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }



    public String getBirthDay() {
        return birthDay;
    }

    /**
     * The name differs from the getter but it sets the same birthDay field. calculateAge only uses
     * the value when it is exactly eight characters, in yyyyMMdd order.
     */
    public void setDateOfBirth(String birthDay) {
        this.birthDay = birthDay;
    }
    
    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getPostAvater() {
        return postAvater;
    }

    public void setPostAvater(String postAvater) {
        this.postAvater = postAvater;
    }


    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }


	/**
	 * 计算年龄
	 */
	public void calculateAge() {
		// Age is the current year minus the first four characters, less one when this year's
		// birthday (month and day) has not yet arrived.
		if (TextUtils.isEmpty(getBirthDay())) {
			// A null or empty birthday leaves any earlier age in place.
			return;
		}
		// The default "0" has length 1, so a user whose birthday was never set stops here and age
		// stays null.
		if (getBirthDay().length() != 8) {
			return;
		}
		Calendar cal = Calendar.getInstance();
		int year_now = cal.get(Calendar.YEAR);
		// Eight characters that are not all digits make parseInt throw NumberFormatException,
		// which this method does not catch.
		int year_birth = Integer.parseInt(getBirthDay().subSequence(0, 4).toString());
		int age = year_now - year_birth;
		// MONTH is zero-based, hence the +1. Month*100+day gives a comparable MMDD number: if the
		// stored month-day is 1025 and today gives 315, then 315 < 1025, so a 30-year difference
		// becomes 29. On the birthday itself the two numbers are equal and no year is taken off.
		if ((cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(getBirthDay().substring(4, 8))) {
			age--;
		}
		this.setAge(age+"");
	}

	/**
	 * 获取用户信息
	 * 
	 * @param userInfoHandler
	 * @param userId
	 */
	public static void getUseInfo(final Handler userInfoHandler,  final String userId) {
		// A null or empty id sends no message at all, so a caller waiting on the Handler gets
		// nothing back.
		if(!TextUtils.isEmpty(userId)){
			// Each call starts its own thread, so the blocking fetch stays off the calling thread.
			// The Handler then delivers the message on its own looper thread.
			new Thread(new Runnable() {
				public void run() {
					String result = MagicHttpCenter.getUserInfo(userId);
					Message resultMessage = Message.obtain();
					// The message code is always 1, whatever the fetch returned; the handler has
					// to judge success from the result string in obj.
					resultMessage.what = 1;
					resultMessage.obj = result;
					userInfoHandler.sendMessage(resultMessage);
				}
			}).start();	
		}
		
	}

	public static DorronoUser getUserFromDB(Context context, String uid) {
		// The lookup by uid runs on the calling thread, through the manager that getInstace
		// returns for this context.
		return DorronoUserDbManager.getInstace(context).findByID(uid);
	}

    @Override
    public String toString() {
        // Leaves out self, areaId, postAvater, provinceName and cityName.
        return "DorronoUser [auth_key=" + auth_key + ", uid=" + uid + ", username=" + username + ", avatar=" + avatar
                + ", identity=" + identity + ", chatName=" + chatName + ", profile=" + profile + ", gender=" + gender
                + ", provinceId=" + provinceId + ", cityId=" + cityId + ", birthDay=" + birthDay + ", age=" + age + "]";
    }

}
