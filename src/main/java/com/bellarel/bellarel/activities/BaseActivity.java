/*
 * Base class for the app's activities. onCreate enables the support action bar's up button when
 * one exists, creates a reusable progress dialog and forces the Urdu locale. Subclasses navigate
 * with openAcitivty and wrap work in showProgressDialog and hideProgressDialog.
 * isStoragePermissionGranted either starts an ImportRunnerFullBooks import or asks for storage
 * permission.
 */
package com.bellarel.bellarel.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bellarel.bellarel.Utils.ImportRunnerFullBooks;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {
    
    /**
     * Created in onCreate; the null checks in show and hide cover calls made before that.
     */
    private ProgressDialog progressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar returns null when the theme supplies no action bar, and then
        // setActionBar changes nothing.
        setActionBar();
        progressDialog = new ProgressDialog(this);

        // The "ur" locale becomes the JVM default and is written into the base context's
        // resources, so Urdu resources and formatting apply; this repeats for every activity
        // created.
        Locale locale = new Locale("ur");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        // Called directly so the forced configuration is pushed through the activity's
        // configuration handling.
        onConfigurationChanged(config);
    }
    
    
    protected void openAcitivty(Class<?> c) {
        Intent i = new Intent(this, c);
        // With CLEAR_TOP, if the target is already in the stack, the activities above it are
        // finished and it is brought forward instead of stacking a copy.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
    
    // this will enable back button in action bar
    protected void setActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }
    
    /**
     * Returns true and starts the import only when write permission is already held; otherwise it
     * asks for permission and returns false without importing.
     */
    public boolean isStoragePermissionGranted() {
        if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            ImportRunnerFullBooks import_runner = new ImportRunnerFullBooks(this, this);
            String path = "";
            import_runner.execute(path);

            return true;
        } else {
            // Write and read permissions are requested in one call with request code 1, since a
            // second request is refused while the first is pending.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            return false;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
    
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0, len = grantResults.length; i < len; i++) {
        
            if (requestCode == 1) {
            
            }
        }
    
    }
    
    /**
     * Does nothing if the dialog is already showing, so the message of a visible dialog is not
     * replaced. Exceptions, such as a window that is no longer valid, are printed and swallowed.
     */
    protected void showProgressDialog(String msg){
        try{
            if (progressDialog != null && !progressDialog.isShowing()){
                progressDialog.setMessage(msg);
                progressDialog.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Dismisses only a showing dialog and swallows failures like showProgressDialog, so calling it
     * twice is harmless.
     */
    protected void hideProgressDialog(){
        try{
            if (progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
