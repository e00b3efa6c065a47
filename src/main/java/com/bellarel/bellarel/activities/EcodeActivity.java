/*
 * Lists E-code entries from the local database and filters them live as the user types. onCreate
 * forces the English locale, then builds the toolbar and list, and only then attaches the search
 * watcher, which needs the search field found by initComponent. Every keystroke rebuilds the
 * adapter over the matching subset. Picking an item stores it in Constants.currentECode and adds
 * ECodeDetailsFragment over the content view, so the selection reaches the fragment through that
 * static field rather than through arguments.
 */
package com.bellarel.bellarel.activities;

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

import com.bellarel.bellarel.R;
import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.utils.ThemeUtil;
import com.bellarel.bellarel.utils.Tools;
import com.bellarel.bellarel.adapter.AdapterListECode;
import com.bellarel.bellarel.db.DatabaseHelper;
import com.bellarel.bellarel.fragment.ECodeDetailsFragment;
import com.bellarel.bellarel.model.Ecode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EcodeActivity extends AppCompatActivity {
    List<Ecode> arrayList = new ArrayList<>();
    private RecyclerView recyclerView;
    AdapterListECode adapterListECode;
    CardView search_bar;
    EditText search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.setupThemeActivity(this, getWindow(), false);
        setContentView(R.layout.activity_ecodes_list);


        // create a Locale object to represent the desired locale
        Locale locale = new Locale("en");
        // Setting the default locale also fixes the case rules used by toLowerCase() in the search
        // filter, which uses the default locale.
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;

        // update the app's configuration with the new configuration
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        // call onConfigurationChanged() to handle the configuration change
        onConfigurationChanged(config);

        // Order matters: initComponent must run before addTextListener, which dereferences the
        // search field.
        initToolbar();
        initComponent();
        addTextListener();
    }



    public void addTextListener(){
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count)
            {
                // Matching is a case-insensitive substring test on name or code, and an empty
                // query matches every entry. For example, typing "e1" keeps an entry whose code is
                // "E120".
                String searchString = s.toString().toLowerCase(); // the text you have typed in

                //create a new temporary list for storing items we found after filtering
                List<Ecode> temp_list = new ArrayList<Ecode>();

                // The filter always runs over arrayList, the full list loaded in initComponent, so
                // deleting characters widens the results again.
                for(int i=0;i<arrayList.size();i++) {//run a loop through the main data list to search for item
                    String name = arrayList.get(i).getName().toLowerCase();// get the name of the item

                    String code = arrayList.get(i).getEcode().toLowerCase();

                    if (name.contains(searchString) || code.contains(searchString)){// check if the item name or code contains our edittext string.
                        temp_list.add(arrayList.get(i));// add it to the new list
                    }
                }

                // refresh the list with filtered data
                recyclerView.setLayoutManager(new LinearLayoutManager(EcodeActivity.this));
                // A new adapter is built on every keystroke, so both click listeners must be
                // attached again below, or filtered items would not open their details.
                adapterListECode = new AdapterListECode(EcodeActivity.this, temp_list);
                recyclerView.setAdapter(adapterListECode);
                adapterListECode.notifyDataSetChanged();  // data set changed

                adapterListECode.setOnClickListener(new AdapterListECode.OnClickListener() {
                    @Override
                    public void onItemClick(View view, Ecode obj, int pos) {
                        // The selection must be stored before the fragment is added, since the
                        // fragment gets no arguments.
                        Constants.currentECode = obj;
                        showDialogFullscreen();
                    }
                });

                adapterListECode.setOnItemClickListener(new AdapterListECode.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, Ecode obj, int pos) {
                        Constants.currentECode = obj;

                        showDialogFullscreen();


                    }
                });

            }});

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


        // Tools.setSystemBarColor is applied after the toolbar is set up, matching
        // Category_Activity.
        title.setText("حلال فوڈ سرچ");
        Tools.setSystemBarColor(this);
    }

    private void initComponent() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        search_bar = findViewById(R.id.search_bar);
        search = findViewById(R.id.search);

        // The full list stays in arrayList as the source for every later filter, and the adapter
        // first shows all of it.
        arrayList = readDB();

        adapterListECode = new AdapterListECode(this, arrayList);
        recyclerView.setAdapter(adapterListECode);

        // Both listener types do the same thing, so a tap opens the details whichever callback the
        // adapter fires.
        adapterListECode.setOnClickListener(new AdapterListECode.OnClickListener() {
            @Override
            public void onItemClick(View view, Ecode obj, int pos) {
                Constants.currentECode = obj;
                showDialogFullscreen();
            }
        });

        adapterListECode.setOnItemClickListener(new AdapterListECode.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Ecode obj, int pos) {
                Constants.currentECode = obj;
                showDialogFullscreen();

            }
        });
    }

    private void showDialogFullscreen() {
        FragmentManager fm = getSupportFragmentManager();
        ECodeDetailsFragment singlePageFragment = new ECodeDetailsFragment();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The fragment is added over android.R.id.content and pushed on the back stack, so Back
        // removes it and returns to the list without recreating this activity.
        fragmentTransaction.add(android.R.id.content, singlePageFragment).addToBackStack(null).commit();

    }

    /**
     * The list comes straight from DatabaseHelper on each call, and initComponent calls it once.
     */
    private List<Ecode> readDB() {
       DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
       return db.getEcodesList();

    }
}
