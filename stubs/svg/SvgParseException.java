// Stand-in for the SVG library's parse exception, not the real library: wraps AndroidSVG's SVGParseException.
package svg;

public class SvgParseException extends Exception {
	public SvgParseException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
