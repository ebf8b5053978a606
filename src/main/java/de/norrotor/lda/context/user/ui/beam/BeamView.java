/*
 * Shows beam frames in a full-screen, maximized shell on the current display and keeps that shell
 * active and focused. Frames arrive as encoded bytes through update, which decodes them into an
 * SWT Image, swaps it in through setBeamImage and requests a redraw. The paint listener then draws
 * the current image exactly, centred or scaled down. When the beam allows cancelling, three
 * actions call cancel: ESC, a click on the close icon in the top-right corner, or disposal of the
 * shell. cancel asks the service context to stop the beam and then closes the view. The close icon
 * and the invisible cursor are created on first use and freed in dispose, together with the
 * current image.
 */
package de.norrotor.lda.context.user.ui.beam;

import de.norrotor.lda.concurrent.service.BeamStopRunnable;
import de.norrotor.lda.context.user.ui.AbstractView;
import de.norrotor.lda.context.user.ui.Utils;
import de.norrotor.lda.domain.Beam;
import de.norrotor.lda.utils.ConcurrentUtils;
import de.norrotor.lda.utils.Localization;

import java.io.ByteArrayInputStream;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BeamView extends AbstractView {

    private static final Logger log = LoggerFactory.getLogger(BeamView.class);

    private Color background;
    private final Beam beam;
    private Image beamImage;
    private Image closeImage;
    private Cursor cursor;
    private int fails;
    /**
     * Serialises calls to update, so counting runs, decoding and swapping the image happen for one
     * caller at a time.
     */
    private final Lock lock;
    private int runs;

    BeamView(Beam _beam) {
        beam = _beam;
        lock = new ReentrantLock(); // Sperre bei der Aktualisierung der Anzeige
    }

    /**
     * Every cancel path ends here. The stop request only runs later on the service context, while
     * close runs immediately on the calling thread.
     */
    void cancel() {
        ConcurrentUtils.invokeLaterOnServiceContext(new BeamStopRunnable());
        close();
    }

    @Override
    protected Integer computeHeight() {
        // Height and width are the full bounds of the current display, and x and y are 0, so the
        // view covers the whole display area. Display.getCurrent must be called from the UI
        // thread.
        return Display.getCurrent().getBounds().height;
    }

    @Override
    protected Integer computeWidth() {
        return Display.getCurrent().getBounds().width;
    }

    @Override
    protected Integer computeX() {
        return 0;
    }

    @Override
    protected Integer computeY() {
        return 0;
    }

    @Override
    protected void configureContent(Composite _content) {
        super.configureContent(_content);

        // Abbruch über die (ESC) Taste...
        if (getBeam().isCancel()) {
            _content.addKeyListener(new KeyAdapter() {

                @Override
                public void keyPressed(KeyEvent _ke) {
                    if (SWT.ESC == _ke.character) {
                        cancel();
                    }
                }
            });
        }

        // oder über einen Klick auf das Schließen-Bild oben rechts...
        if (getBeam().isCancel()) {
            _content.addMouseListener(new MouseAdapter() {

                private final Rectangle rect;

                {
                    // The hit box is computed once, when the listener is created, 10 pixels from
                    // the top and right edges. For example, a width of 1920 and a 64-pixel-wide
                    // icon give x = 1846.
                    final int xx = getWidth().intValue() - getCloseImage().getBounds().width - 10;
                    final int ww = getCloseImage().getBounds().width;
                    final int hh = getCloseImage().getBounds().height;
                    rect = new Rectangle(xx, 10, ww, hh);
                }

                @Override
                public void mouseDown(MouseEvent _me) {
                    if (rect.contains(_me.x, _me.y)) {
                        cancel();
                    }
                }
            });
        }

        _content.addPaintListener(new PaintListener() {

            public void paintControl(PaintEvent _pe) {
                log.debug(Localization.getLocalizedString("logging_swt_event", "Paint"));

                // Until the first update sets an image, only the background colour is shown.
                if (getBeamImage() == null) {
                    return;
                }

                log.debug("width:" + getWidth() + ", height: " + getHeight());

                final int iWidth = getBeamImage().getBounds().width;
                final int iHeight = getBeamImage().getBounds().height;

                log.debug("iwidth: " + iWidth + ", iheight: " + iHeight);

                // There are three cases. An image that fits exactly is drawn at the origin. One no
                // larger in either dimension is centred unscaled. Anything else is scaled down
                // with its aspect ratio kept.
                if (getWidth().intValue() == iWidth && getHeight().intValue() == iHeight) {
                    _pe.gc.drawImage(getBeamImage(), 0, 0);
                } else if (getWidth().intValue() >= iWidth && getHeight().intValue() >= iHeight) {
                    final int xx = (getWidth().intValue() - iWidth) / 2;
                    final int yy = (getHeight().intValue() - iHeight) / 2;
                    _pe.gc.drawImage(getBeamImage(), xx, yy);
                } else {
                    // The smaller ratio keeps both sides inside the view. For example, a 1920x1080
                    // view and a 3840x1600 image give ratios 0.5 and 0.675. With 0.5 the image is
                    // drawn at 1920x800 at offset (0, 140).
                    final double ratio = Math.min((double) getWidth().intValue() / iWidth,
                            (double) getHeight().intValue() / iHeight);
                    final int niWidth = (int) (iWidth * ratio);
                    final int niHeight = (int) (iHeight * ratio);
                    final int xx = (getWidth().intValue() - niWidth) / 2;
                    final int yy = (getHeight().intValue() - niHeight) / 2;
                    _pe.gc.drawImage(getBeamImage(), 0, 0, iWidth, iHeight, xx, yy, niWidth,
                            niHeight);
                }

                // Painted after the frame so the icon stays on top, at the same spot the mouse
                // listener tests.
                if (getBeam().isCancel()) {
                    final int xx = getWidth().intValue() - getCloseImage().getBounds().width - 10;
                    _pe.gc.drawImage(getCloseImage(), xx, 10);
                }
            }
        });

        _content.setBackground(getBackground());

        // Without cancel support the pointer is hidden by the invisible cursor.
        if (!getBeam().isCancel()) {
            _content.setCursor(getCursor());
        }
    }

    @Override
    protected void configureShell(Shell _shell) {
        super.configureShell(_shell);

        // Deactivate and FocusOut both pull activation or focus back to this shell, so other
        // windows do not keep the foreground while the beam is shown.
        _shell.addListener(SWT.Deactivate, new Listener() {

            public void handleEvent(Event _event) {
                log.debug(Localization.getLocalizedString("logging_swt_event", "Deactivate"));
                getShell().forceActive();
            }
        });

        // With cancelling allowed, closing the shell by any means counts as a cancel.
        if (getBeam().isCancel()) {
            _shell.addDisposeListener(new DisposeListener() {

                public void widgetDisposed(DisposeEvent _de) {
                    cancel();
                }
            });
        }

        _shell.addListener(SWT.FocusOut, new Listener() {

            public void handleEvent(Event _event) {
                log.debug(Localization.getLocalizedString("logging_swt_event", "FocusOut"));
                getShell().forceFocus();
            }
        });

        _shell.setBackground(getBackground());
        _shell.setFullScreen(true);
        _shell.setMaximized(true);
    }

    @Override
    protected void dispose() {
        // Frees the image, icon and cursor this view created before the base class disposes the
        // widgets. Any of them never created is passed as null.
        Utils.disposeQuietly(beamImage);
        Utils.disposeQuietly(closeImage);
        Utils.disposeQuietly(cursor);
        super.dispose();
    }

    public Color getBackground() {
        if (background == null) {
            // System colours are owned by the display, which is why dispose frees the images and
            // cursor but not this colour.
            background = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
        }
        return background;
    }

    public Beam getBeam() {
        return beam;
    }

    public Image getBeamImage() {
        return beamImage;
    }

    public Image getCloseImage() {
        if (closeImage == null) {
            closeImage = Utils.getBitmap("close", 64);
        }
        return closeImage;
    }

    public Cursor getCursor() {
        if (cursor == null) {
            cursor = Utils.createInvisibleCursor();
        }
        return cursor;
    }

    public int getFails() {
        return fails;
    }

    public int getRuns() {
        return runs;
    }

    private void incFails() {
        fails++;
    }

    private void incRuns() {
        runs++;
    }

    private void logUpdates() {
        final int f = getFails();
        final int t = getRuns();
        // Failure rate in percent: 3 fails in 12 runs give 25.0. Zero runs yield 0 rather than
        // dividing 0 by 0.
        final double r = (t == 0) ? 0 : f / (double) t * 100;
        log.info(Localization.getLocalizedString("logging_beam_view_service_update", t, f, r));
    }

    public void setBeamImage(Image _beamImage) {
        // The aspect call disposes the current image before the field is replaced, so an image
        // handed in earlier must not be used after a new one is set.
        AspectBeamView.aspectOf().onSetBeamImage(this);
        beamImage = _beamImage;
    }

    public void setFails(int _fails) {
        fails = _fails;
    }

    public void setRuns(int _runs) {
        runs = _runs;
    }

    /**
     * Every call counts as a run. A call that finds the content composite disposed also counts as
     * a fail and returns without decoding. Bytes that SWT cannot decode are logged and dropped,
     * leaving the previous image on screen. This must run on the UI thread because it uses
     * Display.getCurrent and redraws.
     */
    public void update(byte[] _content) {
        lock.lock(); // Sperre bei Updates der Anzeige
        try {
            incRuns();

            final Composite content = getContent();

            // Es kann sein, daß die Anzeige bereits geschlossen wurde...
            if (content.isDisposed()) {
                incFails();
                logUpdates();
                return;
            } else {
                logUpdates();
            }

            Image image = null;
            try {
                image = new Image(Display.getCurrent(), new ByteArrayInputStream(_content));
            } catch (Throwable _t) {
                log.error("", _t);
                return;
            }
            setBeamImage(image);
            // redraw only schedules a paint; the paint listener draws the new image later.
            getContent().redraw();
        } finally {
            lock.unlock();
        }
    }
}
