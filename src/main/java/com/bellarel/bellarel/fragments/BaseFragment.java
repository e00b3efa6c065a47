/*
 * Base fragment with a helper, openAcitivty, that starts an activity of the given class with the
 * bundle's entries added to the intent as extras.
 */
package com.bellarel.bellarel.fragments;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    protected void openAcitivty(Bundle bundle, Class<?> c) {
        Intent i = new Intent(getActivity(), c);
        i.putExtras(bundle);
        startActivity(i);
    }
}
