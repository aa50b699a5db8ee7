/*
 * Logs in with an email and password through the server and returns the resulting profile in a
 * Response. For a usable profile it also records the user id, names, mobile number, the submitted
 * email and the submitted password in AuthenticationStore. Failures map to status 4, 8 or 16 with
 * the exception as extra.
 */
package com.selnenia.cedarkiosk.threading.loaders;

import android.content.Context;

import com.selnenia.cedarkiosk.data.entities.LoginProfile;
import com.selnenia.cedarkiosk.data.exceptions.MessageException;
import com.selnenia.cedarkiosk.data.local.AuthenticationStore;
import com.selnenia.cedarkiosk.data.server.ServerProxy;
import com.selnenia.cedarkiosk.threading.BaseLoader;
import com.selnenia.cedarkiosk.threading.Response;
import com.mon.reloaded.networking.exceptions.ConnectivityException;
import com.mon.reloaded.networking.exceptions.DataException;

public class LoginLoader extends BaseLoader<Response<LoginProfile>> {
    
    private String mEmail;
    
    private String mPassword;
    
    public LoginLoader(Context context, String email, String password) {
        super(context);
        mEmail = email;
        mPassword = password;
    }
    
    @Override
    public Response<LoginProfile> loadInBackground() {
        ServerProxy proxy = new ServerProxy(getContext());
        setResponse(new Response<LoginProfile>());
        try {
            LoginProfile profile = proxy.login(mEmail, mPassword);
            // Status 1 is set even when the profile is null or has a non-positive id, so callers
            // must check the data as well as the status.
            getResponse().setStatus(1);
            getResponse().setData(profile);
            // Only an id above zero counts as logged in: an id of 0 returns status 1 with the
            // profile but writes nothing locally.
            if (profile != null && profile.getId() > 0) {
                AuthenticationStore authenticationStore = AuthenticationStore.newInstance(getContext());
                authenticationStore.setUserId(profile.getId());
                authenticationStore.setPassword(mPassword);
                authenticationStore.setFirstName(profile.getFirstName());
                authenticationStore.setLastName(profile.getLastName());
                authenticationStore.setMobileNumber(profile.getMobileNumber());
                // The email stored is the one typed in, not one read from the profile.
                authenticationStore.setEmail(mEmail);
            }
        } catch (ConnectivityException e) {
            e.printStackTrace();
            getResponse().setStatus(4);
            getResponse().setExtra(e);
        } catch (DataException e) {
            e.printStackTrace();
            getResponse().setStatus(8);
            getResponse().setExtra(e);
            if (e.getCause() != null && e.getCause() instanceof MessageException) {
                getResponse().setStatus(16);
                getResponse().setExtra(e.getCause());
            }
        }
        return getResponse();
    }
}
