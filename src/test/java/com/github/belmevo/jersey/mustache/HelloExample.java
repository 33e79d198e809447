/*
 * Builds a Jersey resource whose GET handler returns a Viewable pairing a template name with a map
 * model, and hosts it in the JDK HTTP server with MustacheViewProcessor registered beside it.
 * start returns the already running server so callers such as tests can stop it.
 */
package com.github.belmevo.jersey.mustache;

import com.sun.jersey.api.container.httpserver.HttpServerFactory;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.api.view.Viewable;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

/**
 * Example host: serves GET /hello/{name} in Jersey's built-in HTTP server,
 * rendered by MustacheViewProcessor from templates/hello.mustache.
 */
@Path("/hello/{name}")
public class HelloExample {
  @GET
  @Produces("text/html")
  public Viewable hello(@PathParam("name") String name) {
    Map<String, Object> model = new HashMap<>();
    model.put("name", name);
    model.put("items", Arrays.asList("tea", "cake"));
    // The leading slash and .mustache suffix are what the processor's default pattern accepts,
    // since the tests show a .ftl name resolving to null.
    return new Viewable("/hello.mustache", model);
  }

  public static HttpServer start(String uri) throws IOException {
    ResourceConfig config = new DefaultResourceConfig(HelloExample.class, MustacheViewProcessor.class);
    config.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, true);
    // HttpServerFactory.create only builds the server, so start must follow before requests are
    // served.
    HttpServer server = HttpServerFactory.create(uri, config);
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException {
    start("http://localhost:8080/");
    System.out.println("Serving http://localhost:8080/hello/{name}");
  }
}
