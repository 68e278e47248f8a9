/*
 * Checks the "SecureData" module's auto-sign-in token, which is kept under one fixed key in the
 * app's SsoProvider. It also checks the token list gathered from other installed apps' providers
 * and the safetynet token read from one app's provider. Each test starts from a fresh AppHost with
 * no token stored.
 */
package com.pelsavio.mobile.IDProtection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.pelsavio.mobile.IDProtection.provider.SsoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SecureDataTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @Test
    public void tokenIsWrittenOnceAndUpdatedThroughTheProvider() throws Exception {
        // Before any write the token reads as null.
        assertNull(host.call("SecureData", "getAutoSignInTokenValueForKey", "IDP_ANDROID").value);
        assertEquals(true, host.call("SecureData", "setAutoSignInTokenValue", "first", "IDP_ANDROID").value);
        // The key is matched without regard to case, so "idp_android" replaces the first token
        // instead of adding a second one.
        assertEquals(true, host.call("SecureData", "setAutoSignInTokenValue", "second", "idp_android").value);
        assertEquals("second", host.call("SecureData", "getAutoSignInTokenValueForKey", "IDP_ANDROID").value);
        try (Cursor rows = host.app.getContentResolver().query(SsoProvider.CONTENT_URI, null, null, null, null)) {
            // The provider still holds a single row after both writes.
            assertEquals(1, rows.getCount());
        }
    }

    @Test
    public void anotherKeyIsRefused() throws Exception {
        host.call("SecureData", "setAutoSignInTokenValue", "mine", "IDP_ANDROID");
        AppHost.Result refused = host.call("SecureData", "setAutoSignInTokenValue", "theirs", "OTHER");
        // A different key is rejected with this message.
        assertTrue(refused.rejection.contains("Key name should be fixed."));
        // Nothing is stored under the rejected key, and the existing token keeps its value.
        assertNull(host.call("SecureData", "getAutoSignInTokenValueForKey", "OTHER").value);
        assertEquals("mine", host.call("SecureData", "getAutoSignInTokenValueForKey", "IDP_ANDROID").value);
    }

    @Test
    public void tokenListHasTheLocalTokenAndThoseOfMatchingApps() throws Exception {
        host.call("SecureData", "setAutoSignInTokenValue", "local", "IDP_ANDROID");
        // Only this app, installed with true and an authority ending in provider.sso, contributes
        // its token.
        host.installApp("com.example.suite", "com.example.trendsuite.provider.sso", true, SsoProvider.COLUMN_TOKEN, "shared");
        // Passed false, this app's token is left out.
        host.installApp("com.example.other", "com.example.trendother.provider.sso", false, SsoProvider.COLUMN_TOKEN, "foreign");
        // This authority ends in provider.files, so its token is left out as well.
        host.installApp("com.example.files", "com.example.trendfiles.provider.files", true, SsoProvider.COLUMN_TOKEN, "files");
        // The local token comes first, followed by the matching apps' tokens.
        assertEquals("[\"local\",\"shared\"]", host.call("SecureData", "getAutoSignInTokenList", List.of()).toString());
    }

    @Test
    public void safetynetTokenComesFromItsAppOrIsEmpty() throws Exception {
        // With no provider app installed, the answer is an empty string, not null.
        assertEquals("", host.call("SecureData", "getSafetynetToken").value);
        host.installApp("com.pelsavio.tmmspersonal.jp.googleplayversion", "com.pelsavio.tmmspersonal.jp.googleplayversion.provider.sso", true, "safetynet", "sn-token");
        assertEquals("sn-token", host.call("SecureData", "getSafetynetToken").value);
    }
}
