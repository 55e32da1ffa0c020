/*
 * Dialog that downloads an APK from a stored URL and then offers to install it. The confirm button
 * first starts the download into the APK folder on external storage, showing progress and disabled
 * while it runs. On success it becomes an install button that opens the package installer and
 * closes the dialog; on failure it is enabled again to retry. The cancel button just closes the
 * dialog.
 */
package com.solmelix.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hotpost.www.jyxcodelibrary.R;
import com.solmelix.uitl.Constants;
import com.solmelix.uitl.HandleFile;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 下载提示框: 确定后把apk下载到Constants.Sd_File_Apk, 完成后提示安装
 */
public class UpdataDialog extends Dialog implements View.OnClickListener {

	private TextView tipView;
	private ProgressBar pbar;
	private Button okButton;
	private String url;
	/**
	 * Null until a download succeeds; it decides whether the confirm button downloads or installs.
	 */
	private File apk;

	public UpdataDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updata_dialog_ui);
		tipView = (TextView) findViewById(R.id.updata_tip);
		pbar = (ProgressBar) findViewById(R.id.updata_pbar);
		okButton = (Button) findViewById(R.id.updata_ok);
		okButton.setOnClickListener(this);
		findViewById(R.id.updata_cancel).setOnClickListener(this);
	}

	public void seturl(String url, String pakage) {
		// Only the URL is stored; it must be set before the confirm button is pressed.
		this.url = url;
	}

	public void setTstr(String str) {
		tipView.setText(str);
	}

	public void settext(String str) {
		okButton.setText(str);
	}

	/**
	 * false时返回键和点击外部不能关闭, 只能用按钮关闭
	 */
	public void setboolean(boolean iscancel) {
		// Only controls cancellation by back key; touches outside are governed separately by
		// setCanceledOnTouchOutside.
		setCancelable(iscancel);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.updata_cancel) {
			dismiss();
		} else if (apk != null) {
			install();
		} else {
			download();
		}
	}

	private void download() {
		// Disabled so a second press cannot start a second download.
		okButton.setEnabled(false);
		pbar.setVisibility(View.VISIBLE);
		// The file name is the URL's last path segment, e.g. "x/y/app.apk" is saved as "app.apk"
		// in the APK folder.
		String target = HandleFile.getinstance().SDPath + Constants.Sd_File_Apk + "/" + url.substring(url.lastIndexOf('/') + 1);
		new FinalHttp().download(url, target, new AjaxCallBack<File>() {
			@Override
			public void onLoading(long count, long current) {
				// A total of zero or less means the size is unknown, so the bar is left as is.
				if (count > 0) {
					// Multiplying the longs before dividing keeps precision, e.g. 2,500,000 of
					// 10,000,000 gives 25.
					pbar.setProgress((int) (current * 100 / count));
				}
			}

			@Override
			public void onSuccess(File file) {
				// Storing the file switches the next confirm press to install.
				apk = file;
				pbar.setProgress(100);
				tipView.setText(R.string.updata_install_tip);
				okButton.setText(R.string.updata_install);
				okButton.setEnabled(true);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				pbar.setVisibility(View.GONE);
				tipView.setText(R.string.updata_down_fail);
				// apk stays null, so the next press downloads again.
				okButton.setEnabled(true);
			}
		});
	}

	private void install() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK is needed because the dialog's context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
		dismiss();
	}
}
