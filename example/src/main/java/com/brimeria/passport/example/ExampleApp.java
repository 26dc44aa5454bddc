package com.brimeria.passport.example;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * Serves the example web app on http://localhost:8080 in embedded Tomcat.
 */
public class ExampleApp {

    public static void main(String[] args) throws Exception {
        Tomcat tomcat = new Tomcat();
        tomcat.setPort(8080);
        tomcat.getConnector().setProperty("address", "localhost");
        Context context = tomcat.addContext("", null);
        // The web app's class loader sees the classes that Maven's exec:java loaded.
        context.setParentClassLoader(ExampleApp.class.getClassLoader());
        AnnotationConfigWebApplicationContext app = new AnnotationConfigWebApplicationContext();
        app.register(ExampleConfig.class);
        Tomcat.addServlet(context, "dispatcher", new DispatcherServlet(app)).setLoadOnStartup(1);
        context.addServletMappingDecoded("/", "dispatcher");
        tomcat.start();
        tomcat.getServer().await();
    }
}
