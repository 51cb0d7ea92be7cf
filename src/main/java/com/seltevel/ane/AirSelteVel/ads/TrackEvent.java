/*
 * Sends tracking requests to event links. Each send starts its own thread and opens the link. When
 * a body is given, the request is a UTF-8 POST of that body; otherwise it stays a GET. Only the
 * response code is awaited. Failures are logged and dropped, so callers never learn the outcome.
 * buildErrorMessage builds the JSON text that dispatchEventError carries as its body.
 */
package com.seltevel.ane.AirSelteVel.ads;

import com.seltevel.ane.AirSelteVel.utils.Logger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackEvent {

    // Sends a GET to the event's link, on a background thread: nothing for a null link
    public static void dispatchEvent(String _link)
    {
        send(_link, null);
    }

    // POSTs the error message to the event's link, on a background thread: nothing for a null link
    public static void dispatchEventError(String _link, String _message)
    {
        send(_link, _message);
    }

    // The non-null arguments, as JSON text
    public static String buildErrorMessage(String _tag, String _method, String _error, String _vast, String _url, String _stacktrace)
    {
        JSONObject _message = new JSONObject();
        try {
            // putOpt skips a null value, so an absent field is left out rather than written as
            // null: with a null vast, the text has no vast key at all.
            _message.putOpt("tag", _tag);
            _message.putOpt("method", _method);
            _message.putOpt("error", _error);
            _message.putOpt("vast", _vast);
            _message.putOpt("url", _url);
            _message.putOpt("stacktrace", _stacktrace);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return _message.toString();
    }

    private static void send(final String _link, final String _body)
    {
        if(_link == null)
        {
            return;
        }

        // Each event gets a new thread, which keeps network I/O off the caller; Android forbids
        // network I/O on the main thread.
        Thread _thread = new Thread(new Runnable() {
            public void run() {
                HttpURLConnection _connection = null;
                try {
                    _connection = (HttpURLConnection) new URL(_link).openConnection();
                    // With a null body the connection keeps its default GET. setDoOutput has to
                    // come before getOutputStream for the body to be written.
                    if(_body != null)
                    {
                        _connection.setRequestMethod("POST");
                        _connection.setDoOutput(true);
                        try (OutputStream _output = _connection.getOutputStream()) {
                            _output.write(_body.getBytes("UTF-8"));
                        }
                    }
                    // Asking for the response code makes the request go out and waits for the
                    // reply; the reply body is never read.
                    _connection.getResponseCode();
                } catch (Exception e) {
                    // The event is not retried, so after this log line it is lost.
                    Logger.d(TutoAds.TUTO_ADS_TAG, "TrackEvent failed: " + _link);
                    e.printStackTrace();
                } finally {
                    if(_connection != null)
                    {
                        _connection.disconnect();
                    }
                }
            }
        });
        _thread.start();
    }
}
