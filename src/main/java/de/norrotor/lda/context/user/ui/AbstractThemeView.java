/*
 * Gives a borderless view a themed look: a canvas image becomes the shell background and its
 * shape, and the content sits inside that image. The canvas info is created lazily from the view's
 * width and height, and the region is derived from its image. The whole view is centred on the
 * primary monitor, and the content is placed absolutely in the canvas through MigLayout. An
 * optional title is painted centred in the header rectangle on each paint. Both canvas info and
 * region are released before the shell.
 */
package de.norrotor.lda.context.user.ui;

import de.norrotor.lda.context.user.UserContextImpl;

import net.miginfocom.swt.MigLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Abstract theme view.
 *
 */
public abstract class AbstractThemeView extends AbstractView {

    private static final String POS = "pos";
    private static final String PX = "px";

    private CanvasInfo canvasInfo;
    private Region region;

    /**
     * Reads the content's bounds at the moment of the first getHeight call, since AbstractView
     * caches the result.
     */
    @Override
    protected Integer computeHeight() {
        return getContent().getBounds().height;
    }

    @Override
    protected Integer computeWidth() {
        return getContent().getBounds().width;
    }

    /**
     * Centres the canvas on the primary monitor, for example (1920 - 800) / 2 = 560 for an
     * 800-pixel canvas.
     */
    @Override
    protected Integer computeX() {
        return (UserContextImpl.getDefaultDisplay().getPrimaryMonitor().getBounds().width - getCanvasInfo().getWidth()) / 2;
    }

    @Override
    protected Integer computeY() {
        return (UserContextImpl.getDefaultDisplay().getPrimaryMonitor().getBounds().height - getCanvasInfo().getHeight()) / 2;
    }

    @Override
    protected void configureContent(final Composite _content) {
        super.configureContent(_content);
        final StringBuilder layoutData = new StringBuilder();
        layoutData.append(POS);
        layoutData.append(" ");
        layoutData.append(getCanvasInfo().getLeft());
        layoutData.append(PX);
        layoutData.append(" ");
        layoutData.append(getCanvasInfo().getTop());
        layoutData.append(PX);
        layoutData.append(" ");
        layoutData.append(getCanvasInfo().getLeft()+ _content.getBounds().width);
        layoutData.append(PX);
        layoutData.append(" ");
        layoutData.append(getCanvasInfo().getTop()+ _content.getBounds().height);
        layoutData.append(PX);
        _content.setLayoutData(layoutData.toString());
    }

    @Override
    protected void configureShell(final Shell _shell) {
        super.configureShell(_shell);
        _shell.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent _pe) {
                final GC gc = _pe.gc;
                gc.setAdvanced(true);
                gc.setAntialias(SWT.ON);
                gc.setTextAntialias(SWT.ON);
               // Nothing is drawn when getTitle returns null, which is the default here.
               if (getTitle() != null) {
                    // fit the title into the header bounds
                    final String header = Utils.fitStringWidth(gc, getTitle(), getCanvasInfo().getHeader());
                    final Point headerExtent = gc.textExtent(header);
                    // Centres the text in the header, for example 10 + (200 - 80) / 2 = 70 for a
                    // 200-wide header at x 10 and an 80-wide text.
                    final int x = getCanvasInfo().getHeader().x + (getCanvasInfo().getHeader().width - headerExtent.x) / 2;
                    final int y = getCanvasInfo().getHeader().y + (getCanvasInfo().getHeader().height - headerExtent.y) / 2;
                    gc.setClipping(getCanvasInfo().getHeader());
                    gc.drawText(header, x, y, true);
                    // Clears the clip so that later drawing with this GC is not limited to the
                    // header.
                    gc.setClipping((Rectangle) null);
                }
            }
        });
        _shell.setBackgroundImage(getCanvasInfo().getImage());
        _shell.setLayout(new MigLayout());
        _shell.setRegion(getRegion());
        _shell.setSize(getCanvasInfo().getWidth(), getCanvasInfo().getHeight());
    }

    @Override
    protected void dispose() {
        // Theme resources are released before the superclass disposes the shell.
        Utils.disposeQuietly(canvasInfo);
        Utils.disposeQuietly(region);
        super.dispose();
    }

    public final CanvasInfo getCanvasInfo() {
        if (this.canvasInfo == null) {
            this.canvasInfo = Utils.createCanvas(getWidth(), getHeight());
        }
        return this.canvasInfo;
    }

    public final Region getRegion() {
        if (this.region == null) {
            // Asking for the region also creates the canvas info if it does not exist yet.
            this.region = Utils.toRegion(getCanvasInfo().getImage());
        }
        return this.region;
    }

    /**
     * Subclasses override this to show a header title.
     */
    public String getTitle() {
        return null;
    }
}
