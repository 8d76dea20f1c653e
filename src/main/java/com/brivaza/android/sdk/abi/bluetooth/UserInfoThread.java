package com.brivaza.android.sdk.abi.bluetooth;

import com.brivaza.android.sdk.abi.auth.AuthRequester;
import com.brivaza.android.sdk.abi.auth.TokenClient;
import com.brivaza.android.sdk.abi.auth.TokenResult;
import com.brivaza.android.sdk.config.ApiConstants;

/**
 * Requests a token with the credentials and email saved in the "<apiName>userinfo" preferences.
 */
final class UserInfoThread extends Thread {
    final BloodPressureDevice manager;
    private final String apiName;

    UserInfoThread(BloodPressureDevice devoceManager, String cmd) {
        this.manager = devoceManager;
        this.apiName = cmd;
    }

    @Override
    public final void run() {
        String user_email =
                this.manager.context.getSharedPreferences(this.apiName + "userinfo", 0)
                        .getString("email", "");
        String Host =
                this.manager.context.getSharedPreferences(this.apiName + "userinfo", 0)
                        .getString("Host", "");
        // An empty or missing Host falls back to ApiConstants.defaultHost.
        Host = "".equals(Host) ? ApiConstants.defaultHost : Host;

        String client_id =
                this.manager.context.getSharedPreferences(this.apiName + "userinfo", 0)
                        .getString("client_id", "");
        String client_secret =
                this.manager.context.getSharedPreferences(this.apiName + "userinfo", 0)
                        .getString("client_secret", "");
        TokenClient tokenclient = new TokenClient(this.manager.context);

        TokenResult tokenresult = new TokenResult();
        // If the request throws, the freshly built TokenResult is checked instead. Nothing is
        // saved unless its status is "100".
        try {

            tokenresult =
                    tokenclient.requestToken(client_id, client_secret,
                            user_email);
        } catch (Exception e) {
            e.printStackTrace();

        }

        String status = tokenresult.getStatus();
        // User info is saved only for status "100" with a non-null openid. The other saved fields
        // are passed as null.
        if ("100".equals(status)) {
            String openid = tokenresult.getOpenId();
            String refresh_token = tokenresult.getRefreshToken();
            String expires_in = tokenresult.getExpiresIn();
            if (openid != null) {

                AuthRequester.saveUserInfo(this.manager.context, null, openid,
                        null, refresh_token, expires_in, null,
                        null);
            }
        }


    }

}
