/*
 * Shows a dialog for choosing how widely a question is published, with three options marked by
 * indicator views. Each show call builds a new dialog, clamps the initial choice and hides the
 * parent option when there is no parent community. Tapping an option updates mSelect and the
 * indicators through setSelect. OK and cancel report a code through the callback and close the
 * dialog, and the caller reads the choice with getSelect.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.callback.SSDialogCallback;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetParentCommList;
import com.selvoza.android.sixsixneighborhoods.util.SSQuestionUtil;

public class SSPubRangeDialog {
	public static final String TAG = SSPubRangeDialog.class.getSimpleName();

	/**
	 * The choice survives after the dialog closes; cancel does not roll back taps made before it.
	 */
	private int mSelect = 0;
	/**
	 * Indicators of the latest dialog; setSelect needs them assigned first.
	 */
	private View aroundBtn;
	private View selfBtn;
	private View parentBtn;
	
	public Dialog create(Activity activity)
	{
		Dialog ssDialog = new Dialog(activity, R.style.ss_operation_dialog);
		ssDialog.setCanceledOnTouchOutside(true);
		Window win = ssDialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();

		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.x = 0;
		params.y = 0;
		win.setAttributes(params);

		return ssDialog;
	}
	
	/**
	 * 发表问题  公开范围
	 * @param pub 公开范围  0 是周边小区、1 是仅本小区、2 是仅父级小区
	 */
	public Dialog show(Activity activity, int pub, final SSDialogCallback callback)
	{
		final Dialog dialog = create(activity);
		// Out-of-range input is clamped, so -1 becomes 0 and 5 becomes 2.
		if(pub < 0)
			pub = 0;
		else if(pub > 2)
			pub = 2;
		mSelect = pub;
		dialog.setContentView(R.layout.widget_pub_range);
		
		View aroundBtnItem = dialog.findViewById(R.id.rl_item_around_comm);
		View selfBtnItem = dialog.findViewById(R.id.rl_item_only_self_comm);
		View parentBtnItem = dialog.findViewById(R.id.rl_item_only_parent);
		View cancelBtn = dialog.findViewById(R.id.tv_btn_cancel);
		View okBtn = dialog.findViewById(R.id.tv_btn_ok);
		
		//检测是否有父级小区
		NetParentCommList parentComm = SSQuestionUtil.getInstance().getParentComm();
		// With no parent community, or an empty parent name or city, the parent option is hidden
		// and a preset of 2 falls back to 0.
		if (parentComm == null 
				|| ExIs.getInstance().isEmpty(parentComm.parentCommunityName)
				|| ExIs.getInstance().isEmpty(parentComm.parentCity))
		{
			parentBtnItem.setVisibility(View.GONE);
			if(mSelect == 2)
				mSelect = 0;
		}
		
		aroundBtn = dialog.findViewById(R.id.iv_range_select_around);
		selfBtn = dialog.findViewById(R.id.iv_range_select_self);
		parentBtn = dialog.findViewById(R.id.iv_range_select_parent);
		
		// Called after the indicators are looked up, because setSelect uses them.
		setSelect();
		
		dialog.show();
		
		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// All five views share this listener and are told apart by view id; OK and cancel
				// both pass null data.
				switch (v.getId())
				{
					case R.id.rl_item_around_comm:
						mSelect = 0;
						setSelect();
						break;
					
					case R.id.rl_item_only_self_comm:
						mSelect = 1;
						setSelect();
						break;
						
					case R.id.rl_item_only_parent:
						mSelect = 2;
						setSelect();
						break;
						
					case R.id.tv_btn_cancel:
						if(callback != null)
						{
							callback.onClick(SSDialogCallback.DIALOG_CANNEL, null);
						}
						dialog.dismiss();
						break;
						
					case R.id.tv_btn_ok:
						if(callback != null)
						{
							callback.onClick(SSDialogCallback.DIALOG_OK, null);
						}
						dialog.dismiss();
						break;
						
					default:
						break;
				}
			}
		};
		
		aroundBtnItem.setOnClickListener(listener);
		selfBtnItem.setOnClickListener(listener);
		parentBtnItem.setOnClickListener(listener);
		
		cancelBtn.setOnClickListener(listener);
		okBtn.setOnClickListener(listener);
		
		return dialog;
	}
	
	public int getSelect()
	{
		return mSelect;
	}
	
	private void setSelect()
	{
		// Exactly one indicator is shown: values of 0 or below mark the surrounding option, 1
		// marks the own option and anything higher marks the parent option.
		aroundBtn.setVisibility(View.GONE);
		selfBtn.setVisibility(View.GONE);
		parentBtn.setVisibility(View.GONE);
		
		if(mSelect <= 0)
		{
			aroundBtn.setVisibility(View.VISIBLE);
		}else if(mSelect == 1)
		{
			selfBtn.setVisibility(View.VISIBLE);
		}else
		{
			parentBtn.setVisibility(View.VISIBLE);
		}
	}
}
