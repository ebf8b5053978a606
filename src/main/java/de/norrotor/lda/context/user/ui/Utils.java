package de.norrotor.lda.context.user.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SWT helpers of the user UI: bitmaps, the themed canvas, fonts, cursors, shapes and quiet disposal.
 * Every resource returned is new and owned by the caller, who disposes it. All methods run on the UI
 * thread (they use {@link Display#getCurrent()}).
 */
public final class Utils {

    private static final Logger log = LoggerFactory.getLogger(Utils.class);

    /** Class path folder of all bitmaps. */
    private static final String BITMAP_PATH = "/de/norrotor/lda/resources/bitmap/";

    /** Class path folder of the status bitmaps. */
    private static final String STATUS_PATH = BITMAP_PATH + "status/";

    /** File extension of the bitmaps. */
    private static final String PNG = ".png";

    /** Appended to a shortened text. */
    private static final String ELLIPSIS = "...";

    /** Fewest corners of a circle polygon. */
    private static final int CIRCLE_MIN_POINTS = 16;

    /** Size of the invisible cursor. */
    private static final int CURSOR_SIZE = 16;

    /** Number of frames (circle segments) of the spy animation. */
    private static final int SPY_FRAMES = 10;

    private Utils() {
    }

    /**
     * Composes the themed canvas of the given content size from the nine {@link Template} parts of
     * the theme {@link Settings#MESSAGE_TEMPLATE}. Corners and edges frame the content; the border
     * thicknesses are the widths of LEFT/RIGHT and the heights of TOP/BOTTOM. The header is the top
     * border above the content.
     *
     * @param _width Content width
     * @param _height Content height
     * @return Canvas info, its image owned by the caller
     */
    public static CanvasInfo createCanvas(final int _width, final int _height) {
        final Map<Template, ImageData> parts = new EnumMap<>(Template.class);
        for (final Template template : Template.values()) {
            parts.put(template, loadImageData(BITMAP_PATH + Settings.MESSAGE_TEMPLATE + "/"
                    + template.name().toLowerCase(Locale.ROOT) + PNG));
        }
        final int left = parts.get(Template.LEFT).width;
        final int right = parts.get(Template.RIGHT).width;
        final int top = parts.get(Template.TOP).height;
        final int bottom = parts.get(Template.BOTTOM).height;
        // Column and row origins and sizes of the 3x3 grid.
        final int[] xs = {0, left, left + _width};
        final int[] ws = {left, _width, right};
        final int[] ys = {0, top, top + _height};
        final int[] hs = {top, _height, bottom};
        final int width = left + _width + right;
        final int height = top + _height + bottom;
        final ImageData canvas = createAlphaImageData(width, height);
        for (final Map.Entry<Template, ImageData> part : parts.entrySet()) {
            final int column = switch (part.getKey()) {
                case LEFT_TOP, LEFT, LEFT_BOTTOM -> 0;
                case TOP, CENTER, BOTTOM -> 1;
                default -> 2;
            };
            final int row = switch (part.getKey()) {
                case LEFT_TOP, TOP, RIGHT_TOP -> 0;
                case LEFT, CENTER, RIGHT -> 1;
                default -> 2;
            };
            paint(canvas, part.getValue(), new Rectangle(xs[column], ys[row], ws[column], hs[row]));
        }
        final Image image = new Image(Display.getCurrent(), canvas);
        return new CanvasInfo(image, width, height, left, top, new Rectangle(left, 0, _width, top));
    }

    /**
     * Builds a circle as a polygon, e.g. for {@link Region#add(int[])}.
     *
     * @param _x Centre x
     * @param _y Centre y
     * @param _radius Radius
     * @return Polygon points x0, y0, x1, y1, ...
     */
    public static int[] createCircle(final int _x, final int _y, final int _radius) {
        final int points = Math.max(CIRCLE_MIN_POINTS, 4 * _radius);
        final int[] polygon = new int[2 * points];
        for (int i = 0; i < points; i++) {
            final double angle = 2 * Math.PI * i / points;
            polygon[2 * i] = _x + (int) Math.round(_radius * Math.cos(angle));
            polygon[2 * i + 1] = _y + (int) Math.round(_radius * Math.sin(angle));
        }
        return polygon;
    }

    /**
     * @return A new cursor with no visible pixel, owned by the caller
     */
    public static Cursor createInvisibleCursor() {
        final Display display = Display.getCurrent();
        final PaletteData palette = new PaletteData(new RGB[] {
            display.getSystemColor(SWT.COLOR_WHITE).getRGB(), display.getSystemColor(SWT.COLOR_BLACK).getRGB()});
        final ImageData source = new ImageData(CURSOR_SIZE, CURSOR_SIZE, 1, palette);
        source.transparentPixel = 0;
        return new Cursor(display, source, 0, 0);
    }

    /**
     * @param _size Width and height
     * @return A new fully transparent square image, owned by the caller
     */
    public static Image createTransparentBitmap(final int _size) {
        return new Image(Display.getCurrent(), createAlphaImageData(_size, _size));
    }

    /**
     * Disposes a resource unless it is null or already disposed; failures are only logged.
     *
     * @param _resource Image, cursor, font, GC, region, ...
     */
    public static void disposeQuietly(final Resource _resource) {
        if (_resource == null || _resource.isDisposed()) {
            return;
        }
        try {
            _resource.dispose();
        } catch (final RuntimeException _e) {
            log.debug("Could not dispose {}", _resource, _e);
        }
    }

    /**
     * Disposes a widget unless it is null or already disposed; failures are only logged.
     *
     * @param _widget Widget, e.g. a shell
     */
    public static void disposeQuietly(final Widget _widget) {
        if (_widget == null || _widget.isDisposed()) {
            return;
        }
        try {
            _widget.dispose();
        } catch (final RuntimeException _e) {
            log.debug("Could not dispose {}", _widget, _e);
        }
    }

    /**
     * Disposes the image of a canvas.
     *
     * @param _canvasInfo Canvas, may be null
     */
    public static void disposeQuietly(final CanvasInfo _canvasInfo) {
        if (_canvasInfo != null) {
            disposeQuietly(_canvasInfo.getImage());
        }
    }

    /**
     * Disposes every resource of a collection.
     *
     * @param _resources Resources, may be null
     */
    public static void disposeQuietly(final Collection<? extends Resource> _resources) {
        if (_resources == null) {
            return;
        }
        for (final Resource resource : _resources) {
            disposeQuietly(resource);
        }
    }

    /**
     * Shortens a text with an ellipsis until it fits the width of the bounds.
     *
     * @param _gc GC with the font the text is drawn in
     * @param _text Text
     * @param _bounds Available area
     * @return The text, or its longest start plus ellipsis that fits (at least the ellipsis)
     */
    public static String fitStringWidth(final GC _gc, final String _text, final Rectangle _bounds) {
        if (_gc.textExtent(_text).x <= _bounds.width) {
            return _text;
        }
        for (int end = _text.length() - 1; end > 0; end--) {
            final String shortened = _text.substring(0, end) + ELLIPSIS;
            if (_gc.textExtent(shortened).x <= _bounds.width) {
                return shortened;
            }
        }
        return ELLIPSIS;
    }

    /**
     * Loads {@code bitmap/<name>.png}, scaled to a square of the given size. A missing bitmap gives a
     * transparent one.
     *
     * @param _name Bitmap name without extension
     * @param _size Width and height
     * @return New image, owned by the caller
     */
    public static Image getBitmap(final String _name, final int _size) {
        return loadScaled(BITMAP_PATH + _name + PNG, _size);
    }

    /**
     * Loads the status icon {@code bitmap/status/<name>.png}, scaled to a square of the given size. A
     * missing bitmap gives a transparent one.
     *
     * @param _name Status name without extension
     * @param _size Width and height
     * @return New image, owned by the caller
     */
    public static Image getBitmapStatus(final String _name, final int _size) {
        return loadScaled(STATUS_PATH + _name + PNG, _size);
    }

    /**
     * Creates a font of the system font family.
     *
     * @param _size Height in points
     * @param _style {@link SWT#NONE}, {@link SWT#BOLD}, {@link SWT#ITALIC}
     * @return New font, owned by the caller
     */
    public static Font getFont(final int _size, final int _style) {
        final Display display = Display.getCurrent();
        final FontData system = display.getSystemFont().getFontData()[0];
        return new Font(display, system.getName(), _size, _style);
    }

    /**
     * Loads {@link Settings#SCREEN_OFF_FILE_NAME} in its own size.
     *
     * @return New image owned by the caller, or null when the bitmap is missing
     */
    public static Image getScreenOffImage() {
        final ImageData data = loadImageData(Settings.SCREEN_OFF_FILE_NAME);
        return data == null ? null : new Image(Display.getCurrent(), data);
    }

    /**
     * Draws one frame of the spy animation: a round icon of ten segments, the one
     * named by the spy constant highlighted (segment 1 at twelve o'clock, then clockwise).
     *
     * @param _icon Spy region constant, whose digits give the segment number (1 to 10)
     * @param _size Width and height
     * @return New image, owned by the caller
     */
    public static Image getSpyIcon(final String _icon, final int _size) {
        final int segment = Integer.parseInt(_icon.replaceAll("\\D", "")) - 1;
        final RGB lit = Colors.getBlueDark().getRGB();
        final RGB dim = Colors.getBlue().getRGB();
        final ImageData data = createAlphaImageData(_size, _size);
        final double radius = _size / 2.0;
        for (int y = 0; y < _size; y++) {
            for (int x = 0; x < _size; x++) {
                final double dx = x + 0.5 - radius;
                final double dy = y + 0.5 - radius;
                if (dx * dx + dy * dy > radius * radius) {
                    continue;
                }
                // Angle clockwise from twelve o'clock, in [0, 2 pi).
                final double angle = (Math.atan2(dx, -dy) + 2 * Math.PI) % (2 * Math.PI);
                final boolean highlighted = (int) (angle / (2 * Math.PI) * SPY_FRAMES) == segment;
                data.setPixel(x, y, data.palette.getPixel(highlighted ? lit : dim));
                data.setAlpha(x, y, 255);
            }
        }
        return new Image(Display.getCurrent(), data);
    }

    /**
     * Builds the region of the image's visible pixels (alpha not 0 and not masked out).
     *
     * @param _image Image
     * @return New region, owned by the caller
     */
    public static Region toRegion(final Image _image) {
        final ImageData data = _image.getImageData();
        final ImageData mask = data.getTransparencyMask();
        final Region region = new Region(Display.getCurrent());
        for (int y = 0; y < data.height; y++) {
            int start = -1;
            for (int x = 0; x <= data.width; x++) {
                final boolean visible = x < data.width && isVisible(data, mask, x, y);
                if (visible && start < 0) {
                    start = x;
                } else if (!visible && start >= 0) {
                    region.add(start, y, x - start, 1);
                    start = -1;
                }
            }
        }
        return region;
    }

    /** A transparent 24-bit image data with an alpha channel. */
    private static ImageData createAlphaImageData(final int _width, final int _height) {
        final ImageData data = new ImageData(_width, _height, 24, new PaletteData(0xFF0000, 0x00FF00, 0x0000FF));
        data.alphaData = new byte[_width * _height];
        return data;
    }

    private static boolean isVisible(final ImageData _data, final ImageData _mask, final int _x, final int _y) {
        if (_mask != null && _mask.getPixel(_x, _y) == 0) {
            return false;
        }
        return _data.getAlpha(_x, _y) != 0;
    }

    /** Reads a bitmap from the class path; null (logged) when it is missing. */
    private static ImageData loadImageData(final String _path) {
        try (InputStream in = Utils.class.getResourceAsStream(_path)) {
            if (in == null) {
                log.warn("Bitmap not found: {}", _path);
                return null;
            }
            return new ImageData(in);
        } catch (final IOException _e) {
            throw new UncheckedIOException(_e);
        }
    }

    private static Image loadScaled(final String _path, final int _size) {
        final ImageData data = loadImageData(_path);
        if (data == null) {
            return createTransparentBitmap(_size);
        }
        return new Image(Display.getCurrent(), data.scaledTo(_size, _size));
    }

    /** Copies the part, stretched to the bounds, into the target with its colours and transparency. */
    private static void paint(final ImageData _target, final ImageData _part, final Rectangle _bounds) {
        final ImageData scaled = _part.scaledTo(_bounds.width, _bounds.height);
        final ImageData mask = scaled.getTransparencyMask();
        for (int y = 0; y < _bounds.height; y++) {
            for (int x = 0; x < _bounds.width; x++) {
                final RGB rgb = scaled.palette.getRGB(scaled.getPixel(x, y));
                _target.setPixel(_bounds.x + x, _bounds.y + y, _target.palette.getPixel(rgb));
                _target.setAlpha(_bounds.x + x, _bounds.y + y, isVisible(scaled, mask, x, y) ? scaled.getAlpha(x, y) : 0);
            }
        }
    }
}
