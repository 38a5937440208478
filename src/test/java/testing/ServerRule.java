package testing;

import appserver.AppServer;

import org.junit.rules.ExternalResource;

/**
 * A fresh stand-in server (stubs/appserver) on the port of the app's api_base_url setting, for
 * one test class: {@code @ClassRule public static ServerRule server = new ServerRule();}
 */
public class ServerRule extends ExternalResource {
    public AppServer server;

    @Override
    protected void before() throws Throwable {
        server = AppServer.start(AppServer.DEFAULT_PORT);
    }

    @Override
    protected void after() {
        server.stop();
    }
}
