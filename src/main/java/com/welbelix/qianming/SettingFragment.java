/*
 * Builds the settings screen. It has a rate button, feedback and contact buttons that open the
 * same external profile, a button that clears cached files under UIApplication.mAppPath, and a
 * list of recommended apps. Each button handler catches any Throwable, so a failing action shows
 * nothing. The app list comes from RemoteManager.recommandApps and is hidden, along with its
 * header, in review mode. Each row's icon loads through Fresco, and tapping either the row or its
 * download button sends the app's download URL to UpdateDialog.goToDownload.
 */
package com.welbelix.qianming;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loveplusplus.update.UpdateDialog;
import com.welbelix.lib.AppInfo;
import com.welbelix.lib.DisplayUtil;
import com.welbelix.lib.FileHelper;
import com.welbelix.lib.PackageUtils;
import com.welbelix.lib.RateManager;
import com.welbelix.lib.RemoteManager;
import com.qq.e.ads.banner.BannerView;

import java.io.File;
import java.util.ArrayList;

public class SettingFragment extends Fragment {
	BannerView bv;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_setting, container, false);
		DisplayUtil.updateNotch(v.findViewById(R.id.status_bar), getActivity());
        Button btn =  (Button) v.findViewById(R.id.btn_rate);
        btn.setOnClickListener(new View.OnClickListener () {

			@Override
			public void onClick(View v) {
				try {
					RateManager.sharedManager().rateMe(getActivity());
				} catch (Throwable ex) {
					
				}
			}
        });
        btn =  (Button) v.findViewById(R.id.btn_feedback);
        btn.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				try {
					PackageUtils.jumpToWeiboProfileInfo(getActivity(), "1234567890");
				} catch (Throwable ex) {
					
				}
			}
		});
        btn =  (Button) v.findViewById(R.id.btn_contact);
        btn.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				try {
					PackageUtils.jumpToWeiboProfileInfo(getActivity(), "1234567890");
				} catch (Throwable ex) {
					
				}
			}
        });
        btn =  (Button) v.findViewById(R.id.btn_clear);
        btn.setOnClickListener(new View.OnClickListener () {

			@Override
			public void onClick(View v) {
				try {
					// Passes the app path directory to FileHelper; the success toast appears only
					// if that call returns without throwing.
					FileHelper.deleteFilesIndirectory(new File(UIApplication.mAppPath));
					Toast.makeText(getActivity(), "清除缓存成功", Toast.LENGTH_SHORT).show();
				} catch (Throwable ex) {
					
				}
			}
        });
        // Fresco must be initialised before the SimpleDraweeView rows below are inflated; it runs
        // again on every view creation.
        Fresco.initialize(getActivity());
        TextView tvHeaderApps = (TextView) v.findViewById(R.id.header_apps);
        LinearLayout layoutApps = (LinearLayout) v.findViewById(R.id.container_apps);
        if (RemoteManager.sharedManager().inReview()) {
        	tvHeaderApps.setVisibility(View.GONE);
        	layoutApps.setVisibility(View.GONE);
        } else {
        	ArrayList<AppInfo> appList = RemoteManager.sharedManager().recommandApps;
        	// A null list adds no rows, but the header stays visible.
        	for (int i = 0; appList != null && i < appList.size(); i++) {
        		final AppInfo appInfo = appList.get(i);
        		// Inflated with the container as parent so the row gets its layout params, then
        		// added by hand because attach is false.
        		ViewGroup layoutApp = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.item_app, layoutApps, false);
        		layoutApps.addView(layoutApp);
        		Uri uri = Uri.parse(appInfo.iconUrl); 
        		SimpleDraweeView draweeView =  (SimpleDraweeView) layoutApp.findViewById(R.id.imageView);  
        		draweeView.setImageURI(uri);
        		
        		TextView title = (TextView) layoutApp.findViewById(R.id.tv_title);
        		title.setText(appInfo.title);
        		TextView desc = (TextView) layoutApp.findViewById(R.id.tv_desc);
        		desc.setText(appInfo.desc);
        		Button btnDownload = (Button) layoutApp.findViewById(R.id.btn_download);
        		// Both the download button and the whole row start the same download for this app.
        		btnDownload.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						downloadApp(appInfo);
					}
				});
        		layoutApp.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						downloadApp(appInfo);
					}
				});
        	}
        }
        return v;
	}
	
	/**
	 * Hands the app's downloadUrl to UpdateDialog, using the application object from
	 * UIApplication.getApp rather than this fragment's activity.
	 */
	private void downloadApp(AppInfo app) {
		UpdateDialog.goToDownload(UIApplication.getApp(), app.downloadUrl);
	}
}
