/*
 * Volley JSON request that sends its JSON body Base64-encoded and expects a Base64-encoded JSON
 * object in reply. JSON-object constructors encode the body before handing it to JsonRequest; the
 * String constructor sends its body as given. parseNetworkResponse reverses the encoding: it reads
 * the bytes as text, Base64-decodes them, reads the result as UTF-8 and parses a JSONObject.
 */
package com.oblanex.library.api;

import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Base64Request<T> extends JsonRequest<JSONObject> {

    public Base64Request(int method, String url, String requestBody, Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    public Base64Request(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, null, listener, errorListener);
    }

    public Base64Request(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, null, listener, errorListener);
    }

    public Base64Request(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener) {
        // The JSON text is turned into bytes with the platform default charset, and Base64.DEFAULT
        // adds line breaks, so the body is multi-line text.
        super(method, url, (jsonRequest == null) ? null : Base64.encodeToString(jsonRequest.toString().getBytes(), Base64.DEFAULT), listener, errorListener);
    }

    public Base64Request(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener) {
        super(Method.POST, url, (jsonRequest == null) ? null : Base64.encodeToString(jsonRequest.toString().getBytes(), Base64.DEFAULT), listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The header charset, or JsonRequest's default when none is given, is used to read the
            // Base64 text, which is then decoded and read as UTF-8.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));

            byte[] dataDecoded = Base64.decode(jsonString, Base64.DEFAULT);
            jsonString = new String(dataDecoded, StandardCharsets.UTF_8);

            JSONObject object = new JSONObject(jsonString);

            // Cache entries come from the reply headers; a body that is not a JSON object after
            // decoding becomes a ParseError below.
            return Response.success(object, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
