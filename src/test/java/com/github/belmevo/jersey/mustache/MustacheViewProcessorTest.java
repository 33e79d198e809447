/*
 * Exercises MustacheViewProcessor both through a live Jersey server and by calling resolve and
 * writeTo directly, covering names outside the pattern, absent templates, and a custom factory
 * root and pattern.
 */
package com.github.belmevo.jersey.mustache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.github.mustachejava.DefaultMustacheFactory;
import com.sun.jersey.api.view.Viewable;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;
import java.util.regex.Pattern;

import org.junit.Test;

public class MustacheViewProcessorTest {
  @Test
  public void rendersModelThroughJersey() throws Exception {
    HttpServer server = HelloExample.start("http://localhost:18080/");
    try (Scanner in = new Scanner(new URL("http://localhost:18080/hello/Zoe").openStream(), "UTF-8")) {
      // The \A delimiter makes the whole response body a single token.
      String body = in.useDelimiter("\\A").next();
      // Passing body as the message prints the rendered page when the check fails.
      assertTrue(body, body.contains("Hello Zoe!") && body.contains("<li>tea</li>")
          && body.contains("<li>cake</li>"));
    } finally {
      // Stopping in finally frees port 18080 even when the assertion throws.
      server.stop(0);
    }
  }

  @Test
  public void declinesNamesOutsidePattern() {
    assertNull(new MustacheViewProcessor().resolve("/page.ftl"));
  }

  @Test
  public void missingTemplateResolvesToNull() {
    assertNull(new MustacheViewProcessor().resolve("/missing.mustache"));
  }

  @Test
  public void customRootAndPattern() throws Exception {
    MustacheViewProcessor processor =
        new MustacheViewProcessor(new DefaultMustacheFactory("custom"), Pattern.compile(".*[.]txt"));
    // With the custom .txt pattern, a .mustache name is declined before any lookup.
    assertNull(processor.resolve("/hello.mustache"));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The object from resolve is handed back as the template, and /hi.txt is loaded under the
    // custom root.
    processor.writeTo(processor.resolve("/hi.txt"),
        new Viewable("/hi.txt", Collections.singletonMap("name", "Ann")), out);
    // The trailing newline is expected to come from the template file's own text.
    assertEquals("Hi Ann\n", out.toString("UTF-8"));
  }
}
