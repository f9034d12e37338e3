/*
 * Checks that ClientInitConfig.clear empties the static settings and that refresh loads them again
 * from the classpath, with the values the filter tests rely on.
 */
package cn.org.lanlemex.centralportal.sso.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ClientInitConfigTest {
    @Test
    public void settingsAreReadFromClasspathAgainOnRefresh() {
        // Clearing first proves that the values asserted below come from refresh and not from an
        // earlier load.
        ClientInitConfig.clear();
        assertNull(ClientInitConfig.VERIFY_LOGIN_CLASS);
        assertTrue(ClientInitConfig.FILTER_EXCLUDE_URL.isEmpty());
        ClientInitConfig.refresh();
        assertEquals(SsoFilterTest.App.class.getName(), ClientInitConfig.VERIFY_LOGIN_CLASS);
        assertEquals("portal", ClientInitConfig.SSO_FROM_URL_FLAG);
        assertEquals("centralportal_ticket_cookie", ClientInitConfig.SSO_TICKET_COOKIE_NAME);
        assertEquals(Arrays.asList("/public", "/static"), ClientInitConfig.FILTER_EXCLUDE_URL);
    }
}
