/*
 * Runtime permission helper built fluently: with(activity), then the request code and permissions,
 * then request(). Permissions already held go straight to the activity's onPermissionGranted, if
 * the activity implements PermissionCallback; the rest go to the system dialog, whose answer
 * arrives in the activity's own onRequestPermissionsResult.
 */
package com.solmelix.permissionutil;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请: 已有的权限回调给实现PermissionCallback的Activity, 没有的向系统申请
 */
public class EasyPermission {

	public interface PermissionCallback {
		void onPermissionGranted(int requestCode, List<String> perms);

		void onPermissionDenied(int requestCode, List<String> perms);
	}

	private Activity activity;
	private int requestCode;
	private String[] permissions;

	private EasyPermission(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Each call makes a new builder, so no state is shared between requests.
	 */
	public static EasyPermission with(Activity activity) {
		return new EasyPermission(activity);
	}

	public EasyPermission addRequestCode(int requestCode) {
		this.requestCode = requestCode;
		return this;
	}

	public EasyPermission permissions(String... permissions) {
		this.permissions = permissions;
		return this;
	}

	/**
	 * permissions(...) must be called first; a null array fails in the loop.
	 */
	public void request() {
		List<String> granted = new ArrayList<String>();
		List<String> denied = new ArrayList<String>();
		for (String perm : permissions) {
			(ContextCompat.checkSelfPermission(activity, perm) == PackageManager.PERMISSION_GRANTED ? granted : denied).add(perm);
		}
		// An activity that does not implement the callback gets no notice of granted permissions.
		if (!granted.isEmpty() && activity instanceof PermissionCallback) {
			((PermissionCallback) activity).onPermissionGranted(requestCode, granted);
		}
		// Only the missing ones are requested, under the same code; onPermissionDenied is never
		// called from this class.
		if (!denied.isEmpty()) {
			ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
		}
	}
}
