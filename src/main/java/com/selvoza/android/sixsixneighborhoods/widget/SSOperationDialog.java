/*
 * Builds full-width dialogs and keeps track of them: a photo-source picker in two variants and an
 * add-question menu. Each show method makes a new Dialog through createDialog, sets its layout,
 * shows it, and then connects its views, mostly to the caller's listener. getInstance returns one
 * shared instance, so mSelPhotoDialog, tvCannel and mAddDialog hold the latest dialogs across
 * calls. setCancelListener only works after a picker show method has run, because tvCannel is
 * assigned only there.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.R;

public class SSOperationDialog
{
public static final String TAG = SSOperationDialog.class.getSimpleName();
	
	/**
	 * The picker dialog currently tracked; dismissSelectPhotoDialog sets it to null, and the
	 * dismiss listener does the same through that method.
	 */
	private Dialog mSelPhotoDialog;
	/**
	 * Cancel view of the most recently built picker, read later by setCancelListener.
	 */
	private TextView tvCannel;

	/**
	 * Add-question dialog last built by showOperationAddQuestion; only dismissAddDialog sets it
	 * back to null.
	 */
	private Dialog mAddDialog;

	/**
	 * Null-safe: a null or hidden dialog is left alone, so repeated calls are harmless.
	 */
	public void dismiss(Dialog dialog)
	{
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}
	
	public void show(Dialog dialog)
	{
		if (dialog != null && !dialog.isShowing())
		{
			dialog.show();
		}
	}
	
	/**
	 * The holder class is initialised on the first call here, so the instance is created lazily,
	 * and JVM class initialisation makes that thread-safe.
	 */
	public static SSOperationDialog getInstance()
	{
		return OperationDialogHolder.mgr;
	}
	
	/**
	 * Builds the dialog but does not show it: width fills the window and height wraps the content;
	 * the caller sets the layout.
	 */
	public Dialog createDialog(Activity activity)
	{
		Dialog mDialog = new Dialog(activity, R.style.ss_tag_dialog);
		mDialog.setCanceledOnTouchOutside(true);
		Window win = mDialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();

		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.x = 0;
		params.y = 0;
		win.setAttributes(params);
		return mDialog;
	}
	
	public SSOperationDialog showOperationSelectPhoto(final Activity activity, View.OnClickListener listener)
	{
		// Dismissing first means this method never stacks two pickers; any earlier dialog's
		// dismiss callback may arrive after the field holds the new one.
		dismiss(mSelPhotoDialog);
		mSelPhotoDialog = createDialog(activity);
		mSelPhotoDialog.setContentView(R.layout.widget_operation_select_photo_dialog);
		
		// Clears the field on any dismissal of the dialog it still holds, including back key and
		// outside touch. The nested call only nulls the field, because the dialog no longer counts
		// as showing at that point.
		mSelPhotoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// The identity check stops a late callback from an older picker from clearing the
				// newer dialog stored in the field.
				if (mSelPhotoDialog == dialog)
				{
					dismissSelectPhotoDialog();
				}
			}
		});
		
		if (!mSelPhotoDialog.isShowing())
		{
			mSelPhotoDialog.show();
		}
		
		// The content root closes the picker when tapped, unlike the Get variant, which passes the
		// tap to the caller.
		View vContent = mSelPhotoDialog.findViewById(R.id.wod_rl_content);
		TextView tvTakePhoto = (TextView) mSelPhotoDialog.findViewById(R.id.wod_tv_take_photo);
		TextView tvGetPhoto	 = (TextView) mSelPhotoDialog.findViewById(R.id.wod_tv_get_photo);
		tvCannel 	= (TextView) mSelPhotoDialog.findViewById(R.id.wod_tv_cannel);
		
		// Both photo options go to the caller's listener, which can tell them apart by view id;
		// this class does not close the dialog on these taps.
		tvTakePhoto.setOnClickListener(listener);
		tvGetPhoto.setOnClickListener(listener);

		vContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				dismissSelectPhotoDialog();
			}
		});
		
		tvCannel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				dismissSelectPhotoDialog();
			}
		});
		// Returns the shared instance so calls can be chained, for example with setCancelListener.
		return OperationDialogHolder.mgr;
	}
	
	/**
	 * 获取图册弹窗，返回键关闭弹窗并结束 activity
	 */
	public SSOperationDialog showOperationSelectPhotoGet(final Activity activity, View.OnClickListener listener)
	{
		// No earlier picker is dismissed here and no dismiss listener is set, so the field is
		// cleared only by dismissSelectPhotoDialog.
		mSelPhotoDialog = createDialog(activity);
		mSelPhotoDialog.setContentView(R.layout.widget_operation_select_photo_dialog);
		if (!mSelPhotoDialog.isShowing())
		{
			mSelPhotoDialog.show();
		}
		
		mSelPhotoDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Acts only on key-up, so one back press runs this once. The picker is dismissed
				// and cleared before the activity finishes. Returning false leaves the event to
				// the dialog's own handling.
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
				{
					dismissSelectPhotoDialog();
					activity.finish();
				}
				return false;
			}
		});
		
		View vContent = mSelPhotoDialog.findViewById(R.id.wod_rl_content);
		TextView tvTakePhoto = (TextView) mSelPhotoDialog.findViewById(R.id.wod_tv_take_photo);
		TextView tvGetPhoto	 = (TextView) mSelPhotoDialog.findViewById(R.id.wod_tv_get_photo);
		tvCannel 	= (TextView) mSelPhotoDialog.findViewById(R.id.wod_tv_cannel);
		
		tvTakePhoto.setOnClickListener(listener);
		tvGetPhoto.setOnClickListener(listener);
		
		vContent.setOnClickListener(listener);
		
		tvCannel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				dismissSelectPhotoDialog();
			}
		});
		return OperationDialogHolder.mgr;
	}
		
	
	/**
	 * Replaces the default close handler, so the given listener must dismiss the picker itself if
	 * that is wanted.
	 */
	public void setCancelListener(View.OnClickListener listener)
	{
		tvCannel.setOnClickListener(listener);
	}
	
	public void dismissSelectPhotoDialog()
	{
		// The field is cleared even when the dialog was already hidden, so getSelPhotoDialog
		// returns null afterwards.
		if (mSelPhotoDialog != null && mSelPhotoDialog.isShowing())
		{
			mSelPhotoDialog.dismiss();
		}
		mSelPhotoDialog = null;
	}

	public Dialog getSelPhotoDialog()
	{
		return mSelPhotoDialog;
	}
	
	//--------增加问题弹窗-------
	public void dismissAddDialog()
	{
		if (mAddDialog != null && mAddDialog.isShowing())
		{
			mAddDialog.dismiss();
		}
		mAddDialog = null;
	}
	
	public SSOperationDialog showOperationAddQuestion(final Activity activity, final Bitmap bitmap,
			String message, View.OnClickListener listener)
	{
		// Only a showing earlier dialog is dismissed; its own dismiss listener recycles the bitmap
		// it was given.
		if (mAddDialog != null && mAddDialog.isShowing())
		{
			mAddDialog.dismiss();
		}
		Dialog tag = createDialog(activity);
		mAddDialog = tag;
		// A final local copy, so the close handler targets this dialog even after mAddDialog has
		// been replaced.
		final Dialog addDialog = tag;
		addDialog.setContentView(R.layout.widget_operation_add_question_dialog_new);
		// The bitmap belongs to this dialog from here on: it is recycled on any dismissal, so the
		// caller should not draw it afterwards.
		addDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if (bitmap != null && !bitmap.isRecycled())
				{
					bitmap.recycle();
				}
			}
		});
		if (!addDialog.isShowing())
		{
			addDialog.show();
		}
		
		// A missing or already recycled bitmap leaves the layout's own background in place.
		if (bitmap != null && !bitmap.isRecycled())
		{
			View rootView = addDialog.findViewById(R.id.root_layout);
			rootView.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
		}
		
		TextView tvHelp  = (TextView) addDialog.findViewById(R.id.fmu_tv_help);
		TextView tvShare = (TextView) addDialog.findViewById(R.id.fmu_tv_share);
		TextView tvTalk  = (TextView) addDialog.findViewById(R.id.fmu_tv_talk);
		ImageView ivClose = (ImageView) addDialog.findViewById(R.id.fmu_iv_cancel);

		tvHelp.setOnClickListener(listener);
		tvShare.setOnClickListener(listener);
		tvTalk.setOnClickListener(listener);
		
		// Closing here does not clear mAddDialog; dismissAddDialog or the next show replaces it.
		ivClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				dismissDialog(addDialog);
			}
		});
		
		return OperationDialogHolder.mgr;
	}
	
	private static class OperationDialogHolder
	{
		private static final SSOperationDialog mgr = new SSOperationDialog();
	}

	public void dismissDialog(Dialog dialog)
	{
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}
}
