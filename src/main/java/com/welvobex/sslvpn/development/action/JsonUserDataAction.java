/*
 * Sends a user-data request over the given socket and turns the server's JSON reply into a
 * UserDataResponse. The request is a binary frame: a 4-byte tag, a 4-byte length counting
 * everything after the first 8 bytes, then a JSON body. The reply frame carries a tag, a length
 * and a 4-byte result, followed by a JSON body when the result is 0. Parsing runs in a fixed
 * order: session fields, the IP-to-host and load lists, RDP groups, service groups, then services.
 * Each service looks up its RDP group name and adds to service-group counts before empty service
 * groups are pruned. Password expiry is written to static PublicData fields rather than to the
 * response.
 */
package com.welvobex.sslvpn.development.action;

import android.util.Log;
import android.util.SparseArray;

import com.esg.common.base.log;
import com.welnenia.freerdpcore.application.GlobalApp;
import com.welvobex.sslvpn.development.model.RdpGList;
import com.welvobex.sslvpn.development.model.ServiceExt;
import com.welvobex.sslvpn.development.model.UserDataRequest;
import com.welvobex.sslvpn.development.model.UserDataResponse;
import com.welvobex.sslvpn.development.tool.HelpClass;
import com.welvobex.sslvpn.development.tool.MsgSacTag;
import com.welvobex.sslvpn.development.tool.PublicData;
import com.secure.PLog;
import com.secure.comm.utils.SPDeviceUtil;
import com.secure.comm.utils.SPJSONUtil;
import com.secure.sportal.entry.IPHost;
import com.secure.sportal.entry.SPLoadItem;
import com.secure.sportal.entry.SPServiceGroupInfo;
import com.secure.sportal.entry.SPServiceSSOInfo;
import com.secure.sportal.entry.SPServiceSSOSubInfo;
import com.secure.sportal.gateway.GatewayMsgParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUserDataAction {
	static final String TAG ="JsonUserDataActionLog";


    /**
     * Returns null for a null socket. Otherwise the response's result is -1 for a short or
     * malformed reply, the server's code when that is nonzero, or 0 with the fields parsed. Keys
     * read with getInt or getString are required and throw JSONException when missing, while opt*
     * reads fall back to defaults.
     */
    public static UserDataResponse msg_sac_get_userdata(Socket socket, UserDataRequest userData) throws SocketException, Exception
    {
        //返回值
        UserDataResponse userDataResponse = new UserDataResponse();
        userDataResponse.setResult(-1);

        if(socket == null)
            return null;

        OutputStream out = socket.getOutputStream();
        InputStream in = socket.getInputStream();

        // send
        byte[] sendBuf = new byte[1024];

        HelpClass.intToBytes(MsgSacTag.GET_USERDATA, sendBuf, 0);
        // Provisional length; it is overwritten once the JSON is written and the real frame end is
        // known.
        HelpClass.intToBytes(20, sendBuf,4);
        JSONObject jsonSendObject = new JSONObject();
        String ticket = userData.getStringTicket();

        try {
            jsonSendObject.put("ticket",ticket);
        } catch (Exception e) {
            log.e("ERROR:" + e.toString());
            e.printStackTrace();
        }
        jsonSendObject.put("client_version", "sky.20170501");
        jsonSendObject.put("clientos", userData.getClient_os_type());
        jsonSendObject.put("serverip", userData.getIpaddr());
        jsonSendObject.put("server_port", userData.getPort());

        SPJSONUtil.put(jsonSendObject,"app_identify", "");

        String jAntiVList = SPDeviceUtil.getDeviceInfo(null).get("antivirus").toString();
        SPJSONUtil.put(jsonSendObject,"antivirus", jAntiVList);

        jsonSendObject.put("hb_list", uploadHardID(userData));

        jsonSendObject.put("proto_version", "2");

        // Only this OEM build reports installed packages, each one wrapped as an object with a
        // "name" key.
        if (GlobalApp.isOemJtyh()) {
        	List<String> processList = userData.package_installed_list;
        	JSONArray jsonProcessList = new JSONArray();
        	for (int i = 0; i < processList.size(); i++) {
        		JSONObject package_name = new JSONObject();
        		package_name.put("name", processList.get(i));
                jsonProcessList.put(package_name);
			}
        	jsonSendObject.put("process_response_list", jsonProcessList);
        }

        // Grows the buffer to at least the UTF-8 JSON size plus 16 so the body written from offset
        // 8 fits. For a 1500-byte JSON the array becomes 1516 bytes, while short bodies keep the
        // original 1024.
        sendBuf = Arrays.copyOf(sendBuf, Math.max(sendBuf.length, 16 + jsonSendObject.toString().getBytes("UTF-8").length));
        // setJsonData returns the offset just past the written data, so totalLen is the whole
        // frame size and totalLen-8 is the length field value.
        int totalLen = HelpClass.setJsonData(sendBuf, 8, jsonSendObject);
        HelpClass.intToBytes(totalLen-8, sendBuf, 4);

        out.write(sendBuf, 0, totalLen);
        out.flush();

        // recv
        int result = 0;
        ByteBuffer buf = ByteBuffer.allocate(16);
        final int TAG_AND_LEN_LEN= 12;

        int readLen = 0, n;
        // Loops because read may return fewer bytes than asked. It stops once 12 bytes are in or
        // the stream ends with -1; the requested count is never zero here.
        while (readLen < TAG_AND_LEN_LEN && (n = in.read(buf.array(), readLen, TAG_AND_LEN_LEN - readLen)) > 0) {
            readLen += n; // the header may arrive in pieces
        }
        // A header cut short by the end of the stream is treated as failure.
        if (TAG_AND_LEN_LEN == readLen) {
            //前8位为type和len，后4位为result
            ((Buffer) buf).position(0);
            buf.getInt(); // tag
            int len = buf.getInt();
            result = buf.getInt();
            if (result == 0) {
                // The length counts the 4-byte result plus the body, so a value under 4 cannot be
                // a valid frame. For len 104 the body is 100 bytes.
                if (len < 4) {
                    result = -1;
                } else {
                    final int body_len=len-4;
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] chunk = new byte[4096];
                    int left=body_len;
                    // Reads the body in chunks of up to 4096 bytes. If the stream ends early the
                    // loop stops and parsing continues with the bytes received.
                    while (left > 0) {
                        int tempreaded=in.read(chunk, 0, Math.min(chunk.length, left));
                        if (tempreaded < 0)
                        {
                            break;
                        }
                        body.write(chunk, 0, tempreaded);
                        left-=tempreaded;
                    }
                    int received = body.size();
                    // The body bytes are padded with 4 zero bytes and the limit is set to the
                    // received size. From here on, buf holds only the JSON body, starting at
                    // offset 0.
                    buf=ByteBuffer.wrap(Arrays.copyOf(body.toByteArray(), received + 4));
                    ((Buffer) buf).limit(received);
                }
            }
        }else{
            result = -1;
        }

        userDataResponse.setResult(result);
        // Any nonzero result, whether set locally or sent by the server, ends here with no fields
        // parsed and the streams and socket closed.
        if (result != 0) {
            if (out != null) {
                out.close();
            }

            if (in != null) {
                in.close();
            }

            if (socket != null) {
                socket.close();
            }

            return userDataResponse;
        }

		JSONObject json = HelpClass.getJsonData(buf.array(),0);

        // 3. start parse the json after auth

        int need_bind = json.getInt("need_bind");
        userDataResponse.setHbd_flag(need_bind);

        // When binding is required, only the result and the bind flag are filled in, and no
        // further fields are read.
        if(need_bind==1)
        {
            log.d("need bind, so return....");
            return userDataResponse;
        }

        userDataResponse.setMachine_id(json.getString("machineid"));
        int auth_svr_id = json.getInt("authserid");
        userDataResponse.setAuth_svr_id(auth_svr_id);

        // The value is discarded, but getInt still throws if the key is missing or not numeric, so
        // the reply must carry it.
        json.getInt("compress");

        userDataResponse.setRdpOptimize(json.optInt("rdp_optimize", 0));

        // 0 - 使用区块头，1 - 不使用区块头
        int a = json.optInt("no_block_header_enabled", 0);
        userDataResponse.noBlockHeaderEnabled = a;
        PLog.v("Userdata noBlockHeaderEnabled=%d",a);

        userDataResponse.smxAlgCipher = json.optString("sm_enc_algo");

        userDataResponse.policy.parseFromJSON(json);
        userDataResponse.ssoList = SPServiceSSOInfo.parseList(json.optJSONArray("sso_list"));
        userDataResponse.ssoSubList = SPServiceSSOSubInfo.parseList(json.optJSONArray("subaccount_list"));

        int tmp_dev_time = json.getInt("devtime");
        userDataResponse.setDev_time(tmp_dev_time);

        userDataResponse.setUser_domain(json.getString("domain"));
        userDataResponse.setUser_timeout(json.getInt("expires"));

        //解析ip转域名信息
        JSONArray iptableJsonData = json.optJSONArray("iphost_list");
        IPHost host;
        // Each iphost_list entry must have realip and hostname; a missing array just leaves the
        // list empty.
        userDataResponse.iphosts.clear();
        for(int i = 0; iptableJsonData != null && i < iptableJsonData.length(); i++)
        {
            JSONObject memJson = iptableJsonData.optJSONObject(i);
            host = new IPHost();
            host.ip = memJson.getString("realip");
            host.host = memJson.getString("hostname");
            userDataResponse.iphosts.add(host);
        }

        userDataResponse.loads.clear();
        JSONArray sta = json.optJSONArray("ha_line");
        // ha_line is optional. Non-object entries are skipped, and missing fields default to an
        // empty host, port 0 and load 0.
        if (sta != null) {
        	for (int i = 0; i < sta.length(); i++) {
        		JSONObject item = sta.optJSONObject(i);
        		if (item != null) {
					SPLoadItem load = new SPLoadItem();
					load.host = item.optString("ip", "");
					load.port = item.optInt("port", 0);
					load.load = item.optInt("load", 0);
					userDataResponse.loads.add(load);
				}
			}
        }

        userDataResponse.setUser_id(json.getInt("userid"));
        userDataResponse.setUser_name(json.getString("username"));
        userDataResponse.setUser_password(json.getString("userpass"));

        String wol = json.getString("wol_list");
        userDataResponse.setWol(wol);

        //获得密码过期信息
        PublicData.pass_expire_day = json.optInt("expire_day", 0);
        PublicData.pass_expire_warning = json.optInt("expire_warning", 0);

        // 4. get rdp groups
        JSONArray rdpgroup_list;
        rdpgroup_list = json.optJSONArray("rdpgroup_list");
        // Without rdpgroup_list, a single default group with id 2 is used, matching the group_id
        // default of 2 for services below. getInt accepts the string "2" and returns 2.
        if(rdpgroup_list == null)
        {
        	rdpgroup_list = new JSONArray();
        	JSONObject jobj = new JSONObject();
        	jobj.put("name", "默认组");
        	jobj.put("id", "2");
        	rdpgroup_list.put(jobj);
        }
        int rdpgroup_sum = rdpgroup_list.length();//response
        List<RdpGList> lst = null;
        // lst stays null only when the server sends an empty array. The response then holds a null
        // group list, and the name lookup below is skipped.
        if(rdpgroup_sum>0)
        {
            lst = new ArrayList<RdpGList>();
        }

        userDataResponse.setRdpgroupListLenght(rdpgroup_sum);//response

        for(int i=0;i<rdpgroup_sum;i++)
        {
            RdpGList ingroup = new RdpGList();
            JSONObject jobj = rdpgroup_list.getJSONObject(i);
            int id = jobj.getInt("id");
            String name = jobj.getString("name");
            ingroup.setId(id);
            ingroup.setName(name);
            lst.add(ingroup);
        }
        userDataResponse.setRdpG_list(lst);//response

		// Maps each service-group id to its object so services can increment its count. For a
		// repeated groupid, only the first entry is kept and listed.
		SparseArray<SPServiceGroupInfo> sparseGroups = new SparseArray<>(20);
        JSONArray service_groups = json.optJSONArray("servicegrouplist");
		if (service_groups != null) {
			for (int i = 0; i < service_groups.length(); i++) {
				JSONObject json_group = service_groups.optJSONObject(i);
				if (json_group != null) {
					SPServiceGroupInfo group = new SPServiceGroupInfo();
					group.id = json_group.optInt("groupid");
					group.name = json_group.optString("groupname");
					if (sparseGroups.get(group.id) == null) {
						sparseGroups.put(group.id, group);
						userDataResponse.svcGroupList.add(group);
					}

					group.vid = json_group.optInt("vid", 0);
				}
			}
		}

        // 5. get service_list
        JSONArray service_list;
        service_list = json.optJSONArray("servicelist");
        if(service_list != null) {
            log.v("service list size is " + service_list.length());
        }else{
            log.e("service list json is null");
        }

		// A missing servicelist gives a count of 0 and a null service list in the response.
		int service_sum = service_list == null ? 0 : service_list.length();
		userDataResponse.setSvc_count(service_sum);
		List<ServiceExt> service_ext_list = null;
		if (service_sum > 0) {
			service_ext_list = new ArrayList<ServiceExt>(service_sum);//response
		}

		for (int i = 0; i < service_sum; i++) {
			JSONObject jobj = service_list.getJSONObject(i);
			ServiceExt ext = new ServiceExt();

			// 单点登录账号密码
			JSONArray jpara_list = jobj.optJSONArray("aapp_list");
			// Only the first aapp_list entry is used. The bound username and password come from
			// the top-level user credentials, not from per-service fields.
			if (jpara_list != null && jpara_list.length() > 0) {
				JSONObject jpara = jpara_list.getJSONObject(0);
				ext.bind_app_pkgname = jpara.getString("path");
				ext.bind_app_sign = jpara.getString("paras");
				ext.bind_username = json.getString("username");// userdata.json中提供-账号
				ext.bind_password = json.getString("userpass");// userdata.json中提供-密码
			}

			int id = jobj.getInt("id");
			ext.setId(id);
			int access_type = jobj.getInt("accesstype");
			ext.setAccess_type(access_type);
			String remark = jobj.optString("remark", "no remark");
			ext.setRemark(remark);
			String service_name = jobj.getString("name");
			ext.setService_name(service_name);
			String path = jobj.getString("path");
			ext.setPath(path);
			String server_name = jobj.getString("servername");
			ext.setServer_name(server_name);
			String ip_list = jobj.getString("serverip");
			ext.setIp_list(ip_list);
			int type = jobj.getInt("servicetype");
			ext.setType(type);

			int server_from = jobj.getInt("service_from");
			ext.setService_from(server_from);

			String port_list = jobj.getString("typeport");
			ext.setPort_list(port_list);
			int throughput = jobj.getInt("throughput");
			ext.setThru_value(throughput);
			int throughput_yn = jobj.getInt("throughput_yn");
			ext.setThru_yn(throughput_yn);

			// The service is hidden when client_hide is 2 or 3, and getInt throws if the key is
			// absent.
			ext.setHide(2 == jobj.getInt("client_hide") || 3 == jobj.getInt("client_hide"));

			ext.setUrlPath(jobj.optString("index_page", "/"));
			// The value is discarded; the call only requires that each service carries a numeric
			// sort.
			jobj.getInt("sort");

			// Only access type 4 gets the account, display and launch fields and an RDP group.
			if (access_type == 4) {
				String vnc_account = jobj.optString("account", "");
				ext.setAccount(vnc_account);
				String vnc_password = jobj.optString("password", "");
				ext.setPassword(vnc_password);

				int vnc_color = jobj.optInt("color", 0);
				ext.setColor(vnc_color);
				int vnc_icon = jobj.optInt("icon", 0);
				ext.setIcon(vnc_icon);
				ext.setSdcard_use(jobj.optInt("sdcard_use", 0));

				// RDP账号类型
				int account_type = jobj.optInt("account_type", 1);
                Log.i("sslvpnlog", "account_type = " + account_type);
				ext.setAccount_type(account_type);

				// RDP启动优化功能
				ext.setWindow_size(jobj.optInt("window_size", 0));
				ext.setWork_dir(jobj.optString("work_dir", ""));
				ext.setWork_program(jobj.optString("work_program", ""));
				ext.setEnable_pd(jobj.optInt("enable_pd", 0));
				ext.setClound_1(jobj.optString("clound_1", ""));
				ext.setClound_2(jobj.optString("clound_2", ""));
				ext.setClound_3(jobj.optString("clound_3", ""));

				// RDP应用分组
				int group_id = jobj.optInt("group_id", 2 /* 默认组 */);

                // A group id of 0 is remapped to 1 before the name lookup.
                if( group_id==0 ) // 保护程序
                {
                    group_id=1;
                    Log.w("rdpGroupDebug", "set group_id from 0 to 1!");
                }

				ext.setGroup_id(group_id);
				// Linear search by id. The error is logged only after the last group fails to
				// match, and with a null lst the name stays unset.
				for (int j = 0; lst != null && j < lst.size(); j++) {
					RdpGList l = lst.get(j);
					if (l.getId() == group_id) {
						ext.setGroup_name(l.getName());
						break;
					}
					else {
						if( (j + 1) == lst.size() ) {
                            Log.e("rdpGroupDebug", "service list" + " group_id=" + group_id + ", can not find group_name");
						}
					}
				}
			}
			// Replaces the server name with the hostname that parseServiceIP derives from the
			// access type, server name and IP list.
			ext.setServer_name(GatewayMsgParser.parseServiceIP(ext.getAccess_type(), ext.getServer_name(), ext.getIp_list()).hostname);
			// 端口格式化处理
			ext.portList = GatewayMsgParser.parseServicePort(ext.getPort_list());
			// 端口字符串格式化
			ext.ports_str = GatewayMsgParser.portListToString(ext.portList);

            ext.access_agent = jobj.optInt("agent_type", 0);
            ext.groupid = jobj.optInt("groupid");

            // A groupid with no matching service group is reset to 0; a known one counts this
            // service toward that group.
            if (sparseGroups.get(ext.groupid) == null) {// 如果应用分组不存在
                ext.groupid = 0;
            }
            else {
                sparseGroups.get(ext.groupid).count++;
            }

            // All extra memberships are kept in in_groups, but only known ids are counted. A
            // service with groupid 5 and groupids [5, 7] adds 2 to group 5 and 1 to group 7.
            JSONArray groupids = jobj.optJSONArray("groupids");
            if (groupids != null) {
                for (int j = 0; j < groupids.length(); j++) {
                    int group = groupids.getInt(j);
                    ext.in_groups.add(group);

                    if (sparseGroups.get(group) != null) {
                        sparseGroups.get(group).count++;
                    }
                }
            }

            ext.its_sso_enable=jobj.optInt("sso_yn")==1;
            ext.vid = jobj.optInt("vid", 0);

            // service_ext_list is non-null here because the loop only runs when service_sum is
            // above 0.
            service_ext_list.add(ext);
        }

        // The index advances only when nothing is removed, because a removal shifts the next group
        // into slot i. For counts [0, 3, 0], only the middle group remains.
        for(int i=0;i<userDataResponse.svcGroupList.size();) {// 没有一个可用应用的服务分组不显示
            if(userDataResponse.svcGroupList.get(i).count<1) {
                userDataResponse.svcGroupList.remove(i);
            }
            else {
                i++;
            }
        }
        userDataResponse.setService_ext_list(service_ext_list);

        // 获取虚拟站点名称列表
        userDataResponse.websiteList.clear();
        JSONArray o_websitelist = json.optJSONArray("websitelist");
        if (o_websitelist != null) {
            // getJSONObject throws if an entry is not an object; vid defaults to 0 and name to an
            // empty string.
            for (int i = 0; i < o_websitelist.length(); ++i) {
                JSONObject o_website = o_websitelist.getJSONObject(i);
                userDataResponse.websiteList.put(o_website.optInt("vid", 0), o_website.optString("name", ""));
            }
        }

        userDataResponse.extra_token = json.optString("extra_access_token", "");
        
        // expired_in is read only for this OEM build.
        if (GlobalApp.isOemMO()) {
        	userDataResponse.setExpired_in(json.optInt("expired_in", 0));
		}

        if (out != null) {
            out.close();
        }

        if (in != null) {
            in.close();
        }

        if (socket != null) {
            socket.close();
        }

        return userDataResponse;

    }

    /**
     * Builds hb_list. The listed OEM builds send the uId_hwAddress list; all others send the MAC
     * list, with null entries replaced by a zero MAC string. Each loop runs up to the count getter
     * rather than the list size, so the count must not exceed the list length or get throws
     * IndexOutOfBoundsException.
     */
    private static JSONArray uploadHardID(UserDataRequest userData){

        JSONArray hb_list = new JSONArray();

        if (GlobalApp.isOemJtyh() || 
            GlobalApp.isOemCEIC() ||
            GlobalApp.isOemBoe() ||
            GlobalApp.isOemFJM()) {
            int cr_num = userData.getuID_hwAddress_count();
            List<String> uId_hwAddress_list = userData.getuId_hwAddress_list();
            for(int i = 0; i < cr_num; i++) {
                hb_list.put(uId_hwAddress_list.get(i));
            }
        }else {
            int getNum = userData.getMac_hwaddr_count();
            List<String> mac_hwaddr_list = userData.getMac_hwaddr_list();
            for(int i = 0; i < getNum; i++) {
                String mac = mac_hwaddr_list.get(i);
                if(mac == null) {
                    mac = "00-00-00-00-00-00";
                }
                hb_list.put(mac);
            }
        }
        return hb_list;
    }
}
