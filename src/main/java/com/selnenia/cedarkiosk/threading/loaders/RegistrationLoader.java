/*
 * Registers a new account on the server and returns the new user id in a Response. After the
 * server call returns, it saves that id with the submitted names, mobile number, email and
 * password in AuthenticationStore, which are the same six fields LoginLoader stores. Failures map
 * to status 4, 8 or 16 with the exception as extra.
 */
package com.selnenia.cedarkiosk.threading.loaders;

import android.content.Context;

import com.selnenia.cedarkiosk.data.exceptions.MessageException;
import com.selnenia.cedarkiosk.data.local.AuthenticationStore;
import com.selnenia.cedarkiosk.data.server.ServerProxy;
import com.selnenia.cedarkiosk.threading.BaseLoader;
import com.selnenia.cedarkiosk.threading.Response;
import com.mon.reloaded.networking.exceptions.ConnectivityException;
import com.mon.reloaded.networking.exceptions.DataException;

public class RegistrationLoader extends BaseLoader<Response<Long>> {
    
    private String mFirstName;
    
    private String mLastName;
    
    private String mMobileNumber;
    
    private String mEmail;
    
    private String mPassword;
    
    public RegistrationLoader(Context context, String firstName, String lastName, String mobileNumber, String email, String password) {
        super(context);
        mFirstName = firstName;
        mLastName = lastName;
        mMobileNumber = mobileNumber;
        mEmail = email;
        mPassword = password;
    }
    
    @Override
    public Response<Long> loadInBackground() {
        ServerProxy proxy = new ServerProxy(getContext());
        setResponse(new Response<Long>());
        try {
            // The id is written to the store whatever its value, so any id the server returns
            // becomes the stored user id.
            Long userId = proxy.register(mFirstName, mLastName, mMobileNumber, mEmail, mPassword);
            getResponse().setStatus(1);
            getResponse().setData(userId);
            // The store is written only after register returns without throwing, so a failed
            // registration makes no change to the store from this loader.
            AuthenticationStore authenticationStore = AuthenticationStore.newInstance(getContext());
            authenticationStore.setUserId(userId);
            authenticationStore.setPassword(mPassword);
            authenticationStore.setFirstName(mFirstName);
            authenticationStore.setLastName(mLastName);
            authenticationStore.setMobileNumber(mMobileNumber);
            authenticationStore.setEmail(mEmail);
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
