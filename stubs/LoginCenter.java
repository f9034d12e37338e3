// Stand-in for the login center (a sign-in server that can't be had here): answers GET_USER_URL from a table of tokens.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class LoginCenter {
    public static HttpServer start( int port, String tokenFile ) throws IOException {
        Properties users = new Properties();
        try ( InputStream in = Files.newInputStream( Paths.get( tokenFile ) ) ) {
            users.load( in );
        }
        HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", port ), 0 );
        server.createContext( "/", exchange -> {
            String user = users.getProperty( String.valueOf( exchange.getRequestHeaders().getFirst( "token" ) ) );
            String answer = user == null ? "{\"state\":false}" : user.isEmpty() ? "{\"state\":true}"
                    : "{\"state\":true,\"authUserInfo\":\"" + user.replace( "\\", "\\\\" ).replace( "\"", "\\\"" ) + "\"}";
            byte[] body = answer.getBytes( StandardCharsets.UTF_8 );
            exchange.getResponseHeaders().set( "Content-Type", "application/json" );
            exchange.sendResponseHeaders( 200, body.length );
            try ( OutputStream out = exchange.getResponseBody() ) {
                out.write( body );
            }
        } );
        server.start();
        return server;
    }

    public static void main( String[] args ) throws IOException {
        start( Integer.parseInt( args[0] ), args.length > 1 ? args[1] : "stubs/tokens.properties" );
    }
}
