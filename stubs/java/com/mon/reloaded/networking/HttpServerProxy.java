/*
 * Stand-in for the maker's com.mon.reloaded library (not served): runs an HttpDownload, parses the
 * server's envelope into R (the subclass's type argument), lets the subclass check it, then parses
 * the envelope's data string into the asked type.
 */
package com.mon.reloaded.networking;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.mon.reloaded.networking.exceptions.ConnectivityException;
import com.mon.reloaded.networking.exceptions.DataException;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class HttpServerProxy<R> {

    protected abstract void handleResponse(R response) throws DataException;

    protected abstract String getDataString(R response);

    @SuppressWarnings("unchecked")
    protected <T> T load(HttpDownload download, Class<T> type) throws ConnectivityException, DataException {
        return (T) parse(download, type, new Gson());
    }

    protected Object load(HttpDownload download, Type type) throws ConnectivityException, DataException {
        return parse(download, type, new Gson());
    }

    /** As load, but only the @Expose fields of the data are read. */
    protected Object loadExposed(HttpDownload download, Type type) throws ConnectivityException, DataException {
        return parse(download, type, new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create());
    }

    private Object parse(HttpDownload download, Type type, Gson dataGson) throws ConnectivityException, DataException {
        String body;
        try {
            body = download.download();
        } catch (IOException e) {
            throw new ConnectivityException(e.getMessage(), e);
        }
        R response;
        try {
            response = new Gson().fromJson(body, responseType());
        } catch (JsonParseException e) {
            throw new DataException("Unreadable response", e);
        }
        if (response == null) {
            throw new DataException("Empty response");
        }
        // the subclass's refusal travels as the cause
        try {
            handleResponse(response);
        } catch (DataException e) {
            throw new DataException(e.getMessage(), e);
        }
        String data = getDataString(response);
        if (type == Void.class || data == null || data.length() == 0) {
            return null;
        }
        // a plain text answer is taken as is when the data is not a JSON string
        if (type == String.class && !data.startsWith("\"")) {
            return data;
        }
        try {
            return dataGson.fromJson(data, type);
        } catch (JsonParseException e) {
            throw new DataException("Unreadable data", e);
        }
    }

    /** R, read from the type argument given to HttpServerProxy up the subclass's hierarchy. */
    private Type responseType() {
        Type t = getClass().getGenericSuperclass();
        while (!(t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == HttpServerProxy.class)) {
            t = ((Class<?>) (t instanceof ParameterizedType ? ((ParameterizedType) t).getRawType() : t)).getGenericSuperclass();
        }
        return ((ParameterizedType) t).getActualTypeArguments()[0];
    }
}
