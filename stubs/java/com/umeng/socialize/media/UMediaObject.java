// Stand-in for the Umeng social (share and sign-in) SDK (not served by any registry): plain, a share reports success to its listener; a sign-in completes only for an account given with UMServiceFactory.setSignInAccount, else reports cancel.
package com.umeng.socialize.media;

/** What a share carries besides its text (UMSocialService.setShareMedia). */
public interface UMediaObject {
}
