package in.ubee.api.private_;

import android.graphics.drawable.PictureDrawable;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

/**
 * Renders SVG source to a {@link PictureDrawable} of the document's size, through androidsvg:
 * {@code new SvgDrawableBuilder().readFrom(source).build().getDrawable()}.
 */
public class SvgDrawableBuilder {

    private String source;
    private PictureDrawable drawable;

    public SvgDrawableBuilder readFrom(String svgSource) {
        this.source = svgSource;
        return this;
    }

    /**
     * @throws SvgParseException if the source is not SVG that androidsvg can read
     */
    public SvgDrawableBuilder build() throws SvgParseException {
        try {
            drawable = new PictureDrawable(SVG.getFromString(source).renderToPicture());
        } catch (SVGParseException e) {
            throw new SvgParseException("The SVG could not be rendered: " + e.getMessage(), e);
        }
        return this;
    }

    public PictureDrawable getDrawable() {
        return drawable;
    }
}
