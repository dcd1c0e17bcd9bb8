// Stand-in for the SVG library the app was built with, not the real library: an adapter over AndroidSVG.
package svg;

import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.RectF;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;

public class SvgDocument {
	private final SVG svg;

	private SvgDocument(SVG svg) {
		this.svg = svg;
	}

	public static SvgDocument fromAsset(AssetManager assets, String path) throws SvgParseException, IOException {
		try {
			return new SvgDocument(SVG.getFromAsset(assets, path));
		} catch (SVGParseException e) {
			throw new SvgParseException(e);
		}
	}

	public static SvgDocument fromString(String text) throws SvgParseException {
		try {
			return new SvgDocument(SVG.getFromString(text));
		} catch (SVGParseException e) {
			throw new SvgParseException(e);
		}
	}

	public static SvgDocument parse(String text) throws SvgParseException {
		return fromString(text);
	}

	public Picture renderToPicture() {
		return svg.renderToPicture();
	}

	public float getDocumentWidth() {
		return svg.getDocumentWidth();
	}

	public float getDocumentHeight() {
		return svg.getDocumentHeight();
	}

	public RectF getDocumentViewBox() {
		return svg.getDocumentViewBox();
	}

	public void renderToCanvas(Canvas canvas, RectF viewPort) {
		svg.renderToCanvas(canvas, viewPort);
	}
}
