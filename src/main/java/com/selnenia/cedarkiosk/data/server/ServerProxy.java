/*
 * Wraps each server endpoint in a method that reads the URL from a string resource, builds a new
 * client and request, and attaches form fields. It then calls the inherited load or loadExposed
 * and returns the parsed result directly, or throws. ServerResponse is the envelope type given to
 * the base class. handleResponse turns any Identity other than 1 into an exception, and
 * getDataString supplies the Data field as the payload to parse. User-specific calls read the user
 * id from AuthenticationStore at call time; some send it only when it is positive, others always
 * send it.
 */
package com.selnenia.cedarkiosk.data.server;

import android.content.Context;
import android.text.TextUtils;

import com.selnenia.cedarkiosk.R;
import com.selnenia.cedarkiosk.data.entities.Category;
import com.selnenia.cedarkiosk.data.entities.LoginProfile;
import com.selnenia.cedarkiosk.data.entities.Publication;
import com.selnenia.cedarkiosk.data.entities.PublicationIssue;
import com.selnenia.cedarkiosk.data.exceptions.MessageException;
import com.selnenia.cedarkiosk.data.local.AuthenticationStore;
import com.selnenia.cedarkiosk.data.server.objects.PublicationInfo;
import com.google.gson.reflect.TypeToken;
import com.mon.reloaded.networking.HttpDownload;
import com.mon.reloaded.networking.HttpDownload.HttpDownloadRequest;
import com.mon.reloaded.networking.HttpServerProxy;
import com.mon.reloaded.networking.exceptions.ConnectivityException;
import com.mon.reloaded.networking.exceptions.DataException;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ServerProxy extends HttpServerProxy<ServerResponse> {

    /**
     * Used to resolve endpoint URLs from resources, to build HTTP clients and to open
     * AuthenticationStore on each call.
     */
    protected Context mContext;

    public ServerProxy(Context context) {
        super();
        this.mContext = context;
    }

    /**
     * Any Identity other than 1 counts as a refusal. A non-empty Msg becomes a MessageException
     * with that text, while a null or empty Msg gives a generic DataException; e.g. Identity 0
     * with Msg null throws DataException("Request refused").
     */
    @Override
    protected void handleResponse(ServerResponse response) throws DataException {
        if (response.Identity != 1) {
            if (!TextUtils.isEmpty(response.Msg)) {
                throw new MessageException(response.Msg);
            }
            throw new DataException("Request refused");
        }
    }

    /**
     * Only Data is handed on as the payload; Identity and Msg matter solely to handleResponse.
     */
    @Override
    protected String getDataString(ServerResponse response) {
        return response.Data;
    }

    /**
     * Posts the credentials as Email and Password fields and parses the payload into a
     * LoginProfile; nothing is written to AuthenticationStore here.
     */
    public LoginProfile login(String email, String password)
            throws ConnectivityException, DataException {
        String url = mContext.getString(R.string.api_login);

        HttpDownloadRequest request = new HttpDownloadRequest(url, (short) 2);
        // A new client and request are built on every call, so no connection object is shared
        // between calls.
        HttpDownload http = new HttpDownload(BaseServer.getNewHttpClient(mContext), request);

        request.addPostParam("Email", email);
        request.addPostParam("Password", password);

        return load(http, LoginProfile.class);
    }

    /**
     * Posts all five profile fields and returns the payload parsed as a Long, unboxed to long;
     * nothing is stored locally.
     */
    public long register(String firstName, String lastName, String mobileNumber,
                         String email, String password)
            throws ConnectivityException, DataException {
        String url = mContext.getString(R.string.api_registration);

        HttpDownloadRequest request = new HttpDownloadRequest(url, (short) 2);
        HttpDownload http = new HttpDownload(BaseServer.getNewHttpClient(mContext), request);

        request.addPostParam("FirstName", firstName);
        request.addPostParam("LastName", lastName);
        request.addPostParam("MobileNumber", mobileNumber);
        request.addPostParam("Email", email);
        request.addPostParam("Password", password);

        return load(http, Long.class);
    }

    /**
     * Sends the user id currently in AuthenticationStore, even when it is 0. The payload is parsed
     * as Void, so only success or the thrown exception matters to the caller.
     */
    public void editProfile(String firstName, String lastName, String mobileNumber,
                            String email, String password)
            throws ConnectivityException, DataException {
        String url = mContext.getString(R.string.api_edit_profile);

        HttpDownloadRequest request = new HttpDownloadRequest(url, (short) 2);
        HttpDownload http = new HttpDownload(BaseServer.getNewHttpClient(mContext), request);

        request.addPostParam("UserId",
                String.valueOf(AuthenticationStore.newInstance(mContext).getUserId()));
        request.addPostParam("FirstName", firstName);
        request.addPostParam("LastName", lastName);
        request.addPostParam("MobileNumber", mobileNumber);
        request.addPostParam("Email", email);
        request.addPostParam("Password", password);

        load(http, Void.class);
    }

    public ArrayList<Category> getCategories() throws ConnectivityException,
            DataException {
        // The anonymous TypeToken subclass keeps the generic element type that erasure would drop,
        // so Gson builds Category objects rather than generic maps.
        Type listType = new TypeToken<ArrayList<Category>>() {
        }.getType();

        String url = mContext.getString(R.string.api_get_categories);

        HttpDownloadRequest request = new HttpDownloadRequest(url, (short) 2);
        HttpDownload http = new HttpDownload(BaseServer.getNewHttpClient(mContext), request);

        // The unchecked cast holds only while listType names the same list type as the return
        // value.
        return (ArrayList<Category>) load(http, listType);
    }

    public ArrayList<Publication> getPublications(long categoryId)
            throws ConnectivityException, DataException {
        Type listType = new TypeToken<ArrayList<Publication>>() {
        }.getType();

        String url = mContext.getString(R.string.api_get_publications);

        HttpDownloadRequest request = new HttpDownloadRequest(url, (short) 2);
        HttpDownload http = new HttpDownload(BaseServer.getNewHttpClient(mContext), request);

        request.addPostParam("categoryId", String.valueOf(categoryId));

        // This is the only endpoint here that goes through loadExposed rather than load.
        return (ArrayList<Publication>) loadExposed(http, listType);
    }

    public PublicationInfo getPublicationInfo(long publicationId)
            throws ConnectivityException, DataException {
        long userId = AuthenticationStore.newInstance(mContext).getUserId();

        String url = mContext.getString(R.string.api_get_publication);

        HttpDownloadRequest request = new HttpDownloadRequest(url, (short) 2);
        HttpDownload http = new HttpDownload(BaseServer.getNewHttpClient(mContext), request);

        request.addPostParam("publicationId", String.valueOf(publicationId));

        // A logged-out caller (id 0) sends no userId field at all rather than sending 0.
        if (userId > 0) {
            request.addPostParam("userId", String.valueOf(userId));
        }

        return load(http, PublicationInfo.class);
    }

    public ArrayList<Publication> getPurchasedPublications()
            throws ConnectivityException, DataException {
        long userId = AuthenticationStore.newInstance(mContext).getUserId();
        Type listType = new TypeToken<ArrayList<Publication>>() {
        }.getType();

        String url = mContext.getString(R.string.api_get_purchased_publications);

        HttpDownloadRequest request = new HttpDownloadRequest(url, (short) 2);
        HttpDownload http = new HttpDownload(BaseServer.getNewHttpClient(mContext), request);

        // Unlike getPublicationInfo, the id is always sent, so a logged-out caller posts userId 0.
        request.addPostParam("userId", String.valueOf(userId));

        return (ArrayList<Publication>) load(http, listType);
    }

    public ArrayList<PublicationIssue> getPurchasedIssues(long publicationId)
            throws ConnectivityException, DataException {
        long userId = AuthenticationStore.newInstance(mContext).getUserId();
        Type listType = new TypeToken<ArrayList<PublicationIssue>>() {
        }.getType();

        String url = mContext.getString(R.string.api_get_purchased_issues);

        HttpDownloadRequest request = new HttpDownloadRequest(url, (short) 2);
        HttpDownload http = new HttpDownload(BaseServer.getNewHttpClient(mContext), request);

        request.addPostParam("publicationId", String.valueOf(publicationId));
        // The id is always sent here too, including 0 when no user is logged in.
        request.addPostParam("userId", String.valueOf(userId));

        return (ArrayList<PublicationIssue>) load(http, listType);
    }

    /**
     * Fully qualified because the simple name Package would clash with java.lang.Package, which
     * every Java file imports implicitly.
     */
    public com.selnenia.cedarkiosk.data.entities.Package getPackage() throws ConnectivityException, DataException {
        long userId = AuthenticationStore.newInstance(mContext).getUserId();

        String url = mContext.getString(R.string.api_get_package);

        HttpDownloadRequest request = new HttpDownloadRequest(url, (short) 2);
        HttpDownload http = new HttpDownload(BaseServer.getNewHttpClient(mContext), request);

        if (userId > 0) {
            request.addPostParam("userId", String.valueOf(userId));
        }

        return load(http, com.selnenia.cedarkiosk.data.entities.Package.class);
    }

    public String purchase(String purchasedItems)
            throws ConnectivityException, DataException {
        long userId = AuthenticationStore.newInstance(mContext).getUserId();

        String url = mContext.getString(R.string.api_purchase_item);

        HttpDownloadRequest request = new HttpDownloadRequest(url, (short) 2);
        HttpDownload http = new HttpDownload(BaseServer.getNewHttpClient(mContext), request);

        if (userId > 0) {
            request.addPostParam("userId", String.valueOf(userId));
        }

        // String.valueOf leaves a non-null string unchanged but turns null into the four-character
        // text "null", which is then posted.
        request.addPostParam("purchasedItems", String.valueOf(purchasedItems));

        return load(http, String.class);
    }

    /**
     * The boxed Long parameters are optional: null leaves that field out of the request, while any
     * value, including 0, is sent.
     */
    public long include(long itemId, int itemType, Long purchasedPackageId,
                        Long metaIssueId)
            throws ConnectivityException, DataException {
        long userId = AuthenticationStore.newInstance(mContext).getUserId();

        String url = mContext.getString(R.string.api_include_item);

        HttpDownloadRequest request = new HttpDownloadRequest(url, (short) 2);
        HttpDownload http = new HttpDownload(BaseServer.getNewHttpClient(mContext), request);

        if (userId > 0) {
            request.addPostParam("userId", String.valueOf(userId));
        }

        request.addPostParam("itemId", String.valueOf(itemId));
        request.addPostParam("itemType", String.valueOf(itemType));

        if (purchasedPackageId != null) {
            request.addPostParam("purchasedPackageId",
                    String.valueOf(purchasedPackageId));
        }

        if (metaIssueId != null) {
            request.addPostParam("metaIssueId", String.valueOf(metaIssueId));
        }

        return load(http, Long.class);
    }

    /**
     * The query is posted as given, with no trimming or empty check before the request.
     */
    public ArrayList<Publication> search(String query)
            throws ConnectivityException, DataException {
        Type listType = new TypeToken<ArrayList<Publication>>() {
        }.getType();

        String url = mContext.getString(R.string.api_search);

        HttpDownloadRequest request = new HttpDownloadRequest(url, (short) 2);
        HttpDownload http = new HttpDownload(BaseServer.getNewHttpClient(mContext), request);

        request.addPostParam("query", query);

        return (ArrayList<Publication>) load(http, listType);
    }

    /**
     * Uses the caller's complete URL instead of a resource and adds no form fields. The payload is
     * parsed as Void, so only success or the thrown exception matters.
     */
    public void getPaymentResponse(String completeUrl)
            throws ConnectivityException, DataException {
        HttpDownloadRequest request = new HttpDownloadRequest(completeUrl, (short) 2);
        HttpDownload http = new HttpDownload(BaseServer.getNewHttpClient(mContext), request);

        load(http, Void.class);
    }
}
