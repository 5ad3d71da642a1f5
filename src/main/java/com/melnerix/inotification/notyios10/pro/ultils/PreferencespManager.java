/*
 * Wraps a private SharedPreferences file named "DATANAME" and stores two booleans through matching
 * getter and setter pairs. Each setter commits before returning.
 */
package com.melnerix.inotification.notyios10.pro.ultils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencespManager {
    private SharedPreferences mPreferencesp;
    private Context mContext;
    public PreferencespManager(Context context){
        this.mContext = context;
        this.mPreferencesp = context.getSharedPreferences("DATANAME", Context.MODE_PRIVATE);
    }

    public void setOnOffServiceControl(Boolean check){
        SharedPreferences.Editor editor = this.mPreferencesp.edit();
        // A null Boolean is unboxed here and throws NullPointerException.
        editor.putBoolean("OnOffServiceControl",check);
        // commit() writes synchronously and blocks the calling thread until the value is stored.
        editor.commit();
    }

    public Boolean getOnOffServiceControl(){
        // Returns false until a value has been saved.
        return this.mPreferencesp.getBoolean("OnOffServiceControl",false);
    }

    public Boolean getNightMode(){
        return this.mPreferencesp.getBoolean("OnOffServiceNight",false);
    }
    public void setNightMode(Boolean check){
        SharedPreferences.Editor editor = this.mPreferencesp.edit();
        editor.putBoolean("OnOffServiceNight",check);
        editor.commit();
    }
}
