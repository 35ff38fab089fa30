package com.solvoto.devel.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prettify.PrettifyParser;

import syntaxhighlight.ParseResult;
import syntaxhighlight.Parser;

/**
 * Converts source code into HTML. Each Prettify token is wrapped in a font tag with its style's
 * color.
 */
public class PrettifyHighlighter {

    /**
     * The first %s is a hex color without "#", which the pattern supplies. The second %s is token
     * text that has already been escaped.
     */
    private final String FONT_PATTERN = "<font color=\"#%s\">%s</font>";
    private Map<String, String> colorMap;

    /**
     * Default constructor.
     */
    public PrettifyHighlighter() {
        // map the default Prettify colors
        colorMap = buildColorsMap();
    }

    /**
     * Syntax-highlight the specified source code.
     *
     * @param source Source-code to highlight.
     * @return Highlighted source-code as HTML.
     */
    public String highlight(String source) {

        // instantiate a new Prettify parser
        Parser parser = new PrettifyParser();

        // HTML decode source first to avoid duplicate tags and entities
        // after highlighting the code with html tags
        source = source
                .replaceAll("&gt;", ">")
                .replaceAll("&lt;", "<")
                .replaceAll("&amp;", "&")
                .replaceAll("&quot;", "\"")
                .replaceAll("&#39;", "'");

        // the source code with HTML tags
        StringBuilder prettySource = new StringBuilder();

        // parse the source code and extract all tokens
        List<ParseResult> tokens = parser.parse(null, source);

        // iterate over the tokens
        for (ParseResult token : tokens) {

            // get the token name and token content
            String tokenName = token.getStyleKeys().get(0);
            // Token offsets index into the decoded source, which is why decoding happens before
            // parsing. Spaces become &nbsp; before the angle brackets are escaped. For example, "a
            // < b" becomes "a&nbsp;&lt;&nbsp;b" and "\n" becomes "<br>".
            String tokenValue = source.substring(token.getOffset(), token.getOffset() + token.getLength())
                                      .replaceAll("&", "&amp;")
                                      .replaceAll(" ", "&nbsp;")
                                      .replaceAll("<", "&lt;")
                                      .replaceAll(">", "&gt;")
                                      .replaceAll("\n", "<br>");

            // append the content with the corresponding HTML tags
            prettySource.append(String.format(FONT_PATTERN, getColor(tokenName), tokenValue));
        }

        // the syntax-highlighted code
        return prettySource.toString();
    }

    /**
     * Return the HEX color for the specified style.
     *
     * @param styleName Prettify style-name to get its color.
     * @return the HEX color for the specified style.
     */
    private String getColor(String styleName) {
        // Any style name missing from the map falls back to the "pln" color.
        if (colorMap.containsKey(styleName)) {
            return colorMap.get(styleName);
        } else {
            return colorMap.get("pln");
        }
    }

    /**
     * Map the default Prettify styles and their
     * corresponding colors to a Map object.
     *
     * @return Map containing the Prettify styles and their corresponding colors.
     */
    private Map<String, String> buildColorsMap() {
        // Keys are Prettify style names. Values are hex colors without the "#".
        Map<String, String> colorsMap = new HashMap<String, String>();
        colorsMap.put("str", "65B042"); // string content
        colorsMap.put("kwd", "E28964"); // a keyword
        colorsMap.put("com", "AEAEAE"); // a comment
        colorsMap.put("typ", "89bdff"); // a type name
        colorsMap.put("lit", "ffcb1a"); // a literal value
        colorsMap.put("pun", "ffffff"); // punctuation
        colorsMap.put("pln", "ffffff"); // lexically indistinguishable
        colorsMap.put("tag", "89bdff"); // a markup tag name
        colorsMap.put("atn", "bdb76b"); // a markup attribute name
        colorsMap.put("atv", "65B042"); // a markup attribute value
        return colorsMap;
    }

}
