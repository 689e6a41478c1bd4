/*
 * Holds the profile fields shared by user types, mostly through plain getters and setters. The one
 * derived pair is preference and preferenceList. setPreference parses a JSON array string into the
 * list, while setPreferenceList replaces the list without touching the string. getGender
 * substitutes GENDER_0 for an empty value, and toString prints a subset of the fields.
 */
package com.dorrono.libs.magicbaselib.utils.user;

import android.text.TextUtils;

import com.dorrono.android.lib.http.ApiRequest;
import com.dorrono.android.lib.http.JsonArrayWrapper;

import java.util.ArrayList;

public abstract class UserInfo2 {
    protected String chatId;
    protected String uid;
    protected String authKey;
    protected String name;
    protected String nickname;
    //头像
    protected String avatar;
    protected String gender;

    /**
     * getGender returns GENDER_0 when no gender is set, so callers never receive null or an empty
     * string from it.
     */
    public static final String GENDER_0 = "0"; //未知
    public static final String GENDER_1 = "1";
    public static final String GENDER_2 = "2";

    protected String location;
    protected String description;
    protected String dateOfBirth;
    protected String preference;
    protected boolean visible;
    protected boolean isLive;
    protected boolean isAdmin;
    protected String country;
    /**
     * Kept in step with preference by setPreference. It starts empty and is null only if
     * setPreferenceList is given null.
     */
    protected ArrayList<String> preferenceList = new ArrayList<String>();

    @Deprecated
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        // Null and "" both map to GENDER_0, while the raw field stays as set, and toString shows
        // it unmapped.
        return TextUtils.isEmpty(gender) ? GENDER_0 : gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPreference() {
        return preference;
    }

    public void setPreference(String preference) {
        this.preference = preference;
        // A null or empty preference empties preferenceList, so the string and the list agree.
        if (TextUtils.isEmpty(preference)) {
            // A new list is assigned instead of clearing the old one, so a list obtained earlier
            // from getPreferenceList keeps its old entries.
            preferenceList = new ArrayList<String>();
        } else {
            try {
                // For example, "[\"music\",\"film\"]" gives preferenceList ["music", "film"], and
                // each element is stored via toString, so a number 3 becomes "3". If parsing
                // throws ApiException, preference already holds the new string, but the list keeps
                // its previous entries.
                JsonArrayWrapper jsonArrayWrapper = JsonArrayWrapper.parse(preference);
                // Cleared in place after a successful parse, so a list obtained earlier from
                // getPreferenceList sees the new entries.
                preferenceList.clear();
                for (int i = 0; i < jsonArrayWrapper.length(); i++) {
                    preferenceList.add(jsonArrayWrapper.getValue(i).toString());
                }
            } catch (ApiRequest.ApiException e) {
                e.printStackTrace();
            }
        }
    }

    public void setLive(boolean isLive) {
        this.isLive = isLive;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public ArrayList<String> getPreferenceList() {
        // Returns the field itself, so changes the caller makes to the list change this profile.
        return preferenceList;
    }

    public void setPreferenceList(ArrayList<String> preferenceList) {
        // Does not update preference, so the string and the list can disagree after this call.
        this.preferenceList = preferenceList;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("uid: ").append(this.uid);
        sb.append(" chatId: ").append(this.chatId);
        sb.append(" authKey: ").append(this.authKey);
        sb.append(" name" + "：").append(this.name);
        sb.append(" avatar: ").append(this.avatar);
        sb.append(" gender: ").append(this.gender);
        sb.append(" dateOfBirth: ").append(this.dateOfBirth);
        sb.append(" description: ").append(this.description);
        sb.append(" preference: ").append(this.preference);
        sb.append(" is_live: ").append(this.isLive);
        sb.append(" is_admin: ").append(this.isAdmin);

        return sb.toString();
    }
}
