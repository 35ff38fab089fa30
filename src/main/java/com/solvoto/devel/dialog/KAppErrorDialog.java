/*
 * Builds an alert dialog preset with an "Error" title, an alert icon and an OK button whose press
 * is forwarded to a callback.
 */
package com.solvoto.devel.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.solvoto.devel.R;

public class KAppErrorDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener
{


	public static interface DialogCallback
	{
		public boolean onOkClicked(DialogInterface dialog) ;
	}

	/**
	 * May be null; OK then only closes the dialog.
	 */
	protected DialogCallback callback = null ;

	public KAppErrorDialog(Context context, DialogCallback cb)
	{
		super(context) ;
		this.callback = cb ;
		throw new NoSuchMethodError() ;
	}

	public KAppErrorDialog(Context context, int theme, DialogCallback cb)
	{
		super(context, theme);

		this.callback = cb ;
		
		setTitle("Error") ;
		setIcon(R.drawable.ic_dialog_alert_holo_light);
		setPositiveButton("OK", this) ;
	}

	@Override
	public AlertDialog create ()
	{
		return super.create() ;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Only the positive button reaches the callback, and the boolean it returns is ignored.
		if (which == DialogInterface.BUTTON_POSITIVE)
		{
			if (callback != null)
			{
				callback.onOkClicked(dialog) ;
			}
		}
	}
	public boolean onOkClicked(DialogInterface dialog)
	{
		return false ;
	}

}
