package com.welvobex.secmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.welvobex.secmobi.activity.LoginActivity;
import com.welvobex.testing.AppTest;
import com.welvobex.sslvpn.R;

import org.junit.Test;

public class ConnectTest extends AppTest {

    @Test
    public void connectListsTheGatewaysAuthServers() {
        LoginActivity login = connect();
        ListView servers = login.findViewById(R.id.list_login_type);
        waitUntil("auth servers", () -> servers.getAdapter() != null && servers.getAdapter().getCount() > 2);
        assertTrue(servers.getAdapter().getCount() >= 7);
    }
}
