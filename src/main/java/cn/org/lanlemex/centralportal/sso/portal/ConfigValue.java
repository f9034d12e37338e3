package cn.org.lanlemex.centralportal.sso.portal;

import cn.org.lanlemex.centralportal.sso.client.ClientConstant;

import java.util.Properties;

public class ConfigValue {
    public static String getCookieTicketName( Properties properties ) {
        String name = "SSO_TICKET_COOKIE_NAME";
        String defaultvalue = ClientConstant.SSO_TICKET_COOKIE_NAME_DEFAULT;
        String value = BeanFactory.getConfigValue( properties, name, defaultvalue );
        return value;
    }
}
