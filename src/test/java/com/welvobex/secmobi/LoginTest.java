package com.welvobex.secmobi;

import static org.junit.Assert.assertTrue;

import com.welvobex.secmobi.activity.MainPageActivity;
import com.welvobex.testing.AppTest;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void passwordLoginOpensTheMainPage() throws Exception {
        MainPageActivity main = login("alice", "alice123");
        assertTrue(gateway.sessions().hasLiveSession("alice"));
    }
}
