/*
 * An AsyncTask whose background step returns an empty JSONObject. When it finishes, onPostExecute
 * passes latestVersion to the VersionNumber callback given to the constructor, but only when that
 * field holds a value.
 */
package com.bellarel.bellarel.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.bellarel.bellarel.interfaces.VersionNumber;

import org.json.JSONObject;

public class VersionChecker extends AsyncTask<String, String, JSONObject> {
    private ProgressDialog progressDialog;
    String latestVersion;
    VersionNumber mInterfaceVersionChecker;
    Dialog dialog;

    public VersionChecker(VersionNumber interfaceVersionChecker) {
        this.mInterfaceVersionChecker = interfaceVersionChecker;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        return new JSONObject();
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        // latestVersion is package-private and is not set within this class, so the callback
        // depends on other code assigning it first.
        if (latestVersion != null) {
            mInterfaceVersionChecker.getVersioniNumber(latestVersion);
        }
        super.onPostExecute(jsonObject);
    }
}
