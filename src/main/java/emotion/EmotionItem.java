/*
 * Plain holder for one emotion: its text key, its url (a decimal resource id or a network address)
 * and a show flag. The KEY_ constants give string names for these three fields.
 */
package emotion;

public class EmotionItem {

	public static String KEY_TXT = "txt";
	public static String KEY_URL = "url";
    public static String KEY_IS_SHOW = "is_show";

    private String txt;
	private String url;
    private boolean isShow;

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
