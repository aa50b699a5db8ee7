/*
 * Sends profile changes to the server and, once the server call returns without throwing, copies
 * the same five values into the local AuthenticationStore. The response carries no data, only a
 * status: 1 on success, and 4, 8 or 16 on the caught failures.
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

public class EditProfileLoader extends BaseLoader<Response<Void>> {
    
    /**
     * Values captured at construction; the same strings go both to the server and to the local
     * store.
     */
    private String mFirstName;
    
    private String mLastName;
    
    private String mMobileNumber;
    
    private String mEmail;
    
    private String mPassword;
    
    public EditProfileLoader(Context context, String firstName, String lastName, String mobileNumber, String email, String password) {
        super(context);
        mFirstName = firstName;
        mLastName = lastName;
        mMobileNumber = mobileNumber;
        mEmail = email;
        mPassword = password;
    }
    
    @Override
    public Response<Void> loadInBackground() {
        ServerProxy proxy = new ServerProxy(getContext());
        setResponse(new Response<Void>());
        try {
            proxy.editProfile(mFirstName, mLastName, mMobileNumber, mEmail, mPassword);
            getResponse().setStatus(1);
            // The local store is written only after editProfile succeeds, so a connectivity or
            // data failure leaves the stored name, number, email and password as they were.
            AuthenticationStore authenticationStore = AuthenticationStore.newInstance(getContext());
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
            // When the data failure wraps a MessageException, that cause becomes the extra and the
            // status moves from 8 to 16.
            if (e.getCause() != null && e.getCause() instanceof MessageException) {
                getResponse().setStatus(16);
                getResponse().setExtra(e.getCause());
            }
        }
        return getResponse();
    }
}
