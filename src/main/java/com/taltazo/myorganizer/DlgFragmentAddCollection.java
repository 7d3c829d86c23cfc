/*
 * Shows a dialog that asks for a collection name and adds it through Data.getMyCollections(). OK
 * adds the name and closes on success. Next adds it, clears the field and stays open, and Cancel
 * closes. Button clicks are wired in onShow to replace the default handlers, so a failed add
 * leaves the dialog open with an error line. A text watcher and onStart enable OK and Next only
 * for non-blank input. A successful add also broadcasts COLLECTION_ADDED.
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

public class DlgFragmentAddCollection extends DialogFragment implements TextWatcher
{
	/**
	 * Argument key that decides whether the Next button exists.
	 */
	private static String HAS_NEXT_BUTTON = "hasNextButton";

	public static DlgFragmentAddCollection newInstance(boolean hasNextButton)
	{
		DlgFragmentAddCollection frag = new DlgFragmentAddCollection();
		Bundle args = new Bundle();
		args.putBoolean(HAS_NEXT_BUTTON, hasNextButton);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
        // A missing argument or key defaults to showing Next.
        boolean hasNextButton = true;
        Bundle args = getArguments();
        if (args != null)
                hasNextButton = args.getBoolean(HAS_NEXT_BUTTON, true);

		View dlgView = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_collection, null);
		EditText et = (EditText)dlgView.findViewById(R.id.add_collection_edit);
		et.addTextChangedListener(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(dlgView);
		// The buttons are created with null listeners here and get their real handlers in onShow.
		builder.setPositiveButton("OK", null);
		builder.setNegativeButton("Cancel", null);
		if (hasNextButton)
			builder.setNeutralButton("Next", null);
		final AlertDialog dlg = builder.create();
		dlg.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				// A click listener set directly on the Button replaces the dialog's own handling,
				// so OK closes only when addCollection returns a name.
				Button button = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
				button.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						if (addCollection(false) != null)
							dismiss();
					}
				});

				button = dlg.getButton(AlertDialog.BUTTON_NEUTRAL);
				button.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						onNextButtonClicked();
					}
				});

				button = dlg.getButton(AlertDialog.BUTTON_NEGATIVE);
				button.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						dismiss();
					}
				});
			}
		});
		// Touching outside does not close the dialog. Only Cancel, or OK after a successful add,
		// closes it.
		dlg.setCanceledOnTouchOutside(false);
		dlg.setTitle("Add Collection");

		return dlg;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// OK and Next are enabled only while the field holds a non-blank name, also when the
		// dialog starts again with text in it. afterTextChanged keeps them in step.
		EditText et = (EditText)getDialog().findViewById(R.id.add_collection_edit);
		boolean enabled = (et.getText().toString().trim().length() > 0);
		Button button = ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
		button.setEnabled(enabled);
		button = ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL);
		if (button != null)
			button.setEnabled(enabled);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Any edit hides the previous error.
		getDialog().findViewById(R.id.add_collection_error).setVisibility(View.INVISIBLE);

		// Whitespace-only input counts as empty. For example, "  " trims to length 0, which
		// disables both buttons.
		boolean enabled = (s.toString().trim().length() > 0);

		Button button = ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
		button.setEnabled(enabled);
		button = ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL);
		if (button != null)
			button.setEnabled(enabled);
	}

	private String addCollection(boolean forNextClick)
	{
		// The name is trimmed before adding, so "Games " is stored and reported as "Games".
		String collection = ((EditText)getDialog().findViewById(R.id.add_collection_edit)).getText().toString().trim();
		MyCollections myCollections = Data.getMyCollections();
		int addCollectionResult = myCollections.addCollection(collection);
		if (addCollectionResult == MyCollections.ERR_SUCCEED)
		{
			BroadcastOrganizer.collectionAdded(getActivity(), collection);
			
			CharSequence msg = String.format("Collection \"%s\" is added.", collection);
			// Next uses the short toast because the dialog stays open for another entry.
			Toast.makeText(getActivity(), msg, forNextClick ? Toast.LENGTH_SHORT
		                                           : Toast.LENGTH_LONG).show();
		}
		else
		{
			if (addCollectionResult == MyCollections.ERR_DUPLICATE)
			{
				// show error message
				String errMsg = String.format("Collection \"%s\" already exists.", collection);
				TextView tv = (TextView)getDialog().findViewById(R.id.add_collection_error);
				tv.setText(errMsg);
				tv.setVisibility(View.VISIBLE);
			}
			else if (addCollectionResult == MyCollections.ERR_DUP_CASEINSENSITIVE)
			{
				// show error message
				String errMsg = String.format("Collection \"%s\" already exists but upper-lower cases maybe different.", collection);
				TextView tv = (TextView)getDialog().findViewById(R.id.add_collection_error);
				tv.setText(errMsg);
				tv.setVisibility(View.VISIBLE);
			}
			else // error
			{
				// show error message
				String errMsg = "Add Collection Error. Please re-try.";
				TextView tv = (TextView)getDialog().findViewById(R.id.add_collection_error);
				tv.setText(errMsg);
				tv.setVisibility(View.VISIBLE);
			}
			// A null return tells both callers that nothing was added.
			collection = null;
		}
		return collection;
	}

	private void onNextButtonClicked()
	{
		String addedColl = addCollection(true);
		if (addedColl != null)
		{
			EditText et = (EditText)getDialog().findViewById(R.id.add_collection_edit);
			// Clearing the text fires afterTextChanged, which disables OK and Next until a new
			// name is typed.
			et.setText("");
			et.setHint("Type Another Collection Name.");
		}
	}
}
