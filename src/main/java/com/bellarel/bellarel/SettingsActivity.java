/*
 * Shows and edits reading preferences kept in the Settings singleton: text colours, font sizes,
 * maximum search results, storage location and theme, plus a button that starts a book import.
 * Setup runs only once write-storage permission is held. It runs either at once from onCreate or
 * later from onRequestPermissionsResult, and both paths create the DatabaseHelper in Constants.db,
 * initialize Settings and then call initViews. initViews fills each view from Settings and wires
 * its listeners. Each edit is written back to Settings as soon as it happens, and a chosen colour
 * reaches colorSelected, which updates the button recorded in colorCaller.
 */
package com.bellarel.bellarel;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.bellarel.bellarel.db.DatabaseHelper;
import com.bellarel.bellarel.db.Settings;
import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.utils.ImportRunner;
import com.bellarel.bellarel.utils.MaktabaUtils;
import com.bellarel.bellarel.utils.ThemeUtil;
import com.bellarel.bellarel.utils.Tools;
import com.bellarel.bellarel.view.ColorDialog;
import com.bellarel.bellarel.view.StorageLocationDialog;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private Button btnArabicColor;
    private Button btnQuranColor;
    private Button btnHadithColor;
    private Button btnUrduColor;
    private Button btnHeadingColor;
    private Button btnReferenceColor;
    private TextView tvQuranFontSize;
    private TextView tvHadithFontSize;
    private TextView tvUrduFontSize;
    private TextView tvArabicFontSize;
    private TextView tvStorageLoc;
    private TextView tvMaxResults;
    
    private TextView books_import, theme_select;

    /**
     * The button that opened the colour dialog; colorButtonClick sets it and colorSelected reads
     * its id to pick the setting, so colorSelected needs a colour button to have been clicked
     * first.
     */
    private Button colorCaller;
    private Switch switchViewer;

    private Handler handler = new Handler();
    private int progressStatus = 0;
    Thread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so any theme it applies is already in place when the layout
        // is inflated.
        ThemeUtil.setupThemeActivity(this, getWindow(),false);
        setContentView(R.layout.activity_settings);

        // The returned flag is not needed here, because when permission is missing setup continues
        // in onRequestPermissionsResult.
        isStoragePermissionGranted();
        Tools.setSystemBarColor(this);
    }


    /**
     * On API 23 and above the permission is checked at run time. If it is held, or on older
     * releases where it comes with installation, the same three setup steps run and true is
     * returned. Otherwise a request with code 1 is made and false is returned, and the views stay
     * unbound until the user answers.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                // Order matters: Settings must be initialized before initViews, which reads every
                // stored value from it.
                Constants.db = new DatabaseHelper(this);
                Settings.getInstance().initialize(this.getApplicationContext());
                initViews();
                return true;
            } else {

                ActivityCompat.requestPermissions(
                        this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation

            Constants.db = new DatabaseHelper(this);
            Settings.getInstance().initialize(this.getApplicationContext());
            initViews();
            return true;
        }
    }
    /**
     * Every request code is handled the same way, and only the first result is examined because a
     * single permission was requested. An empty result array, which Android can deliver when the
     * request is interrupted, counts as a denial, so a toast is shown and the screen closes.
     */
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            Constants.db = new DatabaseHelper(this);
            Settings.getInstance().initialize(this.getApplicationContext());
            initViews();
        }
        else
        {
            Toast.makeText(SettingsActivity.this,"اجازت سے انکار، ہم کتابیں ذخیرہ کرنے میں قاصر ہیں." , Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Stores this instance in the static Constants.SettingsActivity before running ImportRunner
     * with an empty-string argument.
     */
    private void importBooks() throws IOException {
        Constants.SettingsActivity = this;
        ImportRunner importRunner = new ImportRunner();
        importRunner.execute("");
    }

    /**
     * Must run after Settings is initialized. Each colour button's background comes from a stored
     * hex string through Color.parseColor, which throws IllegalArgumentException for a string it
     * cannot parse. Font sizes, storage location and max results are shown as text, and the last
     * two are underlined and open dialogs when tapped.
     */
    private void initViews(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = toolbar.findViewById(R.id.title);
        theme_select = findViewById(R.id.theme_select);
        title.setText("ترتیبات");

        toolbar.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnQuranColor = findViewById(R.id.btn_quran_color);
        btnQuranColor.setBackgroundColor(Color.parseColor(Settings.getInstance().getQuranColor()));

        btnHadithColor = findViewById(R.id.btn_hadith_color);
        btnHadithColor.setBackgroundColor(Color.parseColor(Settings.getInstance().getHadithColor()));

        btnUrduColor = findViewById(R.id.btn_urdu_color);
        btnUrduColor.setBackgroundColor(Color.parseColor(Settings.getInstance().getUrduColor()));

        btnArabicColor = findViewById(R.id.btn_arabic_color);
        btnArabicColor.setBackgroundColor(Color.parseColor(Settings.getInstance().getArabicColor()));

        btnHeadingColor = findViewById(R.id.btn_heading_color);
        btnHeadingColor.setBackgroundColor(Color.parseColor(Settings.getInstance().getHeadingColor()));

        btnReferenceColor = findViewById(R.id.btn_reference_color);
        btnReferenceColor.setBackgroundColor(Color.parseColor(Settings.getInstance().getReferenceColor()));

        tvQuranFontSize = findViewById(R.id.tv_quranfontsize);
        tvQuranFontSize.setText(Settings.getInstance().getQuranFontSize());

        tvHadithFontSize = findViewById(R.id.tv_hadithfontsize);
        tvHadithFontSize.setText(Settings.getInstance().getHadithFontSize());

        tvUrduFontSize = findViewById(R.id.tv_urdufontsize);
        tvUrduFontSize.setText(Settings.getInstance().getUrduFontSize());

        tvArabicFontSize = findViewById(R.id.tv_arabicfontsize);
        tvArabicFontSize.setText(Settings.getInstance().getArabicFontSize());

        tvStorageLoc = findViewById(R.id.tvStorageLoc);
        tvStorageLoc.setText(Settings.getInstance().getStorageLocation());
        books_import = findViewById(R.id.books_import);
        tvStorageLoc.setPaintFlags(tvStorageLoc.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        tvMaxResults = findViewById(R.id.tv_max_results);
        int maxResults = Settings.getInstance().getMaxResults();
        // Concatenating with an empty string makes setText take the String overload; passing the
        // int directly would be read as a resource id.
        tvMaxResults.setText("" + maxResults);
        tvMaxResults.setPaintFlags(tvMaxResults.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


        tvMaxResults.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setMaxSearchResults();
            }
        });


        tvStorageLoc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeStorageClick();
            }
        });

        books_import.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An IOException from the import is only printed, and the screen stays open.
                try {
                    importBooks();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        theme_select.setText(ThemeUtil.getTheme(this));
        theme_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.setTheme(SettingsActivity.this, getIntent());
            }
        });

    }

    /**
     * Asks for a new limit in a numeric field prefilled with the current value. On OK the entry is
     * parsed: a valid number such as 250 is saved and shown at once. An empty or overlong entry
     * such as 99999999999 raises NumberFormatException, so a toast appears and the setting is left
     * unchanged. CANCEL does nothing.
     */
    private void setMaxSearchResults() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Dialog_Theme);
        builder.setMessage("نتائج کے نتائج کی حد متعین فرمائیں:");

        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setText("" + Settings.getInstance().getMaxResults());

        builder.setView(editText);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Integer value = Integer.parseInt(editText.getText().toString());
                    Settings.getInstance().setMaxResults(value);
                    tvMaxResults.setText("" + value);
                } catch (NumberFormatException numberFormatException) {
                    Toast.makeText(SettingsActivity.this, "ناموزوں نمبر", Toast.LENGTH_LONG).show();
                }
            }
        });

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //cancel
            }
        });
        final AlertDialog alertDialog = builder.create();
        // The dialog's buttons can only be fetched once it is shown, so the Urdu typeface is
        // applied in the show listener rather than before show().
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Typeface urduFont = MaktabaUtils.getUrduFont(getApplicationContext());
                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setTypeface(urduFont);
                Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setTypeface(urduFont);

            }
        });
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Dispatches by view id to the matching font-size label, and the label's new text is also the
     * value stored, so the view and the setting stay in step. Ids not listed are ignored.
     */
    public void plusButtonClick(View view){
        switch(view.getId()){
            case R.id.btn_arabicfontsize_plus:
                Settings.getInstance().setArabicFontSize(incrementViewValue(tvArabicFontSize));
                break;
            case R.id.btn_hadithfontsize_plus:
                Settings.getInstance().setHadithFontSize(incrementViewValue(tvHadithFontSize));
                break;
            case R.id.btn_quranfontsize_plus:
                Settings.getInstance().setQuranFontSize(incrementViewValue(tvQuranFontSize));
                break;
            case R.id.btn_urdufontsize_plus:
                Settings.getInstance().setUrduFontSize(incrementViewValue(tvUrduFontSize));
                break;
        }
    }
    public void minButtonClick(View view){
        switch(view.getId()){
            case R.id.btn_arabicfontsize_min:
               Settings.getInstance().setArabicFontSize(decrementViewValue(tvArabicFontSize));
                break;
            case R.id.btn_hadithfontsize_min:
                Settings.getInstance().setHadithFontSize(decrementViewValue(tvHadithFontSize));
                break;
            case R.id.btn_quranfontsize_min:
                Settings.getInstance().setQuranFontSize(decrementViewValue(tvQuranFontSize));
                break;
            case R.id.btn_urdufontsize_min:
                Settings.getInstance().setUrduFontSize(decrementViewValue(tvUrduFontSize));
                break;
        }
    }
    /**
     * Reads the label as an integer, adds one and writes it back, so "18" becomes "19", then
     * returns the new text for the caller to save. A label that is not a plain integer makes
     * parseInt throw NumberFormatException.
     */
    private String incrementViewValue(TextView textView){
        int currentFontValue = Integer.parseInt(textView.getText().toString());
        String newValue = String.valueOf(currentFontValue + 1);
        textView.setText(newValue);
        return newValue;
    }
    /**
     * Works like incrementViewValue but subtracts one, so "18" becomes "17".
     */
    private String decrementViewValue(TextView textView){
        int currentFontValue = Integer.parseInt(textView.getText().toString());
        String newValue = String.valueOf(currentFontValue - 1);
        textView.setText(newValue);
        return newValue;
    }


    /**
     * Passes this activity to StorageLocationDialog through setData, then shows the dialog with
     * the platform fragment manager under the tag "Storage Locations".
     */
    public void changeStorageClick() {
        StorageLocationDialog storageLocationDialog = new StorageLocationDialog();
        storageLocationDialog.setData(this);
        storageLocationDialog.show(getFragmentManager(), "Storage Locations");
    }

    /**
     * Records the tapped button in colorCaller before opening ColorDialog, so a later
     * colorSelected knows which setting the chosen colour belongs to.
     */
    public void colorButtonClick(View v) {
        colorCaller = (Button) v;
        ColorDialog colorDialog = new ColorDialog();
        colorDialog.setCaller(this);
        colorDialog.show(getFragmentManager(), "Color");
    }

    /**
     * Updates the label and hands the path to MaktabaUtils.setStorageLocation; the label is only a
     * display copy.
     */
    public void setStorageLocation(String location) {
        tvStorageLoc.setText(location);
        MaktabaUtils.setStorageLocation(location);
    }


    /**
     * Accepts file names ending in MaktabaUtils.EXT_BOOK; the directory argument is not consulted.
     */
    class BookFileFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            return name.endsWith(MaktabaUtils.EXT_BOOK);
        }
    }

    /**
     * Paints the recorded button, then stores the colour as a six-digit hex string with alpha
     * dropped. For example, 0xFF336699 masks to 0x336699 and is saved as "#336699", a form that
     * Color.parseColor in initViews reads back. A button id outside the six colour buttons changes
     * only the background.
     */
    public void colorSelected(int color) {
        colorCaller.setBackgroundColor(color);

        String colorHex = String.format("#%06X", (0xFFFFFF & color));
        switch (colorCaller.getId()) {
            case R.id.btn_quran_color:
                Settings.getInstance().setQuranColor(colorHex);
                break;
            case R.id.btn_hadith_color:
                Settings.getInstance().setHadithColor(colorHex);
                break;
            case R.id.btn_urdu_color:
                Settings.getInstance().setUrduColor(colorHex);
                break;
            case R.id.btn_arabic_color:
                Settings.getInstance().setArabicColor(colorHex);
                break;
            case R.id.btn_heading_color:
                Settings.getInstance().setHeadingColor(colorHex);
                break;
            case R.id.btn_reference_color:
               Settings.getInstance().setReferenceColor(colorHex);
                break;
            default:
                //do nothing
        }
    }


}
