/*
 * Stand-in for androidsvg's colour-callback API (SVG.setColourCallback, utils.SVGBase), which no
 * served androidsvg release has. Only the members that ArchEngineInterface calls: it reads an SVG
 * asset's size, viewBox and basic shapes and records them into a Picture, asking the colour
 * callback for the colour of every fill and stroke.
 */
package com.caverock.androidsvg.utils;

public class SVGBase {

    public interface ColourCallback {
        /**
         * Gives the colour to paint instead of the document's colour for a fill or a stroke.
         */
        int getPaintColour(SVGBase node, boolean forStroking, int colour);
    }

    protected ColourCallback colourCallback;

    public void setColourCallback(ColourCallback callback) {
        colourCallback = callback;
    }
}
