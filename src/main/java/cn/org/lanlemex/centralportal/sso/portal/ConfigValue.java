/*
 * Looks up the ticket cookie name in the given properties, using the client's default name when
 * the key is absent or empty.
 */
package cn.org.lanlemex.centralportal.sso.portal;

import cn.org.lanlemex.centralportal.sso.client.ClientConstant;

import java.util.Properties;

public class ConfigValue {
    public static String getCookieTicketName( Properties properties ) {
        return BeanFactory.getConfigValue( properties, ClientConstant.SSO_TICKET_COOKIE_NAME, ClientConstant.SSO_TICKET_COOKIE_NAME_DEFAULT );
    }
}
