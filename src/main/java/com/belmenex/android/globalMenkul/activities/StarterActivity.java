package com.belmenex.android.globalMenkul.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import app.network.task.GlobalPhoneConfigTask;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.listener.BooleanListener;

/**
 * Checks for a network connection and offers a retry when it is missing; otherwise runs the startup task
 * and opens the login screen when it reports success.
 */
public class StarterActivity extends BaseActivity
{

	/**
	 * Setting online here comes before the connection check and the config task run.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		DefaultApplication.online = true;

		setContentView(R.layout.layout_starter_activity);

		// Only continue when this activity is the root of its task
		if (!isTaskRoot())
			finish();
		else
			checkConnectionAndLogin();

	}

	private void checkConnectionAndLogin()
	{

		// Connection does not exist warning.
		if (!isNetworkConnected(this))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(translations[49][languageIndex]);
			// The dialog cannot be dismissed. Retry runs the check again, which shows a new dialog
			// if the device is still offline.
			builder.setMessage(translations[48][languageIndex]).setCancelable(false).setPositiveButton(translations[18][languageIndex], new DialogInterface.OnClickListener()
			{
				public void onClick(final DialogInterface dialog, final int id)
				{
					try
					{
						dialog.dismiss();
						checkConnectionAndLogin();
					}
					catch (Exception exc)
					{
						exc.printStackTrace();
					}
				}
			});
			final AlertDialog warning = builder.create();
			warning.setCancelable(false);
			warning.show();
		}
		else
		{
			BooleanListener mListener = new BooleanListener()
			{
				@Override
				public void onBooleanChanged(boolean e)
				{
					// Only a true result continues to login; on false this screen stays open with
					// no further action.
					if (e)
					{
						Intent login = new Intent(StarterActivity.this, Login.class);
						startActivity(login);
						StarterActivity.this.finish();
					}
				}
			};

			GlobalPhoneConfigTask phoneConfig = new GlobalPhoneConfigTask(DefaultApplication.getAppContext(), mListener);
			phoneConfig.execute();

		}
	}

}
