package com.ralberen.kernel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.ralberen.FoundationSetup;
import com.ralberen.common.base.BaseFragmentActivity;
import com.ralberen.kernel.cache.Keys;
import com.ralberen.kernel.task.ResultCallback;

import drl.arch.hybrid.api.AuthApi;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prisavex.framework.Lite;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.FoundationRoutes;

/**
 * Login with mobile + salt against the account server and logout, with the listeners told.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationSetup.App.class)
public class AccountManagerTest {

    private final List<String> states = new ArrayList<>();
    private final AccountListener listener = new AccountListener() {
        @Override
        public void onStateChanged(int state, String phone, boolean isUser) {
            states.add(state + ":" + phone + ":" + isUser);
        }
    };

    @Before
    public void setUp() throws Exception {
        FoundationSetup.install();
        AccountManager.getInstance().addAccountListener(listener);
    }

    @After
    public void tearDown() {
        AccountManager.getInstance().exitAccount(false);
        AccountManager.getInstance().removeAccountListener(listener);
    }

    @Test
    public void loginWithMobileAndSaltThenLogout() throws Exception {
        String salt = FoundationRoutes.addAccount("13800000007", "Lily");
        final boolean[] ok = new boolean[1];
        AccountManager.getInstance().loginAsync("13800000007", salt, null, new ResultCallback() {
            @Override
            public void onSuccess() {
                ok[0] = true;
            }

            @Override
            public void onFailure(int code, String error) {
            }
        });
        FoundationSetup.waitFor(() -> ok[0]);

        assertTrue(AccountManager.getInstance().isLogin());
        assertEquals("[3:13800000007:false]", states.toString());
        AccountItem item = AccountCompat.getAccountItem();
        assertEquals("Lily", item.getNickname());
        assertTrue(FoundationRoutes.SESSIONS.containsKey(item.getAccess()));
        AccountItem stored = JSON.parseObject(Lite.kvCache.read(Keys.KEY_ACCOUNT), AccountItem.class);
        assertEquals("13800000007", stored.getMobile());
        assertEquals(salt, stored.getSalt());

        // The web page's logout (AuthApi): the account is dropped and every open screen is told.
        BaseFragmentActivity screen = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        AuthApi.logout(null, null, null);
        FoundationSetup.waitFor(() -> states.size() == 2);

        assertTrue(screen.isFinishing());

        assertEquals("10:13800000007:true", states.get(1));
        assertFalse(AccountManager.getInstance().isLogin());
        assertNull(Lite.kvCache.read(Keys.KEY_ACCOUNT));
    }

    @Test
    public void aRefusedLoginTellsTheListenersAndStoresNothing() throws Exception {
        FoundationRoutes.addAccount("13800000008", "Ann");
        final int[] code = new int[1];
        AccountManager.getInstance().loginAsync("13800000008", "wrong-salt", null, new ResultCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int c, String error) {
                code[0] = c;
            }
        });
        FoundationSetup.waitFor(() -> code[0] != 0);

        assertEquals(200, code[0]);
        assertEquals("[40:13800000008:false]", states.toString());
        assertFalse(AccountManager.getInstance().isLogin());
        assertNull(Lite.kvCache.read(Keys.KEY_ACCOUNT));
    }

    @Test
    public void theNextStartLogsInWithTheStoredAccount() throws Exception {
        String salt = FoundationRoutes.addAccount("13800000009", "Ben");
        final boolean[] ok = new boolean[1];
        AccountManager.getInstance().loginAsync("13800000009", salt, null, new ResultCallback() {
            @Override
            public void onSuccess() {
                ok[0] = true;
            }

            @Override
            public void onFailure(int code, String error) {
            }
        });
        FoundationSetup.waitFor(() -> ok[0]);
        // A new process: the account manager starts empty and the splash screen's automatic
        // login reads the account stored by the last login.
        Field instance = AccountManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        states.clear();
        AccountManager.getInstance().addAccountListener(listener);

        AccountManager.getInstance().loginAsync(null);
        FoundationSetup.waitFor(() -> AccountManager.getInstance().isLogin() && !states.isEmpty());

        assertEquals("[3:13800000009:false]", states.toString());
        assertEquals("Ben", AccountCompat.getAccountItem().getNickname());
        assertEquals(2, sessionsOf("13800000009"));
    }

    private static int sessionsOf(String mobile) {
        int n = 0;
        for (String m : FoundationRoutes.SESSIONS.values()) {
            if (m.equals(mobile)) {
                n++;
            }
        }
        return n;
    }
}
