/*
 * Renames a collection whose current label arrives in the arguments. The Rename button stays
 * disabled while the field is blank; this is checked in onStart and again after each edit. On
 * Rename the input is trimmed. An unchanged name just closes the dialog. A change of letter case
 * only, or a name no other collection holds, performs the rename. A name that is already taken
 * shows an inline error, which the next edit hides. The rename clears the user setting kept under
 * the old label, relabels, sorts and saves the collections, then broadcasts the change and shows a
 * toast.
 */
package com.taltazo.myorganizer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taltazo.myorganizer.data.Data;
import com.taltazo.myorganizer.data.MyCollections;
import com.taltazo.myorganizer.model.CollectionModel;

public class DlgFragmentRenameCollection extends DialogFragment implements TextWatcher {
    private static String COLLECTION_NAME = "collectionName";

    /**
     * Label the collection had when the dialog was created; it is used to find the collection
     * again and in the messages.
     */
    private String mCollectionName;

    /**
     * Only the label is stored, so the collection is found again by that name when Rename is
     * clicked.
     */
    public static DlgFragmentRenameCollection newInstance(CollectionModel collection) {
        DlgFragmentRenameCollection frag = new DlgFragmentRenameCollection();
        Bundle args = new Bundle();
        args.putString(COLLECTION_NAME, collection.getLabel());
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            mCollectionName = args.getString(COLLECTION_NAME);
        }

        View dlgView = getActivity().getLayoutInflater().inflate(R.layout.dialog_rename_collection, null);

        EditText editText = (EditText) dlgView.findViewById(R.id.edit1_collection_edit);
        editText.addTextChangedListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dlgView);
        // The placeholder is replaced in onShow, so a rejected name leaves the dialog open and
        // shows the error instead of closing it.
        builder.setPositiveButton("Rename", null);
        builder.setNegativeButton("Cancel", null);

        final AlertDialog dlg = builder.create();
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Button b = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        onRenameButtonClicked();
                    }

                });
                
                b = dlg.getButton(AlertDialog.BUTTON_NEGATIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                    
                });
            }

        });
        dlg.setCanceledOnTouchOutside(false);
        dlg.setTitle("Collection " + mCollectionName);
        return dlg;
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dlg = (AlertDialog) getDialog();
        Button renameBtn = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
        // super.onStart() shows the dialog, so the positive button exists only from here on.
        // Rename is enabled only while the field holds non-blank text, also when the dialog
        // starts again with text in it.
        EditText editText = (EditText) dlg.findViewById(R.id.edit1_collection_edit);
        renameBtn.setEnabled(editText.getText().toString().trim().length() > 0);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides an earlier "already exists" error.
        getDialog().findViewById(R.id.edit1_collection_error).setVisibility(View.GONE);
        boolean enabled = (s.toString().trim().length() > 0);
        Button b = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        b.setEnabled(enabled);
    }

    private void onRenameButtonClicked() {
        EditText editText = (EditText) getDialog().findViewById(R.id.edit1_collection_edit);
        String newName = editText.getText().toString().trim();
        // Example: with old label "Work", typing "  Work " trims to "Work", and the dialog closes
        // with nothing changed.
        if (newName.equals(mCollectionName)) {
            dismiss();
        }
        else {
            MyCollections my = Data.getMyCollections();
            CollectionModel oldCollection = my.findCollection(mCollectionName, null);
            // Example: "work" renamed to "Work" matches ignoring case, so it is renamed directly
            // without the duplicate lookup.
            boolean isSame = (newName.compareToIgnoreCase(mCollectionName) == 0);
            if (isSame) {
                renameCollectionTruly(oldCollection, newName);
            }
            else {
                // A non-null result blocks the rename and keeps the dialog open with the error
                // text shown.
                CollectionModel newCollection = my.findCollection(newName, oldCollection);
                if (newCollection != null) {
                    String errMsg = String.format("Collection \"%s\" already exists.\nPlease choose a different name.",
                            newName);
                    TextView tv = (TextView) getDialog().findViewById(R.id.edit1_collection_error);
                    tv.setText(errMsg);
                    tv.setVisibility(View.VISIBLE);
                }
                else {
                    renameCollectionTruly(oldCollection, newName);
                }
            }
        }
    }

    private void renameCollectionTruly(CollectionModel oldCollection, String newName) {
        // The setting stored under the old label is cleared before setLabel, because after that
        // getLabel no longer returns the old key.
        Data.userSettings().appsInCollection(oldCollection.getLabel()).set(null);

        oldCollection.setLabel(newName);
        oldCollection.setDirty(true);
        // Sorting follows the label change, and saving comes after the sort.
        Data.getMyCollections().sort();
        Data.getMyCollections().save();

        // The broadcast carries both names; the dialog's stored name is still the old one at this
        // point.
        BroadcastOrganizer.collectionRenamed(getActivity(), mCollectionName, newName);

        CharSequence msg = String.format("Collection \"%s\" is renamed to \"%s\".", mCollectionName, newName);
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        dismiss();
    }

}
