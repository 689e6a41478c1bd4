// Stand-in for the Umeng social (share and sign-in) SDK (not served by any registry): plain, a share reports success to its listener; a sign-in completes only for an account given with UMServiceFactory.setSignInAccount, else reports cancel.
package com.umeng.socialize;

import com.umeng.socialize.c.c_2;

public interface UMShareListener {
    void onResult(c_2 platform);

    void onError(c_2 platform, Throwable t);

    void onCancel(c_2 platform);
}
