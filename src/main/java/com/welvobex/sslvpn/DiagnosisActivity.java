/*
 * Read-only list of configured services taken from PublicData.userDataRsp. onCreate wires the back
 * button and calls initDatas. initDatas copies the qualifying ServiceExt entries into
 * DiagnosisData rows and attaches DiagnosisAdapter, which renders each row as one multi-line text.
 * When the user data or its service list is absent, no adapter is attached and the list stays
 * empty.
 */
package com.welvobex.sslvpn;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvobex.secmobi.utils.Language;
import com.welvobex.sslvpn.development.model.ServiceExt;
import com.welvobex.sslvpn.development.tool.PublicData;
import com.secure.PLog;

import java.util.ArrayList;
import java.util.List;

public class DiagnosisActivity extends Activity {
    private ImageView back_img = null;
    private List<ServiceExt> service_list = null;
    /**
     * Holds only the rows that passed the filter, so adapter positions index datas, not
     * service_list.
     */
    private List<DiagnosisData> datas = null;

    private ListView debug_listview = null;
    private DiagnosisAdapter adapter = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Language.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis);
        back_img = findViewById(R.id.dimension_back);
        debug_listview = findViewById(R.id.debug_listview);

        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PLog.d("onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        PLog.d("onStop!");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initDatas() {
        datas = new ArrayList<DiagnosisData>();
        adapter = new DiagnosisAdapter();
        if (null == PublicData.userDataRsp || null == PublicData.userDataRsp.getService_ext_list()) {
            PLog.e("DiagnosisActivity not ready.");
        } else {
            service_list = PublicData.userDataRsp.getService_ext_list();
            for (int i = 0; i < service_list.size(); i++) {
                DiagnosisData data = new DiagnosisData();
                ServiceExt se = service_list.get(i);
                int access_type = se.getAccess_type();
                // Only services with access type 1 are listed; all others are skipped before any
                // field is copied.
                if (access_type != 1)
                    continue;
                data.service_name = se.getService_name();
                data.server_name = se.getServer_name();
                // Maps the numeric type to a label: 0 is Proxy, 1 is Nc, 4 is RDP, and any other
                // number is shown as its digits.
                switch (access_type) {
                    case 0:
                        data.access_type = "Proxy";
                        break;
                    case 1:
                        data.access_type = "Nc";
                        break;
                    case 4:
                        data.access_type = "RDP";
                        break;
                    default:
                        data.access_type = String.valueOf(access_type);
                        break;
                }
                data.ip_range = se.getIp_list();
                data.port_range = se.ports_str;
                data.hide = se.getHide();
                datas.add(data);
            }
            PLog.d("service_list size is " + service_list.size());
            // The adapter is set after datas is filled, so the first layout sees every row.
            debug_listview.setAdapter(adapter);
        }
    }

    class DiagnosisAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, because rows have no stable identity.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Holder pattern: a row is inflated only when no recycled view is given, and its
            // TextView is kept in the tag so reused rows skip findViewById.
            if (null == convertView) {
                convertView = View.inflate(DiagnosisActivity.this, R.layout.item_diagnosis, null);
                holder = new ViewHolder();
                holder.tv_info = convertView.findViewById(R.id.tv_info);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DiagnosisData data = datas.get(position);
            holder.tv_info.setText(data.service_name
                    + "\n" + getResources().getString(R.string.service_type) + ": " + data.access_type
                    + "\n" + getResources().getString(R.string.service_addrs) + ": " + data.server_name
                    + "\n" + getResources().getString(R.string.service_paddrs) + ": " + data.ip_range
                    + "\n" + getResources().getString(R.string.service_port) + "：" + data.port_range);

            return convertView;
        }

    }

    static class ViewHolder {
        TextView tv_info = null;
    }

    /**
     * Row record filled in initDatas and read by getView.
     */
    class DiagnosisData {
        String service_name;
        String server_name;
        String access_type = "";
        String ip_range = "";
        String port_range = "";
        boolean hide = false;

        DiagnosisData() {

        }

    }
}
