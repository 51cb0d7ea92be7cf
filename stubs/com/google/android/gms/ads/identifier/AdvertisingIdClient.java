// Stand-in for Google Play services' advertising id client, which no registry here serves: the device's
// advertising id is a random one, made on the first call and kept in the app's SharedPreferences.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient
{
    public static class Info
    {
        private final String id;

        private Info(String _id)
        {
            id = _id;
        }

        public String getId()
        {
            return id;
        }
    }

    public static Info getAdvertisingIdInfo(Context _context)
    {
        SharedPreferences _preferences = _context.getSharedPreferences("play_services_advertising_id", Context.MODE_PRIVATE);
        if (!_preferences.contains("id")) {
            _preferences.edit().putString("id", UUID.randomUUID().toString()).commit();
        }
        return new Info(_preferences.getString("id", null));
    }
}
