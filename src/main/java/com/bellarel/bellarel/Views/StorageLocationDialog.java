/*
 * Lets the user pick a storage path from a titleless single-choice list. setData must run first:
 * it stores the calling SettingsActivity and fetches the writable paths from MaktabaUtils.
 * onCreateView then builds the list from those paths. A tap hands the chosen path string back to
 * the activity's setStorageLocation and dismisses the dialog.
 */
package com.bellarel.bellarel.Views;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bellarel.bellarel.R;
import com.bellarel.bellarel.utils.MaktabaUtils;
import com.bellarel.bellarel.activities.SettingsActivity;

import java.util.List;

/**
 * A dialog listing the writable storage locations to choose from.
 */
public class StorageLocationDialog extends DialogFragment {

    private ListView lvStorageLoc;
    /**
     * Path list captured when setData runs; it is not fetched again when the dialog is shown.
     */
    private List<String> data;
    private SettingsActivity activity;

    public StorageLocationDialog() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.list_view_storage, container, false);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Dereferences activity, so a dialog shown without a prior setData call fails here with a
        // NullPointerException.
        Context c = activity.getApplicationContext();
        lvStorageLoc = rootView.findViewById(R.id.lv_storage_locations);
        lvStorageLoc.setAdapter(new ArrayAdapter<String>(
                                    c,
                                    R.layout.list_black_text,
                                    data));
        lvStorageLoc.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvStorageLoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds plain Strings, so the item at the tapped position is the path
                // itself.
                String path = (String)lvStorageLoc.getItemAtPosition(position);
                activity.setStorageLocation(path);
                getDialog().dismiss();
            }
        });

        return rootView;
    }

    /**
     * Fetches the writable paths at call time and keeps the activity for both the adapter context
     * and the selection callback.
     */
    public void setData(SettingsActivity activity)
    {
        this.data = MaktabaUtils.getWritablePaths(activity.getApplicationContext());
        this.activity = activity;
    }
}
