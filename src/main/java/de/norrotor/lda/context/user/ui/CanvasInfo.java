package de.norrotor.lda.context.user.ui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A themed canvas: the composed background image and where the content and the header sit on it.
 * The image is owned by this object and released through {@link Utils#disposeQuietly(CanvasInfo)}.
 */
public class CanvasInfo {

    private final Image image;
    private final int width;
    private final int height;
    private final int left;
    private final int top;
    private final Rectangle header;

    /**
     * Creates the canvas info.
     *
     * @param _image Composed canvas image
     * @param _width Full canvas width, borders included
     * @param _height Full canvas height, borders included
     * @param _left Left border width, the x offset of the content
     * @param _top Top border height, the y offset of the content
     * @param _header Area of the title, on the top border
     */
    public CanvasInfo(final Image _image, final int _width, final int _height, final int _left, final int _top,
            final Rectangle _header) {
        this.image = _image;
        this.width = _width;
        this.height = _height;
        this.left = _left;
        this.top = _top;
        this.header = _header;
    }

    /**
     * @return The composed canvas image
     */
    public Image getImage() {
        return this.image;
    }

    /**
     * @return Full canvas width
     */
    public int getWidth() {
        return this.width;
    }

    /**
     * @return Full canvas height
     */
    public int getHeight() {
        return this.height;
    }

    /**
     * @return Left border width (x offset of the content)
     */
    public int getLeft() {
        return this.left;
    }

    /**
     * @return Top border height (y offset of the content)
     */
    public int getTop() {
        return this.top;
    }

    /**
     * @return Area of the title on the top border
     */
    public Rectangle getHeader() {
        return this.header;
    }
}
