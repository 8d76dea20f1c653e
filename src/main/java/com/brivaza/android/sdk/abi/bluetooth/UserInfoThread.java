/*
 * Logs in on a worker thread with the email, Host, client_id and client_secret stored in the
 * preferences file apiName + "userinfo". The results are saved through AccountStore.save only when
 * the response code is "100" and an access token is present. The access token, refresh token and
 * expiry are saved, with the other fields passed as null and -1. Failures are only printed; no
 * status message is sent to the manager's handler.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import com.brivaza.android.sdk.auth.AccountApi;
import com.brivaza.android.sdk.auth.AccountResponse;
import com.brivaza.android.sdk.auth.AccountStore;
import com.brivaza.android.sdk.config.ApiConstants;

final class UserInfoThread extends Thread {
    final BloodPressureDevice manager;
    private final String apiName;

    UserInfoThread(BloodPressureDevice devoceManager, String cmd) {
        this.manager = devoceManager;
        this.apiName = cmd;
    }

    @Override
    public final void run() {
        // Mode 0 is Context.MODE_PRIVATE; each missing key reads as "".
        String user_email =
                this.manager.context.getSharedPreferences(this.apiName + "userinfo", 0)
                        .getString("email", "");
        String Host =
                this.manager.context.getSharedPreferences(this.apiName + "userinfo", 0)
                        .getString("Host", "");
        // An absent or empty Host falls back to ApiConstants.defaultHost, so the login always gets
        // a non-empty host.
        Host = "".equals(Host) ? ApiConstants.defaultHost : Host;

        String client_id =
                this.manager.context.getSharedPreferences(this.apiName + "userinfo", 0)
                        .getString("client_id", "");
        String client_secret =
                this.manager.context.getSharedPreferences(this.apiName + "userinfo", 0)
                        .getString("client_secret", "");
        AccountApi tokenclient = new AccountApi(this.manager.context);

        AccountResponse tokenresult = new AccountResponse();
        // If the request throws, the freshly built AccountResponse is checked instead. Nothing is
        // saved unless its status is "100".
        try {

            tokenresult =
                    tokenclient.login(client_id, client_secret,
                            user_email, Host);
        } catch (Exception e) {
            e.printStackTrace();

        }

        String status = tokenresult.getCode();
        // Comparing as "100".equals(status) means a null code from the default response skips
        // saving without throwing.
        if ("100".equals(status)) {
            String openid = tokenresult.getAccessToken();
            String refresh_token = tokenresult.getRefreshToken();
            String expires_in = tokenresult.getExpireTime();
            // The refresh token and expiry are saved even if null; only a null access token
            // prevents the save.
            if (openid != null) {

                AccountStore.save(this.manager.context, null, openid,
                        null, refresh_token, expires_in, null,
                        null, -1);
            }
        }


    }

}
