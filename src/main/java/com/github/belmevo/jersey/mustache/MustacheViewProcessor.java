package com.github.belmevo.jersey.mustache;

import com.github.mustachejava.DefaultMustacheFactory;
import com.github.mustachejava.Mustache;
import com.github.mustachejava.MustacheFactory;
import com.google.common.base.CharMatcher;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.sun.jersey.api.view.Viewable;
import com.sun.jersey.spi.template.ViewProcessor;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.ext.Provider;

/**
 * Provides Jersey with views rendered by Mustache templates. This class
 * resolves views whose names match a simple regex pattern, and looks up the
 * matching template through a MustacheFactory. The model handed to the
 * template is the one returned by Viewable#getModel().
 *
 */
@Provider
@Singleton
public class MustacheViewProcessor implements ViewProcessor<Mustache> {
  private final MustacheFactory factory;
  private final Pattern templatePattern; // Regex matching the template's names

  /**
   * Constructor. The default constructor looks for templates relative to
   * `templates` and expects template names to contain ".mustache".
   */
  public MustacheViewProcessor() {
    // This matches names like "/index.mustache" and also "page.mustache.html", since the dot is
    // literal and anything may follow it.
    this(new DefaultMustacheFactory("templates"), Pattern.compile(".*[.]mustache.*"));
  }

  /**
   * Constructor. Creates a ViewProcessor that looks up the templates using the
   * given mustache factory, and only matches templates that match the given
   * templatePattern regex.
   *
   * @param factory Mustache factory used to lookup templates
   * @param templatePattern Simple regex used for pattern matching names
   */
  @Inject
  public MustacheViewProcessor(@Named("praxis.mustache.factory") MustacheFactory factory,
                               @Named("praxis.mustache.regex") Pattern templatePattern) {
    this.factory = factory;
    this.templatePattern = templatePattern;
  }

  /**
   * Given a view name, resolves a template matching that name that the
   * MustacheViewProcessor is willing to template. A template must match the
   * name, and must be resolvable by the mustache factory. In case a resolution
   * failure occurs, null is returned.
   *
   * @param name Name of the view
   * @return Returns the mustache template if resolved, null otherwise
   */
  @Override
  public Mustache resolve(String name) {
    // Check if the resolver is interested 
    Matcher matcher = templatePattern.matcher(name);
    // matches() must cover the whole name, hence the .* on both sides of the default pattern.
    // Returning null leaves the view to other processors.
    if (!matcher.matches())
      return null;

    // Remove any leading slashes
    String formattedName = CharMatcher.anyOf("/").trimLeadingFrom(name);

    try {
      // The name is passed with leading slashes stripped, so "//a.mustache" is looked up as
      // "a.mustache".
      return factory.compile(formattedName);
    } catch (UncheckedExecutionException uee) {
      // Only UncheckedExecutionException becomes null; any other exception from compile propagates
      // to the caller.
      return null;
    }
  }

  /**
   * Writes the template to Jersey's output stream using the model returned by
   * Viewable#getModel().
   *
   * @param template View to write
   * @param viewable A Viewable object containing the model
   * @param out The output stream to write to
   * @throws IOException if writing to the output stream fails
   */
  @Override
  public void writeTo(Mustache template, Viewable viewable, OutputStream out) throws IOException {
    // Execute writes through a buffering writer that uses the platform default charset. Flush
    // pushes the buffered text to out without closing Jersey's stream.
    template.execute(new OutputStreamWriter(out), viewable.getModel()).flush();
  }
}
