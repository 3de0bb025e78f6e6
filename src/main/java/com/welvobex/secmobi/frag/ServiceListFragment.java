package com.welvobex.secmobi.frag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.secure.sportal.entry.SPServiceSSOInfo;
import com.welvobex.secmobi.activity.ProxyWebActivity;
import com.welvobex.sslvpn.development.model.ServiceRDP;
import com.welvobex.sslvpn.development.tool.PublicData;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab's service page: the user's web services; tapping one opens it in ProxyWebActivity.
 * Also answers ProxyWebActivity's single-sign-on questions from the user data's SSO list.
 */
public class ServiceListFragment extends Fragment {

	/** Extra URL parameters appended to SSO pages. */
	public static String urlPara = "";
	private ArrayAdapter<String> adapter;
	private final List<ServiceRDP> services = new ArrayList<ServiceRDP>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PublicData.userData.setServiceRDP(services.get(position));
				startActivity(new Intent(getActivity(), ProxyWebActivity.class));
			}
		});
		serviceNotifyDataSetChanged();
		return list;
	}

	/** Reloads the list from the user data. */
	public void serviceNotifyDataSetChanged() {
		services.clear();
		if (PublicData.userData != null && PublicData.userData.getHttpProxyList() != null) {
			services.addAll(PublicData.userData.getHttpProxyList());
		}
		if (adapter != null) {
			adapter.clear();
			for (ServiceRDP s : services) {
				adapter.add(s.getService_name());
			}
			adapter.notifyDataSetChanged();
		}
	}

	private static SPServiceSSOInfo findSso(int svcid) {
		if (PublicData.userDataRsp == null) {
			return null;
		}
		for (SPServiceSSOInfo info : PublicData.userDataRsp.ssoList) {
			if (info.svcid == svcid) {
				return info;
			}
		}
		return null;
	}

	/** The URL a form-submit SSO service opens; "" when the service has none. */
	public static String ssoWebProxySubmit(int svcid) {
		SPServiceSSOInfo info = findSso(svcid);
		return info == null || info.data == null || !info.data.startsWith("http") ? "" : info.data;
	}

	/** The script that signs the user in on a page of the service; "" when there is none. */
	public static String ssoJSInject(int svcid, String url) {
		SPServiceSSOInfo info = findSso(svcid);
		return info == null || info.data == null || info.data.startsWith("http") ? "" : info.data;
	}
}
