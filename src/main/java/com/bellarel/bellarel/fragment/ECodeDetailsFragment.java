/*
 * Shows a dialog with the details of the item held in the shared static Constants.currentECode,
 * which must be assigned before the dialog is shown, since onCreateView reads it without a null
 * check. onCreateDialog first strips the title bar from the dialog window. onCreateView then
 * inflates the layout, copies each getter's text into its view, picks an icon and background
 * colour from the status text, and wires the close button to dismiss the dialog.
 */
package com.bellarel.bellarel.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bellarel.bellarel.R;
import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.utils.ThemeUtil;

public class ECodeDetailsFragment extends DialogFragment {

    private View root_view, back_layout;
    /**
     * These views are looked up and filled only once, in onCreateView, so a later change to
     * currentECode does not update a dialog that is already showing.
     */
    TextView status, title, name, uses, extra_uses, health_info, source, ecode, other_name;
    ImageView icon;

    public ECodeDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setup theme
        ThemeUtil.setupThemeActivity(getActivity(), getActivity().getWindow(), false);

        // data from and to views
        root_view = inflater.inflate(R.layout.dialog_ecode_details, container, false);
        status = root_view.findViewById(R.id.status);
        title = root_view.findViewById(R.id.title);
        icon = root_view.findViewById(R.id.icon);
        back_layout = root_view.findViewById(R.id.back_layout);
        name = root_view.findViewById(R.id.name);
        uses = root_view.findViewById(R.id.uses);
        extra_uses = root_view.findViewById(R.id.extra_uses);
        health_info = root_view.findViewById(R.id.health_info);
        source = root_view.findViewById(R.id.source);
        ecode = root_view.findViewById(R.id.ecode);
        other_name = root_view.findViewById(R.id.other_name);

        // data from and to views
        title.setText(Constants.currentECode.getName());
        status.setText(Constants.currentECode.getStatus());
        name.setText(Constants.currentECode.getName());
        uses.setText(Constants.currentECode.getUses());
        extra_uses.setText(Constants.currentECode.getExtra_uses());
        health_info.setText(Constants.currentECode.getHealth_info());
        source.setText(Constants.currentECode.getSource());
        ecode.setText(Constants.currentECode.getEcode());
        other_name.setText(Constants.currentECode.getOther_name());
        // These are substring tests checked in this order, so a status containing both "al" and
        // "sh" takes the first branch. Any status matching neither, including an empty one, falls
        // to the last branch, and a null status would throw here.
        if (Constants.currentECode.getStatus().contains("al")) {
            icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_verified_user));
            back_layout.setBackgroundColor(getResources().getColor(R.color.light_green_400));
        } else if (Constants.currentECode.getStatus().contains("sh")) {
            icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_report));
            back_layout.setBackgroundColor(getResources().getColor(R.color.brown_300));
        } else {
            icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_error_outline));
            back_layout.setBackgroundColor(getResources().getColor(R.color.red_500));
        }

        // close button
        ImageButton bt_close = root_view.findViewById(R.id.bt_close);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss() closes the dialog and removes this fragment.
                dismiss();
            }
        });

        return root_view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is added to the window, which is why
        // this runs here, before the fragment attaches the view returned by onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
