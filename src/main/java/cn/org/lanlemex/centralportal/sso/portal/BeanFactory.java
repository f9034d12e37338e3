/*
 * Caches one reflectively created instance per class name in a static map, and reads Properties
 * settings with a fallback default.
 */
package cn.org.lanlemex.centralportal.sso.portal;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class BeanFactory {
    private static Map beans = new HashMap();

    public static Object getBean( String classname ) {
        try {
            Object bean = beans.get( classname );
            if ( bean == null ) {
                Class clazz = Class.forName( classname );
                // Needs a public no-argument constructor; any failure, including an unknown class,
                // becomes a RuntimeException naming the class.
                bean = clazz.newInstance();
                beans.put( classname, bean );
            }
            return bean;
        } catch ( Exception e ) {
            throw new RuntimeException( "get bean error.class=" + classname, e );
        }
    }

    public static String getConfigValue( Properties properties, String name, String defaultvalue ) {
        String value = properties.getProperty( name );
        // An empty string is treated the same as an absent key.
        if ( value == null || "".equals( value ) )
            value = defaultvalue;
        return value;
    }

}
