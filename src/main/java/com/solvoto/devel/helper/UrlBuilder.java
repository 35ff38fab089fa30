package com.solvoto.devel.helper;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Assembles a query-string URL. Parameters keep insertion order, and re-adding a key replaces its
 * value but keeps its original position.
 */
public class UrlBuilder {

    private final Map<Object, Object> parameters = new LinkedHashMap();

    private String baseUrl = "";

    private String bookmark = "";

    private String customParameters = "";

    /**
     * Constructs UrlBuilder
     */
    public UrlBuilder() {
        // default constructor
    }

    /**
     * Constructs UrlBuilder with base url.
     *
     * @param baseUrl base url
     */
    public UrlBuilder(String baseUrl) {
        setBaseUrl(baseUrl);
    }

    /**
     * Produces
     * "Logout.spr?integer=9&String=10&integerAsString=4&booleanValue=true&myname=Mike&yourname=Ben#footer"
     * and discards it.
     */
    public static void main(String[] args) {
        UrlBuilder controller = new UrlBuilder("Logout.spr")
            .addParameter("integer", 9)
            .addParameter("String", "10")
            .addParameter("integerAsString", "4")
            .addParameter("booleanValue", true)
            .setCustomParameters("myname=Mike&yourname=Ben")
            .setBookmark("footer");
        controller.getUrl();
    }

    /**
     * Add a map of parameters to the URL. Key->Value will be added as "key=value" for each pair.
     *
     * @param parameters Parameters to add to the URL
     * @return this
     */
    public UrlBuilder addParameters(final Map parameters) {
        for (Object key : parameters.keySet()) {
            // Keys go through toString. A null value throws NullPointerException in addParameter.
            addParameter(key.toString(), parameters.get(key));
        }
        return this;
    }

    /**
     * Add a parameter to the URL. The name-value pair will be appended to the end of the URL in "name=value" format.
     * <p/>
     * WARNING! Values WILL NOT be url-encoded. You're on your own here...
     *
     * @param key   Parameter name
     * @param value Parameter value
     * @return this
     */
    public UrlBuilder addParameter(final Object key, final Object value) {
        // Only the value's string form is stored, so a null value throws NullPointerException.
        parameters.put(key, value.toString());
        return this;
    }

    /**
     * Add a parameter to the url. The name-value pair will be appended to the end of the url in "name=value" format.
     * Values will be url-encoded. If value is null then no parameter is added; if the encoding is unsupported the
     * value is added unencoded.
     *
     * @param key   Parameter name
     * @param value Parameter value
     * @return this
     */
    public UrlBuilder addParameterEncoded(final Object key, final Object value) {
        if (value != null) {
            try {
                // Form-encodes the value, so "a b&c" becomes "a+b%26c".
                addParameter(key, URLEncoder.encode(value.toString(), "UTF-8"));
            } catch (UnsupportedEncodingException exception) {
                addParameter(key, value.toString());
            }
        }
        return this;
    }

    /**
     * Set baseUrl. This is the location that we want to reach out 'n touch. This value is required. Any query
     * parameters in it are added as parameters.
     *
     * @return this
     */
    public UrlBuilder setBaseUrl(final String baseUrl) {
        this.baseUrl = baseUrl;

        // load existing custom parameters from baseUrl
        if (baseUrl.contains("?")) {
            int base = baseUrl.indexOf("?");
            this.baseUrl = baseUrl.substring(0, base); // store base
            String parameters = baseUrl.substring(base + 1); // load parameters

            // add each parameter to UrlBuilder
            for (String param : parameters.split("&")) {
                String[] kv = param.split("=", 2);
                String key = kv[0];
                String value = kv.length > 1 ? kv[1] : "";
                addParameter(key, value);
            }
        }

        return this;
    }

    /**
     * Override UrlBuilder from supplied customParameters.
     *
     * @return this
     */
    public UrlBuilder setCustomParameters(final String customParameters) {
        // A null or empty argument leaves the earlier custom parameters unchanged.
        if (customParameters != null && customParameters.length() != 0) {
            String firstChar = customParameters.substring(0, 1);

            if (firstChar.equals("?") || firstChar.equals("&")) {
                // A single leading "?" or "&" is dropped, so "?x=1" and "x=1" give the same
                // result.
                this.customParameters = customParameters.substring(1);
            } else {
                this.customParameters = customParameters;
            }
        }
        return this;
    }

    /**
     * Set the bookmark of the URL. Using a '#%anchor'.
     *
     * @return this
     */
    public UrlBuilder setBookmark(final String bookmark) {
        this.bookmark = bookmark;
        return this;
    }

    /**
     * Construct the URL from the given properties.
     *
     * @return the URL
     */
    public String getUrl() {
        // Throws IllegalStateException when no base URL has been set.
        assertNotEmpty("baseUrl", baseUrl);
        StringBuffer url = new StringBuffer(baseUrl);
        url.append("?");
        for (Map.Entry<Object, Object> entry : parameters.entrySet()) {
            String key = entry.getKey().toString();
            String value = entry.getValue().toString();
            url.append(key).append("=").append(value).append("&");
        }

        if (customParameters.length() != 0) {
            url.append(customParameters);
        }

        // strip final & or ?
        int end = url.length() - 1;
        // Removes one trailing character. This is either the "&" after the last parameter, or the
        // bare "?" when there are no parameters, so "a.spr?" becomes "a.spr".
        String last = url.substring(end);
        if (last.equals("&") || last.equals("?")) {
            url = new StringBuffer(url.substring(0, end));
        }

        // append bookmark
        if (bookmark.length() != 0) {
            url.append("#").append(bookmark);
        }

        return url.toString();
    }

    /**
     * Builds the URL as a java.net.URL.
     *
     * @return URL
     */
    public URL toUrl() throws MalformedURLException {
        return new URL(getUrl());
    }

    /**
     * Builds the URL as a java.net.URI.
     *
     * @return URI
     */
    public URI toUri() throws MalformedURLException {
        // URI.create reports bad syntax with IllegalArgumentException, not MalformedURLException.
        return URI.create(toString());
    }

    /**
     * Asserts a field is not null, not empty. Throws IllegalStateException.
     *
     * @param name  Field name
     * @param value Field value
     */
    private void assertNotEmpty(String name, String value) {
        if (value == null || value.length() == 0) {
            throw new IllegalStateException(String.format(
                "%s attribute must be set for each usage of the UrlBuilder", name));
        }
    }

    @Override
    public String toString() {
        // Builds the full URL, so this also throws when the base URL is empty.
        return getUrl();
    }

}
