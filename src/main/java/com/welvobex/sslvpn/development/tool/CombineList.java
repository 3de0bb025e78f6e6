/*
 * Converts the service list received as ServiceExt objects into ServiceRDP objects, copying fields
 * one by one and tagging each with the caller's rdpOptimize value. Hidden services and services
 * without a service name are left out, so the result can be shorter than the input.
 */
package com.welvobex.sslvpn.development.tool;

import com.esg.common.base.log;
import com.welnenia.freerdpcore.application.GlobalApp;
import com.welvobex.sslvpn.development.model.ServiceExt;
import com.welvobex.sslvpn.development.model.ServiceRDP;

import java.util.ArrayList;
import java.util.List;

public class CombineList {

    /**
     * Returns null when list is null, and an empty list when every entry is skipped, so callers
     * must handle both. For example, three entries where one is hidden and one has an empty
     * service name give a one-element list.
     */
    public static List<ServiceRDP> createRDPList(List<ServiceExt> list, int rdpOptimize){
        List<ServiceRDP> rdps = null;

        if(list!=null){
            rdps = new ArrayList<ServiceRDP>();
            for(ServiceExt ext : list){

                // Hidden entries are only logged by server name and are never copied.
                if(ext.getHide()==true){
                    log.i("service "+ext.getServer_name()+" is hide");
                }else{
                    ServiceRDP rdp = new ServiceRDP();
                    // The four bind fields are copied only when GlobalApp.isOemJtyh() returns
                    // true; otherwise they keep ServiceRDP's own values.
                    if(GlobalApp.isOemJtyh()){
                        rdp.bind_app_pkgname = ext.bind_app_pkgname;
                        rdp.bind_app_sign = ext.bind_app_sign;
                        rdp.bind_username = ext.bind_username;
                        rdp.bind_password = ext.bind_password;
                    }

                    rdp.groupid = ext.groupid;
                    // Fills rdp.in_groups in place, so that list must already exist when the
                    // ServiceRDP is created.
                    copyGroups(rdp.in_groups,ext.in_groups);

                    rdp.setId(ext.getId());
                    rdp.setGroupId(ext.getGroup_id());
                    rdp.setGroupName(ext.getGroup_name());
                    rdp.setAccount(ext.getAccount());
                    rdp.setPassword(ext.getPassword());
                    rdp.setWork_dir(ext.getWork_dir());
                    rdp.setWork_program(ext.getWork_program());
                    rdp.setIcon(ext.getIcon());

                    // Access types 0 and 1 replace the group id copied above with 2. This must
                    // stay after setGroupId, or the copy would undo it.
                    if(ext.getAccess_type() == 0 || ext.getAccess_type() == 1){
                        rdp.setGroupId(2);
                    }
                    rdp.setWindow_size(ext.getWindow_size());
                    rdp.setColor(ext.getColor());
                    rdp.setEnable_pd(ext.getEnable_pd());
                    rdp.setSdcard_use(ext.getSdcard_use());

                    rdp.setAccount_type(ext.getAccount_type());
                    rdp.setClound_1(ext.getClound_1());
                    rdp.setClound_2(ext.getClound_2());
                    rdp.setClound_3(ext.getClound_3());

                    rdp.setHide(ext.getHide());
                    rdp.setUrlPath(ext.getUrlPath());
                    rdp.setService_from(ext.getService_from());

                    rdp.setRemark(ext.getRemark());
                    rdp.setType(ext.getType());
                    rdp.setAccess_type(ext.getAccess_type());
                    rdp.setSchedule(ext.getSchedule());
                    rdp.setHostcheck(ext.getHostcheck());

                    rdp.setService_name(ext.getService_name());
                    rdp.setServer_name(ext.getServer_name());
                    rdp.setIp_list(ext.getIp_list());
                    rdp.setPort_list(ext.getPort_list());
                    rdp.setPath(ext.getPath());
                    rdp.setThru_yn(ext.getThru_yn());
                    rdp.setThru_value(ext.getThru_value());
                    rdp.setAapp_count(ext.getAapp_count());
                    rdp.setRdpOptimize(rdpOptimize);

                    rdp.its_sso_enable = ext.its_sso_enable;
                    rdp.vid = ext.vid;

                    // The name check runs after all the copying, so an entry with a null or empty
                    // service name is built and then dropped.
                    if(rdp.getService_name()==null||"".equals(rdp.getService_name())){
                        continue;
                    }else{
                        rdps.add(rdp);
                    }

                }
            }
        }

        return rdps;
    }

    /**
     * Appends every element of in2 to in1, keeping duplicates, and returns in1 itself. Both lists
     * must be non-null.
     */
    public static List<Integer> copyGroups(List<Integer> in1, List<Integer> in2) {
        for(int i=0;i<in2.size();i++){
            in1.add(in2.get(i).intValue());
        }

        return in1;
    }
}
