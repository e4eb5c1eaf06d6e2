/*
 * Offers one dialog item per storage card and opens the file selector rooted at the chosen card.
 * getInstance keeps one shared instance: the card list from its first call is kept, and later
 * calls only swap in a new activity.
 */
package com.oblerio.yixin.core.chat.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.oblerio.yixin.common.utils.SDCardUtils2;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.date.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class StorageChooser
{
	public interface StorageChooserListener
	{
	}

	private StorageChooserListener listener = null;
	private Activity activity;
	private Bundle arguments;
	private AlertDialog dialog;
	private List<SDCardUtils2.SDCardStat> stats;
	private static StorageChooser instance;

	public StorageChooser(Activity activity, List<SDCardUtils2.SDCardStat> stats)
	{
		this.activity = activity;
		this.stats = stats;
	}

	public void setArguments(Bundle arguments)
	{
		this.arguments = arguments;
	}

	public static StorageChooser getInstance(Activity activity,
	        List<SDCardUtils2.SDCardStat> stats)
	{
		if (instance == null)
		{
			instance = new StorageChooser(activity, stats);
		}
		if (instance.activity != activity)
		{
			instance.activity = activity;
			instance.resetDialog();
		}
		return instance;
	}

	public void showDialog()
	{
		List<String> labels = new ArrayList<>();
		// Labels are numbered from 1, so with two cards item 0 is labelled card 1 and maps to
		// stats.get(0).
		for (int i = 1; i < stats.size() + 1; i++)
		{
			labels.add("存储卡" + i);
		}
		new AlertDialog.Builder(activity).setTitle(R.string.chose_operation)
		        .setItems(labels.toArray(new String[0]),
		                new DialogInterface.OnClickListener()
		                {
			                @Override
			                public void onClick(DialogInterface dialog,
			                        int which)
			                {
				                SDCardUtils2.SDCardStat stat = stats.get(which);
				                // The bundle is created once and reused, so each choice overwrites
				                // rootPath and keeps any other arguments set through setArguments.
				                if (arguments == null)
				                {
					                arguments = new Bundle();
				                }
				                arguments.putString("rootPath", stat.rootPath);
				                AppHelper.openFileSelector(activity, arguments);
			                }
		                })
		        .setNegativeButton("取消", null).show();
	}

	private void resetDialog()
	{
		dialog = null;
	}
}
