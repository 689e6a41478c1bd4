/*
 * Holds one recommended item: post id, title, description, cover, type and scheme, all as strings.
 * The constants give key names for these fields and the type values "1" to "5". The two static
 * helpers test a type string against "5".
 */
package com.dorrono.magicbox.databean;

public class RecommendationInfo {

	public static final String POST_ID = "postid";
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	public static final String COVER = "cover";
	public static final String SCHEME = "scheme";
	public static final String TYPE = "type";
	public static final String TYPE_1 = "1";
	public static final String TYPE_2 = "2";
	public static final String TYPE_3 = "3";
	public static final String TYPE_4 = "4";
    public static final String TYPE_5 = "5";

    /**
     * The comparison starts from the constant, so a null type gives true instead of throwing.
     */
    public static boolean isNotType5(String type) {
        return !RecommendationInfo.TYPE_5.equals(type);
    }

    /**
     * Only an exact match counts: "5" gives true, and "05" or " 5" give false; null gives false.
     */
    public static boolean isType5(String type) {
        return RecommendationInfo.TYPE_5.equals(type);
    }

    private String postId;
	private String title;
	private String description;
	private String cover;
	private String type;
	private String scheme;

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	/**
	 * Prints every field, showing null for any that was never set.
	 */
	@Override
	public String toString() {
		return "RecommendationInfo{" +
				"postid='" + postId + '\'' +
				", title='" + title + '\'' +
				", description='" + description + '\'' +
				", cover='" + cover + '\'' +
				", type='" + type + '\'' +
				", scheme='" + scheme + '\'' +
				'}';
	}
}
