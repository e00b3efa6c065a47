/*
 * Lists e-code entries read from the shared database helper and filters them live as the user
 * types in the search field. Tapping an entry stores it in Constants.currentECode and then shows
 * ECodeDetailsFragment over the whole content area, so the fragment can take its data from that
 * shared field. onCreate forces an English default locale before building the views. It also calls
 * initComponent before addTextListener, because the listener is attached to the search field that
 * initComponent looks up.
 */
package com.bellarel.bellarel;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellarel.bellarel.adapter.AdapterListECode;
import com.bellarel.bellarel.db.DatabaseHelper;
import com.bellarel.bellarel.db.Settings;
import com.bellarel.bellarel.fragment.ECodeDetailsFragment;
import com.bellarel.bellarel.model.Ecode;
import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.utils.ThemeUtil;
import com.bellarel.bellarel.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EcodeActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    CardView search_bar;
    EditText search;

    List<Ecode> arrayList = new ArrayList<>();

    AdapterListECode adapterListECode;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.setupThemeActivity(this, getWindow(),false);
        setContentView(R.layout.activity_ecodes_list);



        // force English locale for this screen
        Locale myLocale = new Locale("en");
        // Locale.setDefault changes the default for the whole process, so later screens and later
        // toLowerCase calls without an explicit locale also use English.
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        // The change is applied by hand to the base resources, and this screen's configuration
        // hook is then called directly rather than recreating the activity.
        this.onConfigurationChanged(config);

        initToolbar();
        initComponent();

        addTextListener();

    }

    /**
     * On every keystroke this rebuilds the list from the full arrayList, keeping entries whose
     * lowercased name or code contains the lowercased text. For example, "E1" becomes "e1" and
     * keeps an entry with code "E100". An empty query keeps every entry, because contains("") is
     * always true.
     */
    public void addTextListener(){
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged( final CharSequence s, int start, int before, int count) {
                // toLowerCase uses the default locale, which onCreate set to English.
                final String text = s.toString().toLowerCase();

                //create a temporary list for storing
                //the filtered values
                List<Ecode> filteredList = new ArrayList<>();
                //keep the items whose name or code
                //contains the entered letters
                for(int i=0;i<arrayList.size();i++)

                {
                    //compare in lower case
                    final String name =arrayList.get(i).getName().toLowerCase();
                    final String code =arrayList.get(i).getEcode().toLowerCase();
                    if(name.contains(text) || code.contains(text)) {
                        filteredList.add(arrayList.get(i));
                    }
                }
                //show the filtered list in the recyclerview

                recyclerView.setLayoutManager(new LinearLayoutManager(EcodeActivity.this));
                // A new adapter is created for each keystroke, so both click listeners must be
                // attached again below; the ones set in initComponent belong to the replaced
                // adapter.
                adapterListECode = new AdapterListECode(EcodeActivity.this, filteredList);
                recyclerView.setAdapter(adapterListECode);
                adapterListECode.notifyDataSetChanged();

                adapterListECode.setOnClickListener(new AdapterListECode.OnClickListener() {
                    @Override
                    public void onItemClick(View view, Ecode obj, int position) {

                        // The selection must be stored before the fragment is added, because the
                        // fragment is created without arguments.
                        Constants.currentECode = obj;
                        showDialogFullscreen();
                    }
                });

                adapterListECode.setOnItemClickListener(new AdapterListECode.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, Ecode obj, int position) {

                        Constants.currentECode = obj;
                        showDialogFullscreen();
                    }
                });

            }

            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged( Editable s) {




            }
        });
    }


    private void initToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView back = toolbar.findViewById(R.id.back_button);
        TextView title = toolbar.findViewById(R.id.title);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

         title.setText("حلال فوڈ سرچ");

        Tools.setSystemBarColor(this);
    }

    /**
     * Builds the initial unfiltered list and wires both adapter click callbacks to the same
     * handler, which stores the entry and opens the details fragment.
     */
    private void initComponent() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        //// set data and list adapter

        search_bar = findViewById(R.id.search_bar);
        // Must be found here, because addTextListener runs afterwards and uses this field.
        search = findViewById(R.id.search);


        arrayList = readDB();

        adapterListECode = new AdapterListECode(this, arrayList);
        recyclerView.setAdapter(adapterListECode);


        // on item list clicked
        adapterListECode.setOnClickListener(new AdapterListECode.OnClickListener() {
            @Override
            public void onItemClick(View view, Ecode obj, int position) {

                Constants.currentECode = obj;
                showDialogFullscreen();
            }
        });

        adapterListECode.setOnItemClickListener(new AdapterListECode.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Ecode obj, int position) {

                Constants.currentECode = obj;
                showDialogFullscreen();
            }
        });




    }

    /**
     * The fragment is added on top of android.R.id.content instead of replacing it. Because it is
     * put on the back stack, pressing back removes the fragment instead of finishing the activity.
     */
    private void showDialogFullscreen() {
        FragmentManager fm = getSupportFragmentManager();
        ECodeDetailsFragment fragment = new ECodeDetailsFragment();
        FragmentTransaction ft = fm.beginTransaction();

        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        ft.add(android.R.id.content, fragment).addToBackStack(null).commit();
    }

    /**
     * If Constants.db is null, it is created with the application context and Settings is
     * initialised before the list is queried.
     */
    private List<Ecode> readDB() {
        new DatabaseHelper(this);
        if (Constants.db == null) {
            Constants.db = new DatabaseHelper(getApplicationContext());
            Settings.getInstance().initialize(getApplicationContext());

        }
       return Constants.db.getEcodesList();
    }




}
