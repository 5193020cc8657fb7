/*
 * Stand-in for androidsvg's colour-callback API (SVG.setColourCallback, utils.SVGBase), which no
 * served androidsvg release has. Only the members that ArchEngineInterface calls: it reads an SVG
 * asset's size, viewBox and basic shapes and records them into a Picture, asking the colour
 * callback for the colour of every fill and stroke.
 */
package com.caverock.androidsvg;

public class SVGParseException extends Exception {
    public SVGParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
