/*
 * Builds a borderless, always-on-top shell holding a double-buffered canvas, both created lazily
 * on the first getShell call. That call builds the shell, then configures the content and then the
 * shell, and subclasses hook into these steps through the build and configure methods. Size and
 * position come once from the abstract compute methods and are cached in their fields. The
 * closable and movable flags are read only while configuring, so they must be set before the first
 * getShell call. Every disposal path ends in close, which sets the closed flag.
 */
package de.norrotor.lda.context.user.ui;

import de.norrotor.lda.context.user.UserContextImpl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Abstract view.
 *
 */
public abstract class AbstractView {

    private boolean closable;
    /**
     * Volatile so that other threads can read it.
     */
    private volatile boolean closed;
    private Composite content;
    private Integer height;
    private boolean movable;
    private Point oldPosition;
    private Shell shell;
    private Integer width;
    private Integer x;
    private Integer y;

    /**
     * The canvas is parented on getShell(), which works inside getShell because the shell field is
     * assigned before content is configured.
     */
    protected Composite buildContent() {
        return new Canvas(getShell(), SWT.DOUBLE_BUFFERED);
    }

    protected Shell buildShell() {
        return new Shell(UserContextImpl.getDefaultDisplay(), SWT.DOUBLE_BUFFERED | SWT.ON_TOP | SWT.NO_TRIM);
    }

    /**
     * The dispose listener can call this again while the shell is closing, and the isDisposed
     * check stops that second pass from closing the shell again.
     */
    public void close() {
        if (!getShell().isDisposed()) {
            getShell().close();
        }
        dispose();
        setClosed(true);
    }

    protected abstract Integer computeHeight();

    protected abstract Integer computeWidth();

    protected abstract Integer computeX();

    protected abstract Integer computeY();

    protected void configureContent(final Composite _content) {
        makeClosable(_content);
        makeMovable(_content);
        _content.setBackgroundMode(SWT.INHERIT_DEFAULT);
        _content.setSize(getWidth(), getHeight());
    }

    protected void configureShell(final Shell _shell) {
        // Makes a shell disposed from elsewhere still go through close and be marked closed.
        _shell.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(final DisposeEvent e) {
                close();
            }
        });
        makeClosable(_shell);
        makeMovable(_shell);
        _shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
        _shell.setLayout(new FillLayout(SWT.HORIZONTAL | SWT.VERTICAL));
        _shell.setLocation(getX(), getY());
        _shell.setSize(getWidth(), getHeight());
    }

    protected void dispose() {
        Utils.disposeQuietly(shell);
    }

    public final Composite getContent() {
        if (content == null) {
            content = buildContent();
        }
        return content;
    }

    public final Integer getHeight() {
        if (height == null) {
            height = computeHeight();
        }
        return height;
    }

    public Point getOldPosition() {
        return oldPosition;
    }

    /**
     * The field is assigned before configuring, so the configure steps and buildContent can call
     * getShell without building a second shell.
     */
    public final Shell getShell() {
        if (shell == null) {
            shell = buildShell();
            configureContent(getContent());
            configureShell(shell);
        }
        return shell;
    }

    public final Integer getWidth() {
        if (width == null) {
            width = computeWidth();
        }
        return width;
    }

    public final Integer getX() {
        if (x == null) {
            x = computeX();
        }
        return x;
    }

    public final Integer getY() {
        if (y == null) {
            y = computeY();
        }
        return y;
    }

    public boolean isClosable() {
        return closable;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isMovable() {
        return movable;
    }

    /**
     * When enabled, any mouse release on the control closes the view.
     */
    private void makeClosable(final Control _control) {
        if (isClosable()) {
            _control.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseUp(final MouseEvent _me) {
                    close();
                }
            });
        }
    }

    /**
     * Dragging starts at mouse down, follows each mouse move and stops at mouse up.
     */
    private void makeMovable(final Control _control) {
        if (isMovable()) {
            _control.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseDown(final MouseEvent _me) {
                    // This stores the press point relative to the shell. While it is non-null, a
                    // mouse move drags the shell.
                    setOldPosition(UserContextImpl.getDefaultDisplay().map(_control, _control.getShell(), _me.x, _me.y));
                }

                @Override
                public void mouseUp(final MouseEvent e) {
                    // Clearing the offset makes later mouse moves leave the shell where it is.
                    setOldPosition(null);
                }
            });
            _control.addMouseMoveListener(new MouseMoveListener() {

                @Override
                public void mouseMove(final MouseEvent _me) {
                    final Point oPoint = getOldPosition();
                    if (oPoint == null) {
                        return;
                    }
                    // The pointer is mapped to display coordinates and the press offset is
                    // subtracted, keeping the grab point under the cursor. For example, a press at
                    // (10,5) of the shell and the pointer at (400,300) move the shell to (390,295).
                    final Point nPoint = UserContextImpl.getDefaultDisplay().map(_control, null, _me.x, _me.y);
                    _control.getShell().setLocation(nPoint.x - oPoint.x, nPoint.y - oPoint.y);
                }
            });
        }
    }

    public void open() {
        getShell().open();
    }

    public void setClosable(final boolean _closable) {
        closable = _closable;
    }

    public void setClosed(final boolean _closed) {
        closed = _closed;
    }

    public void setMovable(final boolean _movable) {
        movable = _movable;
    }

    public void setOldPosition(final Point _originalPosition) {
        oldPosition = _originalPosition;
    }
}
