/*
 * Stand-in for androidsvg's colour-callback API (SVG.setColourCallback, utils.SVGBase), which no
 * served androidsvg release has. Only the members that ArchEngineInterface calls: it reads an SVG
 * asset's size, viewBox and basic shapes and records them into a Picture, asking the colour
 * callback for the colour of every fill and stroke.
 */
package com.caverock.androidsvg;

import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Xml;

import androidx.core.graphics.PathParser;

import com.caverock.androidsvg.utils.SVGBase;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SVG extends SVGBase {

    private static final float DEFAULT_SIZE = 512f;

    /**
     * A shape with the fill, stroke and stroke width it inherits from its groups.
     */
    private static final class Shape {
        Path path;
        Map<String, String> style;
    }

    private float mWidth;
    private float mHeight;
    private RectF mViewBox;
    private final List<Shape> mShapes = new ArrayList<>();

    public static SVG getFromAsset(AssetManager assetManager, String filename)
            throws SVGParseException, IOException {
        try (InputStream in = assetManager.open(filename)) {
            SVG svg = new SVG();
            svg.parse(in);
            return svg;
        }
    }

    private void parse(InputStream in) throws SVGParseException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            ArrayDeque<Map<String, String>> styles = new ArrayDeque<>();
            boolean root = true;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT;
                 event = parser.next()) {
                if (event == XmlPullParser.END_TAG) {
                    styles.pop();
                    continue;
                }
                if (event != XmlPullParser.START_TAG)
                    continue;
                // Only fill, stroke and stroke-width pass from an element to its children; the
                // style and class attributes, opacity, transforms and CSS, which androidsvg
                // applies, are ignored here.
                Map<String, String> style = new HashMap<>(styles.isEmpty()
                        ? Map.of("fill", "#000000", "stroke", "none", "stroke-width", "1")
                        : styles.peek());
                for (String name : new String[] {"fill", "stroke", "stroke-width"}) {
                    String value = parser.getAttributeValue(null, name);
                    if (value != null)
                        style.put(name, value);
                }
                styles.push(style);
                if (root) {
                    if (!"svg".equals(parser.getName()))
                        throw new SVGParseException("root element is not svg", null);
                    readSize(parser);
                    root = false;
                    continue;
                }
                // Elements other than path and the basic shapes, such as text, use and image, give
                // no shape and are not drawn, whereas androidsvg draws them.
                Path path = shape(parser);
                if (path != null) {
                    Shape shape = new Shape();
                    shape.path = path;
                    shape.style = style;
                    mShapes.add(shape);
                }
            }
            if (root)
                throw new SVGParseException("no svg element", null);
        } catch (SVGParseException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new SVGParseException("invalid SVG document: " + e.getMessage(), e);
        }
    }

    private void readSize(XmlPullParser parser) {
        String viewBox = parser.getAttributeValue(null, "viewBox");
        if (viewBox != null) {
            float[] v = numbers(viewBox);
            mViewBox = new RectF(v[0], v[1], v[0] + v[2], v[1] + v[3]);
        }
        mWidth = length(parser.getAttributeValue(null, "width"),
                mViewBox != null ? mViewBox.width() : DEFAULT_SIZE);
        mHeight = length(parser.getAttributeValue(null, "height"),
                mViewBox != null ? mViewBox.height() : DEFAULT_SIZE);
    }

    private static Path shape(XmlPullParser p) {
        Path path = new Path();
        switch (p.getName()) {
            case "path":
                return PathParser.createPathFromPathData(p.getAttributeValue(null, "d"));
            case "rect": {
                float x = attr(p, "x"), y = attr(p, "y");
                float rx = attr(p, "rx"), ry = attr(p, "ry");
                RectF rect = new RectF(x, y, x + attr(p, "width"), y + attr(p, "height"));
                path.addRoundRect(rect, rx > 0 ? rx : ry, ry > 0 ? ry : rx, Path.Direction.CW);
                return path;
            }
            case "circle":
                path.addCircle(attr(p, "cx"), attr(p, "cy"), attr(p, "r"), Path.Direction.CW);
                return path;
            case "ellipse": {
                float cx = attr(p, "cx"), cy = attr(p, "cy"), rx = attr(p, "rx"), ry = attr(p, "ry");
                path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
                return path;
            }
            case "line":
                path.moveTo(attr(p, "x1"), attr(p, "y1"));
                path.lineTo(attr(p, "x2"), attr(p, "y2"));
                return path;
            case "polyline":
            case "polygon": {
                float[] points = numbers(p.getAttributeValue(null, "points"));
                for (int i = 0; i + 1 < points.length; i += 2) {
                    if (i == 0)
                        path.moveTo(points[i], points[i + 1]);
                    else
                        path.lineTo(points[i], points[i + 1]);
                }
                if (p.getName().equals("polygon"))
                    path.close();
                return path;
            }
            default:
                return null;
        }
    }

    public Picture renderToPicture() {
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording((int) Math.ceil(mWidth), (int) Math.ceil(mHeight));
        if (mViewBox != null) {
            // The two axes scale separately, so the viewBox is stretched to the width and height,
            // while androidsvg keeps its aspect ratio through the default preserveAspectRatio of
            // xMidYMid meet.
            canvas.scale(mWidth / mViewBox.width(), mHeight / mViewBox.height());
            canvas.translate(-mViewBox.left, -mViewBox.top);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Shape shape : mShapes) {
            paint(canvas, paint, shape, false);
            paint(canvas, paint, shape, true);
        }
        picture.endRecording();
        return picture;
    }

    private void paint(Canvas canvas, Paint paint, Shape shape, boolean forStroking) {
        String value = shape.style.get(forStroking ? "stroke" : "fill");
        if (value == null || value.equals("none"))
            return;
        int colour = Color.parseColor(expandColour(value));
        if (colourCallback != null)
            colour = colourCallback.getPaintColour(this, forStroking, colour);
        paint.setColor(colour);
        paint.setStyle(forStroking ? Paint.Style.STROKE : Paint.Style.FILL);
        paint.setStrokeWidth(length(shape.style.get("stroke-width"), 1f));
        canvas.drawPath(shape.path, paint);
    }

    /**
     * #rgb becomes #rrggbb, which Color.parseColor reads.
     */
    private static String expandColour(String value) {
        if (value.length() == 4 && value.charAt(0) == '#') {
            return "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2)
                    + value.charAt(3) + value.charAt(3);
        }
        return value;
    }

    private static float attr(XmlPullParser parser, String name) {
        return length(parser.getAttributeValue(null, name), 0f);
    }

    private static float length(String value, float fallback) {
        // Percentages take the fallback instead of being resolved against the viewport as
        // androidsvg does, and units other than px, such as em, fail to parse.
        if (value == null || value.isEmpty() || value.endsWith("%"))
            return fallback;
        return Float.parseFloat(value.replace("px", "").trim());
    }

    private static float[] numbers(String list) {
        String[] parts = list.trim().split("[\\s,]+");
        float[] values = new float[parts.length];
        for (int i = 0; i < parts.length; i++)
            values[i] = Float.parseFloat(parts[i]);
        return values;
    }
}
