/*
 * Shows and edits the app's reading settings: text colours, font sizes for four text kinds,
 * storage location, maximum search results and theme. Each value is read from the Settings
 * singleton when the views are set up, and written back as soon as the user changes it. Setup
 * always runs through isStoragePermissionGranted, which calls initViews whether or not
 * write-storage permission is already held. Colour and storage changes go through separate dialogs
 * that receive this activity: colorButtonClick records which button was pressed, and colorSelected
 * later uses that record to pick which colour setting to write.
 */
package com.bellarel.bellarel.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.bellarel.bellarel.R;
import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.Utils.Helper;
import com.bellarel.bellarel.utils.MaktabaUtils;
import com.bellarel.bellarel.utils.ThemeUtil;
import com.bellarel.bellarel.utils.Tools;
import com.bellarel.bellarel.Views.ColorDialog;
import com.bellarel.bellarel.Views.StorageLocationDialog;
import com.bellarel.bellarel.db.Settings;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvStorageLoc, tvMaxResults, books_import, download_apk;
    private TextView tvQuranFontSize, tvHadithFontSize, tvUrduFontSize, tvArabicFontSize;
    private Button btnQuranColor, btnHadithColor, btnUrduColor, btnArabicColor, btnHeadingColor, btnReferenceColor, colorCaller;
    private Handler handler = new Handler();
    private int progressStatus = 0;
    Thread thread;
    private Switch switchViewer;
    private TextView theme_select;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme setup runs before setContentView, so the views inflated next are built under
        // whatever theme it applies.
        ThemeUtil.setupThemeActivity(this, getWindow(), false);
        setContentView(R.layout.activity_settings);
        // Views are not wired here directly; this call reaches initViews on both of its branches.
        isStoragePermissionGranted();

        Tools.setSystemBarColor(this);
    }

    @Override
    public boolean isStoragePermissionGranted() {
        // Granted: build the views at once and report true.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            initViews();

            return true;
        }
        // Not granted: the request is sent and the views are built right away anyway, so the
        // screen is usable while the prompt is up. The method returns true on both branches.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        initViews();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If the request from isStoragePermissionGranted is granted, initViews runs a second time.
        // Each run looks up the views again and replaces their listeners, so repeating it leaves
        // one listener per view.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initViews();
        }
    }

    private void importBooks() throws IOException {
        // Stores this activity in a shared static before showing the message, so code that reads
        // Constants.SettingsActivity can reach this screen.
        Constants.SettingsActivity = this;
        Helper.showMessage(this, "درآمد کرنے کا طریقہ", "کتابوں کا ڈیٹا \"import\" فولڈر میں کاپی کریں۔\n", SettingsActivity.this, false);
    }

    private void download_apk() throws IOException {
        Constants.SettingsActivity = this;
        // Same pattern as importBooks, with different text and true instead of false as the last
        // argument to Helper.showMessage.
        Helper.showMessage(this, "ڈاؤن لوڈ اور انسٹال کرنے کا طریقہ", "اے پی کے ڈاؤن لوڈ کریں، اور موجودہ ایپلیکیشن کو ان انسٹال/ڈیلیٹ کریں۔\n" +
                "اور ڈاؤن لوڈ فولڈر پر جائیں، ایپلیکیشن bellarel.apk انسٹال کریں۔\n" +
                "فائدہ:\n" +
                "چونکہ پلے اسٹور نئے ورژنز میں مین مکتبہ اسلام فولڈر کو قبول نہیں کر رہا ہے، اسی لیے یہ اے پی کے مین فولڈر پر ڈاؤن لوڈ اور پڑھ سکتا ہے۔", SettingsActivity.this, true);
    }

    /**
     * Fills every control from the Settings singleton and attaches click handlers. The colour and
     * font-size buttons get no listener here; the public methods plusButtonClick, minButtonClick
     * and colorButtonClick take the clicked View.
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        TextView title = toolbar.findViewById(R.id.title);
        theme_select = findViewById(R.id.theme_select);
        title.setText("ترتیبات");

        ImageView back_button = toolbar.findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SettingsActivity.this.finish();
            }
        });

        btnQuranColor = findViewById(R.id.btn_quran_color);
        // Colours are stored as strings and parsed with Color.parseColor, which throws
        // IllegalArgumentException for a string it cannot read, so a bad stored value stops setup
        // here.
        btnQuranColor.setBackgroundColor(Color.parseColor(Settings.getInstance(getApplicationContext()).getQuranColor()));

        btnHadithColor = findViewById(R.id.btn_hadith_color);
        btnHadithColor.setBackgroundColor(Color.parseColor(Settings.getInstance(getApplicationContext()).getHadithColor()));

        btnUrduColor = findViewById(R.id.btn_urdu_color);
        btnUrduColor.setBackgroundColor(Color.parseColor(Settings.getInstance(getApplicationContext()).getUrduColor()));


        btnArabicColor = findViewById(R.id.btn_arabic_color);
        btnArabicColor.setBackgroundColor(Color.parseColor(Settings.getInstance(getApplicationContext()).getArabicColor()));

        btnHeadingColor = findViewById(R.id.btn_heading_color);
        btnHeadingColor.setBackgroundColor(Color.parseColor(Settings.getInstance(getApplicationContext()).getHeadingColor()));

        btnReferenceColor = findViewById(R.id.btn_reference_color);
        btnReferenceColor.setBackgroundColor(Color.parseColor(Settings.getInstance(getApplicationContext()).getReferenceColor()));

        tvQuranFontSize = findViewById(R.id.tv_quranfontsize);
        // Font sizes are shown as stored. The plus and minus handlers later parse this text back
        // to an int, so it must stay a plain integer string.
        tvQuranFontSize.setText(Settings.getInstance(getApplicationContext()).getQuranFontSize());

        tvHadithFontSize = findViewById(R.id.tv_hadithfontsize);
        tvHadithFontSize.setText(Settings.getInstance(getApplicationContext()).getHadithFontSize());

        tvUrduFontSize = findViewById(R.id.tv_urdufontsize);
        tvUrduFontSize.setText(Settings.getInstance(getApplicationContext()).getUrduFontSize());

        tvArabicFontSize = findViewById(R.id.tv_arabicfontsize);
        tvArabicFontSize.setText(Settings.getInstance(getApplicationContext()).getArabicFontSize());


        tvStorageLoc = findViewById(R.id.tvStorageLoc);

        tvStorageLoc.setText(Settings.getInstance(getApplicationContext()).getStorageLocation());

        books_import = findViewById(R.id.books_import);
        download_apk = findViewById(R.id.download_apk);

        // OR-ing the underline flag into the existing paint flags keeps any flags already set.
        tvStorageLoc.setPaintFlags(tvStorageLoc.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvMaxResults = findViewById(R.id.tv_max_results);
        int maxResults = Settings.getInstance(getApplicationContext()).getMaxResults();
        // Concatenating with "" makes a String. Passing the int straight to TextView.setText(int)
        // would treat it as a string resource id.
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
                try {
                    importBooks();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        download_apk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    download_apk();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        theme_select.setText(ThemeUtil.getTheme(this));
        theme_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this activity and the intent that started it to Tools.setTheme.
                Tools.setTheme(SettingsActivity.this, getIntent());
            }
        });
    }

    /**
     * Opens a dialog with a numeric field prefilled with the current limit. On OK it saves the
     * parsed value, and on bad input it shows a toast.
     */
    private void setMaxSearchResults() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Dialog_Theme);

        builder.setMessage("نتائج کے نتائج کی حد متعین فرمائیں:");

        final EditText editText = new EditText(this);
        // TYPE_CLASS_NUMBER without the signed flag gives a digits-only keyboard.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setText("" + Settings.getInstance(getApplicationContext()).getMaxResults());

        builder.setView(editText);

        // add a button
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Empty text, or digits beyond Integer.MAX_VALUE such as "99999999999", throw
                    // NumberFormatException. Nothing is saved and the toast is shown.
                    Integer value = Integer.parseInt(String.valueOf(editText.getText().toString()));
                    Settings.getInstance(getApplicationContext()).setMaxResults(value);
                    tvMaxResults.setText("" + value);
                } catch (NumberFormatException fe) {
                    Toast.makeText(SettingsActivity.this, "ناموزوں نمبر", Toast.LENGTH_LONG).show();
                }
            }
        });

        // add a button
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // create and show the alert dialog
        final AlertDialog dialog = builder.create();
        // AlertDialog buttons exist only once the dialog is shown; getButton returns null before
        // that. So the Urdu typeface is applied in onShow rather than right after create.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                Typeface font = MaktabaUtils.getUrduFont(getApplicationContext());

                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(font);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(font);
            }
        });

        dialog.show();
    }

    /**
     * Dispatches on the clicked view's id to one of four font-size labels. The label's new text is
     * saved to the matching setting, and an unmatched id does nothing.
     */
    public void plusButtonClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_arabicfontsize_plus) {
            String newFontSize = incrementViewValue(tvArabicFontSize);
            Settings.getInstance(getApplicationContext()).setArabicFontSize(newFontSize);
        } else if (id == R.id.btn_hadithfontsize_plus) {
            String newFontSize = incrementViewValue(tvHadithFontSize);
            Settings.getInstance(getApplicationContext()).setHadithFontSize(newFontSize);
        } else if (id == R.id.btn_quranfontsize_plus) {
            String newFontSize = incrementViewValue(tvQuranFontSize);
            Settings.getInstance(getApplicationContext()).setQuranFontSize(newFontSize);
        } else if (id == R.id.btn_urdufontsize_plus) {
            String newFontSize = incrementViewValue(tvUrduFontSize);
            Settings.getInstance(getApplicationContext()).setUrduFontSize(newFontSize);
        }
    }

    /**
     * Mirror of plusButtonClick for the minus buttons, using decrementViewValue.
     */
    public void minButtonClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_arabicfontsize_min) {
            String newFontSize = decrementViewValue(tvArabicFontSize);
            Settings.getInstance(getApplicationContext()).setArabicFontSize(newFontSize);
        } else if (id == R.id.btn_hadithfontsize_min) {
            String newFontSize = decrementViewValue(tvHadithFontSize);
            Settings.getInstance(getApplicationContext()).setHadithFontSize(newFontSize);
        } else if (id == R.id.btn_quranfontsize_min) {
            String newFontSize = decrementViewValue(tvQuranFontSize);
            Settings.getInstance(getApplicationContext()).setQuranFontSize(newFontSize);
        } else if (id == R.id.btn_urdufontsize_min) {
            String newFontSize = decrementViewValue(tvUrduFontSize);
            Settings.getInstance(getApplicationContext()).setUrduFontSize(newFontSize);
        }
    }

    /**
     * The label itself holds the current size. For example, "18" is parsed, becomes 19, is written
     * back as "19" and returned for saving. Non-numeric text throws an uncaught
     * NumberFormatException.
     */
    private String incrementViewValue(TextView view) {
        String val = view.getText().toString();
        String newVal = String.valueOf(Integer.parseInt(val) + 1);
        view.setText(newVal);
        return newVal;
    }

    /**
     * Same as incrementViewValue but subtracts one. No lower bound is applied, so "0" becomes
     * "-1".
     */
    private String decrementViewValue(TextView view) {
        String val = view.getText().toString();
        String newVal = String.valueOf(Integer.parseInt(val) - 1);
        view.setText(String.valueOf(newVal));
        return newVal;
    }

    public void changeStorageClick() {
        // The dialog is given this activity through setData before it is shown with the framework
        // fragment manager.
        StorageLocationDialog dialog = new StorageLocationDialog();
        dialog.setData(this);
        dialog.show(getFragmentManager(), "Storage Locations");
    }

    public void colorButtonClick(View view) {
        // Remembers the pressed button. colorSelected reads this field to know which colour
        // setting to update, so this must run first.
        colorCaller = (Button) view;

        ColorDialog dialog = new ColorDialog();
        dialog.setCaller(this);
        dialog.show(getFragmentManager(), "Color");
    }

    /**
     * Updates the label and saves the new location through MaktabaUtils.
     */
    public void setStorageLocation(String storageLoc) {
        tvStorageLoc.setText(storageLoc);
        MaktabaUtils.setStorageLocation(storageLoc);
    }

    /**
     * Paints the remembered button and saves the colour as "#RRGGBB". colorCaller is null until
     * colorButtonClick has run.
     */
    public void colorSelected(int rgb) {
        colorCaller.setBackgroundColor(rgb);
        // Masking drops the alpha byte. For example, 0xFF336699 & 0xFFFFFF = 0x336699, which
        // "%06X" turns into "#336699"; the zero padding keeps six digits, so 0x0000FF becomes
        // "#0000FF".
        String colorHex = String.format("#%06X", (0xFFFFFF & rgb));
        int id = colorCaller.getId();
        // The button id selects which of the six colour settings is written; an unmatched id only
        // repaints the button.
        if (id == R.id.btn_arabic_color) {
            Settings.getInstance(getApplicationContext()).setArabicColor(colorHex);
        } else if (id == R.id.btn_hadith_color) {
            Settings.getInstance(getApplicationContext()).setHadithColor(colorHex);
        } else if (id == R.id.btn_heading_color) {
            Settings.getInstance(getApplicationContext()).setHeadingColor(colorHex);
        } else if (id == R.id.btn_quran_color) {
            Settings.getInstance(getApplicationContext()).setQuranColor(colorHex);
        } else if (id == R.id.btn_reference_color) {
            Settings.getInstance(getApplicationContext()).setReferenceColor(colorHex);
        } else if (id == R.id.btn_urdu_color) {
            Settings.getInstance(getApplicationContext()).setUrduColor(colorHex);
        }
    }

    class BookFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            // The match is a case-sensitive suffix check on the file name against
            // MaktabaUtils.EXT_BOOK.
            return (name.endsWith(MaktabaUtils.EXT_BOOK));
        }
    }

    @Override
    public void onClick(View view) {

    }

}
