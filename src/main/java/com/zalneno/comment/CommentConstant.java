/*
 * Holds the comment service endpoint URLs as mutable static strings, each built by appending a
 * path to one of two base URLs.
 */
package com.zalneno.comment;

public class CommentConstant {

	public static String Base_API = "http://magicapi.example/magicapi";

	public static String API_MAGICBOX_GET_COMMENT = Base_API + "/comment/getList";
	private static String API_DORRONO_BASE = "http://apiv2.example/api";
	public static String API_DORRONO_GET_COMMENT = API_DORRONO_BASE + "/post/getComments";
	public static String API_DORRONO_DETAILS = API_DORRONO_BASE + "/post/view";
	public static String API_MAGIC_POST_COMMENT = Base_API + "/comment/add";
	public static String API_MAGIC_GET_APPROVE = Base_API + "/comment/approve";

	/**
	 * Rebuilds every endpoint from the current Base_API, so a caller that changes Base_API must
	 * call this afterwards; the second base is reset to its fixed value.
	 */
	public static void updateAdd() {
		API_MAGICBOX_GET_COMMENT = Base_API + "/comment/getList";
		API_DORRONO_BASE = "http://apiv2.example/api";
		API_DORRONO_GET_COMMENT = API_DORRONO_BASE + "/post/getComments";
		API_DORRONO_DETAILS = API_DORRONO_BASE + "/post/view";
		API_MAGIC_POST_COMMENT = Base_API + "/comment/add";
		API_MAGIC_GET_APPROVE = Base_API + "/comment/approve";

	}

}
