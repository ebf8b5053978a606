/*
 * Shows one message as an animated window on the primary monitor. It measures the main text and
 * sub-texts to size the window, places it by horizontal and vertical anchors, and paints three
 * columns: icons, text and status icons. Opening fades the window in. Closing fades it out while
 * sliding it toward its anchor, then runs the inherited close. Gaps, sizes, fonts and anchors are
 * read lazily from popup or tray settings and cached, so they stay fixed after first use. Opening
 * signals a condition under a lock, so callers waiting for the view must hold getLock before
 * awaiting getCondition.
 */
package de.norrotor.lda.context.user.ui.message;

import de.norrotor.lda.context.user.UserContextImpl;
import de.norrotor.lda.context.user.ui.AbstractThemeView;
import de.norrotor.lda.context.user.ui.Colors;
import de.norrotor.lda.context.user.ui.Settings;
import de.norrotor.lda.context.user.ui.Utils;
import de.norrotor.lda.utils.CollectionUtils;
import de.norrotor.lda.utils.Localization;
import de.norrotor.lda.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.pushingpixels.trident.Timeline;
import org.pushingpixels.trident.TimelinePropertyBuilder;
import org.pushingpixels.trident.callback.TimelineCallback;

/** Displays a message. */

class MessageView extends AbstractThemeView {
    /** Black color. */
    private Color colorBlack;

    /** Signalled once the message view has been opened. */
    private final Condition condition;

    /** Empty space between icon, text and borders. */
    private Integer gap;

    /** Message icon. */
    private Image icon;

    /** Message status icon. */
    private Image statusIcon;

    /** Horizontal location. */
    private LocationH locationH;

    /** Empty space between the message and the specified horizontal location. */
    private Integer locationHGap;

    /** Vertical location. */
    private LocationV locationV;

    /** Empty space between the message and the specified vertical location. */
    private Integer locationVGap;

    /** Lock guarding the condition. */
    private final Lock lock = new ReentrantLock();

    /** The message to display. */
    private final Message message;

    /** Message primary font. */
    private Font primaryFont;

    /** Message primary font size. */
    private Integer primaryFontSize;

    /** Message primary icon height and width. */
    private Integer primaryImageSize;

    /** Message secondary font. */
    private Font secondaryFont;

    /** Message secondary font size. */
    private Integer secondaryFontSize;

    /** Message secondary icon height and width. */
    private Integer secondaryImageSize;

    /** Empty space between the status and the borders. */
    private Integer statusGap;

    /** Message status icon height and width. */
    private Integer statusSize;

    /** Secondary icons. */
    private Collection<Image> subIcons;

    /** Secondary status icons. */
    private Collection<Image> subStates;

    /** Fade-in/fade-out animation. */
    private Timeline timelineAlpha;

    /** Shell x location where the shell should be displayed after all animations. */
    private Integer x;

    /** Shell y location where this shell should be displayed after all animations. */
    private Integer y;

    /**
     * Constructor.
     *
     * @param _message
     *            Message
     */
    public MessageView(final Message _message) {
        super();
        // The condition is created from this view's own lock, so any thread awaiting it must hold
        // the lock returned by getLock.
        this.condition = this.lock.newCondition();
        this.message = _message;
        this.setClosable(true);
    }

    /** {@inheritDoc} */
    @Override
    public void close() {
        // Once the shell is disposed there is nothing to animate, so a second close after the
        // first has finished does nothing.
        if (this.getShell().isDisposed()) {
            return;
        }
        // fade out
        this.getTimelineAlpha().end();
        // The callback is added to the shared alpha timeline; it performs the real close only
        // after the fade-out finishes.
        this.getTimelineAlpha().addCallback(new TimelineCallback() {
            @Override
            public void onTimelinePulse(final float _durationFraction, final float _timelinePosition) {
            }

            @Override
            public void onTimelineStateChanged(final Timeline.TimelineState _oldState,
                    final Timeline.TimelineState _newState,
                    final float _durationFraction, final float _timelinePosition) {
                // Only the transition to DONE closes the window; every other state change is
                // ignored.
                if (Timeline.TimelineState.DONE.equals(_newState)) {
                    // asyncExec runs the close on the display's UI thread, where SWT widget calls
                    // must be made.
                    UserContextImpl.getDefaultDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            // Qualified super call runs the inherited close, not this override, so
                            // the fade-out and slide are not started again.
                            MessageView.super.close();
                        }
                    });
                }
            }
        });
        // hide message view
        Timeline timelineLocation = new Timeline(this.getShell());
        // location x
        TimelinePropertyBuilder<Object> xLoc =
            Timeline.property(XSetter.FIELD_NAME);
        // Both location properties start from the shell's current position, so the slide begins
        // where the window is now.
        xLoc = xLoc.from(this.getShell().getLocation().x);
        // CENTER keeps x unchanged, so there is no horizontal movement; LEFT slides to 0. RIGHT
        // slides until the window's right edge meets the monitor's edge: a 1920 monitor and width
        // 400 give 1520.
        switch (this.getLocationH()) {
            case CENTER:
                xLoc = xLoc.to(this.getShell().getLocation().x);
                break;
            case LEFT:
                xLoc = xLoc.to(0);
                break;
            case RIGHT:
                xLoc = xLoc.to(UserContextImpl.getDefaultDisplay().getPrimaryMonitor().getBounds().width
                    - this.getWidth());
                break;
            default:
                break;

        }
        // XSetter writes only x and keeps y, so the x and y properties can both animate the same
        // shell without overwriting each other.
        xLoc = xLoc.setWith(new XSetter());
        timelineLocation.addPropertyToInterpolate(xLoc);
        // location y
        TimelinePropertyBuilder<Object> yLoc =
            Timeline.property(YSetter.FIELD_NAME);
        yLoc = yLoc.from(this.getShell().getLocation().y);
        // Same scheme vertically: BOTTOM slides until the bottom edge meets the monitor's bottom,
        // TOP slides to 0, and CENTER does not move.
        switch (this.getLocationV()) {
            case BOTTOM:
                yLoc = yLoc.to(UserContextImpl.getDefaultDisplay().getPrimaryMonitor().getBounds().height
                    - this.getHeight());
                break;
            case CENTER:
                yLoc = yLoc.to(this.getShell().getLocation().y);
                break;
            case TOP:
                yLoc = yLoc.to(0);
                break;
            default:
                break;

        }
        yLoc = yLoc.setWith(new YSetter());
        timelineLocation.addPropertyToInterpolate(yLoc);
        // Uses the same duration as the fade, so the slide and the fade-out run together, and the
        // DONE callback on the alpha timeline closes the window.
        timelineLocation.setDuration(Settings.MESSAGE_ANIMATION_DURATION);
        // Reverse play drives alpha back toward 0, which later fires the DONE callback registered
        // above.
        this.getTimelineAlpha().playReverse();
        timelineLocation.play();
    }

    /** {@inheritDoc} */
    @Override
    protected Integer computeHeight() {
        // Starts with the top gap. The text row adds primary image size plus a gap, and each
        // sub-text adds secondary image size plus a gap. With gap 5, primary 32, secondary 16, a
        // text and two sub-texts: 5+37+21+21=84.
        Integer height = this.getGap();
        if (this.message.getText() != null) {
            height += this.getPrimaryImageSize();
            height += this.getGap();
        }
        // The sub-texts are iterated only to count rows; their content has no effect on the
        // height.
        for (@SuppressWarnings("unused") final String subtext : this.getMessage().getSubtext()) {
            height += this.getSecondaryImageSize();
            height += this.getGap();
        }
        return height;
    }

    /** {@inheritDoc} */
    @Override
    protected Integer computeWidth() {
        // main part
        int primaryWidth = 0;
        // The main row is icon width, gap, then the text width measured with the primary font.
        if (this.getMessage().getText() != null) {
            // Each GC here is disposed right after measuring, because an SWT GC holds a native
            // resource.
            GC gc = new GC(this.getShell());
            gc.setFont(this.getPrimaryFont());
            final Point extent = gc.stringExtent(this.message.getText());
            primaryWidth = this.getPrimaryImageSize() + this.getGap() + extent.x;
            gc.dispose();
        }
        // secondary part
        GC gc = new GC(this.getShell());
        gc.setFont(this.getSecondaryFont());
        int secondaryWidth = 0;
        for (final String subtext : this.getMessage().getSubtext()) {
            final Point extent = gc.stringExtent(subtext);
            // Keeps the widest sub-text row. The sub-text is indented by the primary image size,
            // matching the paint code, where sub-texts start at the same x as the main text.
            secondaryWidth = Math.max(secondaryWidth
                    , this.getPrimaryImageSize() + this.getGap() + extent.x);
        }
        gc.dispose();
        // Adds a gap on each side of the widest row. With gap 5, primary 32, text width 200 and
        // widest sub-text 150, the rows are 237 and 187, so width is 247 before the fixed extra
        // space.
        Integer width = this.getGap() + Math.max(primaryWidth, secondaryWidth) + this.getGap();
        return width + 300; // fixed extra space added to the computed width
    }

    /** {@inheritDoc} */
    @Override
    protected Integer computeX() {
        // Computed once and cached in x, so later calls return the same position. CENTER on a 1920
        // monitor with canvas width 400 gives 760. An anchor matching no case leaves x null.
        if (this.x == null) {
            final int monitorWidth =
                UserContextImpl.getDefaultDisplay().getPrimaryMonitor().getBounds().width;
            switch (this.getLocationH()) {
                case CENTER:
                    this.x = (monitorWidth - this.getCanvasInfo().getWidth()) / 2;
                    break;
                case LEFT:
                    this.x = this.getLocationHGap();
                    break;
                case RIGHT:
                    this.x = monitorWidth - this.getCanvasInfo().getWidth() - this.getLocationHGap();
                    break;
                default:
                    break;
            }
        }
        return this.x;
    }

    /** {@inheritDoc} */
    @Override
    protected Integer computeY() {
        // Cached like x. BOTTOM on a 1080 monitor with canvas height 84 and gap 40 gives 956;
        // CENTER gives 498.
        if (this.y == null) {
            final int monitorHeight =
                UserContextImpl.getDefaultDisplay().getPrimaryMonitor().getBounds().height;
            switch (this.getLocationV()) {
                case BOTTOM:
                    this.y = monitorHeight - this.getCanvasInfo().getHeight() - this.getLocationVGap();
                    break;
                case CENTER:
                    this.y = (monitorHeight - this.getCanvasInfo().getHeight()) / 2;
                    break;
                case TOP:
                    this.y = this.getLocationVGap();
                    break;
                default:
                    break;
            }
        }
        return this.y;
    }

    /** {@inheritDoc} */
    @Override
    protected void configureContent(final Composite _content) {
        // Lets the superclass set up the content first, then adds the painter that draws the whole
        // message on every repaint.
        super.configureContent(_content);
        _content.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(final PaintEvent _pe) {
                final GC gc = _pe.gc;
                // Enables advanced graphics so the antialias settings below take effect.
                gc.setAdvanced(true);
                gc.setAntialias(SWT.ON);
                gc.setTextAntialias(SWT.ON);

                // left part
                int xx = MessageView.this.getGap();
                int yy = MessageView.this.getGap();

                // draw message icon
                Image image = null;
                // The icon is drawn only when the message names one. The row position moves down
                // only if it was drawn.
                if (MessageView.this.getMessage().getIcon() != null) {
                    image = MessageView.this.getIcon();
                    gc.drawImage(image, xx, yy);
                    yy += MessageView.this.getPrimaryImageSize();
                }

                // draw sub icons
                xx += MessageView.this.getPrimaryFontSize() - MessageView.this.getSecondaryFontSize(); // alignment to text position (because of font sizes)
                // A gap separates the main row from the sub rows only when the text is non-empty.
                // The other two columns apply the same rule so their rows line up.
                yy += StringUtils.isEmptyString(MessageView.this.getMessage().getText())
                        ? 0 : MessageView.this.getGap();
                // Each sub icon row steps by secondary size plus gap, the same step used for
                // sub-texts, so an icon sits beside the sub-text at the same index.
                for (final Image i : MessageView.this.getSubIcons()) {
                    gc.drawImage(i, xx, yy);
                    yy += MessageView.this.getSecondaryImageSize() + MessageView.this.getGap();
                }

                // middle part
                xx = MessageView.this.getGap();
                // The text column starts after the icon column: gap, primary image size, gap, back
                // at the top gap.
                xx += MessageView.this.getPrimaryImageSize() + MessageView.this.getGap();
                yy = MessageView.this.getGap();

                // draw message
                gc.setForeground(Colors.getBlueDark());
                // The text is centred vertically within the primary image height: an icon of 32
                // and text 18 high puts it 7 pixels below yy.
                if (MessageView.this.getMessage().getText() != null) {
                    gc.setFont(MessageView.this.getPrimaryFont());
                    final Point extent = gc.stringExtent(MessageView.this.getMessage().getText());
                    gc.drawText(MessageView.this.getMessage().getText(), xx
                            , yy + (MessageView.this.getPrimaryImageSize() - extent.y) / 2, true);
                    yy += MessageView.this.getPrimaryImageSize();
                }

                // draw sub text
                yy += StringUtils.isEmptyString(MessageView.this.getMessage().getText())
                        ? 0 : MessageView.this.getGap();
                gc.setFont(MessageView.this.getSecondaryFont());
                // Each sub-text is centred within the secondary image height and steps down by the
                // same amount as the sub icons.
                for (final String subtext : MessageView.this.getMessage().getSubtext()) {
                    final Point extent = gc.stringExtent(subtext);
                    gc.drawText(subtext, xx
                            , yy + (MessageView.this.getSecondaryImageSize() - extent.y) / 2, true);
                    yy += MessageView.this.getSecondaryImageSize() + MessageView.this.getGap();
                }

                // right part
                xx = MessageView.this.getGap();
                yy = MessageView.this.getGap();
                // The status column sits at a fixed offset from the icon column and does not
                // depend on the measured text width.
                xx += MessageView.this.getPrimaryImageSize() + 200 + MessageView.this.getGap(); // fixed offset of the status column
                // The status column begins lower than the other columns by the status gap.
                yy += MessageView.this.getStatusGap();

                // draw message status icon
                Image statusImage = null;
                // The status icon is drawn only when the message has a status.
                if (MessageView.this.getMessage().getStatus() != null) {
                    statusImage = MessageView.this.getStatusIcon();
                    gc.drawImage(statusImage, xx, yy);
                    yy += MessageView.this.getPrimaryImageSize();
                }

                // draw sub status icons
                yy += StringUtils.isEmptyString(MessageView.this.getMessage().getText())
                        ? 0 : MessageView.this.getGap();
                // Sub status icons follow the same row step. They pair with sub-texts by position
                // only, one per entry of the message's sub status list.
                for (final Image i : MessageView.this.getSubStates()) {
                    gc.drawImage(i, xx, yy);
                    yy += MessageView.this.getSecondaryImageSize() + MessageView.this.getGap();
                }
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    protected void dispose() {
        // Releases the fonts and images this view created lazily, before the superclass dispose.
        // colorBlack is left alone because SWT system colors belong to the display.
        Utils.disposeQuietly(this.primaryFont);
        Utils.disposeQuietly(this.secondaryFont);
        Utils.disposeQuietly(this.icon);
        Utils.disposeQuietly(this.statusIcon);
        Utils.disposeQuietly(this.subIcons);
        Utils.disposeQuietly(this.subStates);
        super.dispose();
    }

    /**
     * @return Black color
     */
    public Color getColorBlack() {
        // Cached on first call; a system color from the default display.
        if (this.colorBlack == null) {
            this.colorBlack = UserContextImpl.getDefaultDisplay().getSystemColor(SWT.COLOR_BLACK);
        }
        return this.colorBlack;
    }

    /**
     * Signalled once the message view has been opened.
     *
     * @return Condition
     */
    Condition getCondition() {
        return this.condition;
    }

    /**
     * @return Empty space between icon, text and borders
     */
    public Integer getGap() {
        // Same lazy pattern as the other layout getters. A popup, or a message with no type, uses
        // popup settings; every other type, SYSTRAY included, uses tray settings.
        if (this.gap == null) {
            this.gap = this.isPopup()
                ? Settings.MESSAGE_POPUP_GAP
                : Settings.MESSAGE_TRAY_GAP;
        }
        return this.gap;
    }

    /**
     * @return Empty space between the status and the borders
     */
    public Integer getStatusGap() {
        if (this.statusGap == null) {
            this.statusGap = this.isPopup()
                ? Settings.MESSAGE_POPUP_STATUS_GAP
                : Settings.MESSAGE_TRAY_STATUS_GAP;
        }
        return this.statusGap;
    }

    /**
     * @return The message icon
     */
    public Image getIcon() {
        if (this.icon == null) {
            // An empty icon name yields a transparent bitmap of primary size, so the view still
            // has an image for the icon column; otherwise the named bitmap is loaded at that size.
            if (StringUtils.isEmptyString(this.message.getIcon())) {
                this.icon = Utils.createTransparentBitmap(this.getPrimaryImageSize());
            } else {
                this.icon = Utils.getBitmap(this.message.getIcon(), this.getPrimaryImageSize());
            }
        }
        return this.icon;
    }

    /**
     * @return The message status icon
     */
    public Image getStatusIcon() {
        if (this.statusIcon == null) {
            // An empty status yields a transparent bitmap at primary image size; a named status is
            // loaded at the status size.
            if (StringUtils.isEmptyString(this.message.getStatus())) {
                this.statusIcon = Utils.createTransparentBitmap(this.getPrimaryImageSize());
            } else {
                this.statusIcon = Utils.getBitmapStatus(this.message.getStatus(), this.getStatusSize());
            }
        }
        return this.statusIcon;
    }

    /**
     * @return The horizontal location
     */
    public LocationH getLocationH() {
        if (this.locationH == null) {
            this.locationH = this.isPopup()
                ? Settings.MESSAGE_POPUP_LOCATION_H
                : Settings.MESSAGE_TRAY_LOCATION_H;
        }
        return this.locationH;
    }

    /**
     * @return Empty space between the message and the specified horizontal location
     */
    public Integer getLocationHGap() {
        if (this.locationHGap == null) {
            this.locationHGap = this.isPopup()
                ? Settings.MESSAGE_POPUP_LOCATION_H_GAP
                : Settings.MESSAGE_TRAY_LOCATION_H_GAP;
        }
        return this.locationHGap;
    }

    /**
     * @return The vertical location
     */
    public LocationV getLocationV() {
        if (this.locationV == null) {
            this.locationV = this.isPopup()
                ? Settings.MESSAGE_POPUP_LOCATION_V
                : Settings.MESSAGE_TRAY_LOCATION_V;
        }
        return this.locationV;
    }

    /**
     * @return Empty space between the message and the specified vertical location
     */
    public Integer getLocationVGap() {
        if (this.locationVGap == null) {
            this.locationVGap = this.isPopup()
                ? Settings.MESSAGE_POPUP_LOCATION_V_GAP
                : Settings.MESSAGE_TRAY_LOCATION_V_GAP;
        }
        return this.locationVGap;
    }

    /**
     * Lock guarding the condition.
     *
     * @return Lock
     */
    Lock getLock() {
        return this.lock;
    }

    /**
     * @return The message to display
     */
    public Message getMessage() {
        return this.message;
    }

    /**
     * @return Primary font
     */
    public Font getPrimaryFont() {
        if (this.primaryFont == null) {
            this.primaryFont = Utils.getFont(this.getPrimaryFontSize(), SWT.NONE);
        }
        return this.primaryFont;
    }

    /**
     * @return Primary font size
     */
    public Integer getPrimaryFontSize() {
        if (this.primaryFontSize == null) {
            this.primaryFontSize = this.isPopup()
                ? Settings.MESSAGE_POPUP_PRIMARY_FONT_SIZE
                : Settings.MESSAGE_TRAY_PRIMARY_FONT_SIZE;
        }
        return this.primaryFontSize;
    }

    /**
     * @return Primary icon height and width
     */
    public Integer getPrimaryImageSize() {
        if (this.primaryImageSize == null) {
            this.primaryImageSize = this.isPopup()
                ? Settings.MESSAGE_POPUP_PRIMARY_IMAGE_SIZE
                : Settings.MESSAGE_TRAY_PRIMARY_IMAGE_SIZE;
        }
        return this.primaryImageSize;
    }

    /**
     * @return Secondary font
     */
    public Font getSecondaryFont() {
        if (this.secondaryFont == null) {
            this.secondaryFont = Utils.getFont(this.getSecondaryFontSize(), SWT.NONE);
        }
        return this.secondaryFont;
    }

    /**
     * @return Secondary font size
     */
    public Integer getSecondaryFontSize() {
        if (this.secondaryFontSize == null) {
            this.secondaryFontSize = this.isPopup()
                ? Settings.MESSAGE_POPUP_SECONDARY_FONT_SIZE
                : Settings.MESSAGE_TRAY_SECONDARY_FONT_SIZE;
        }
        return this.secondaryFontSize;
    }

    /**
     * @return Secondary icon height and width
     */
    public Integer getSecondaryImageSize() {
        if (this.secondaryImageSize == null) {
            this.secondaryImageSize = this.isPopup()
                ? Settings.MESSAGE_POPUP_SECONDARY_IMAGE_SIZE
                : Settings.MESSAGE_TRAY_SECONDARY_IMAGE_SIZE;
        }
        return this.secondaryImageSize;
    }

    /**
     * @return Message status icon height and width
     */
    public Integer getStatusSize() {
        if (this.statusSize == null) {
            this.statusSize = this.isPopup()
                ? Settings.MESSAGE_POPUP_STATUS_SIZE
                : Settings.MESSAGE_TRAY_STATUS_SIZE;
        }
        return this.statusSize;
    }

    /**
     * @return The secondary icons
     */
    public Collection<Image> getSubIcons() {
        if (this.subIcons == null) {
            // The list is created and cached before the emptiness check, so the result is never
            // null and an empty message is not re-examined; the paint loops rely on this.
            this.subIcons = new ArrayList<>();
            if (CollectionUtils.isEmptyCollection(this.message.getSubicon())) {
                return this.subIcons;
            }
            for (final String subicon : this.message.getSubicon()) {
                this.subIcons.add(Utils.getBitmap(subicon, this.getSecondaryImageSize()));
            }
        }
        return this.subIcons;
    }

    /**
     * @return The secondary status icons
     */
    public Collection<Image> getSubStates() {
        if (this.subStates == null) {
            // Same caching as the sub icons; each sub status name is loaded at the status size, in
            // list order.
            this.subStates = new ArrayList<>();
            if (CollectionUtils.isEmptyCollection(this.message.getSubStatus())) {
                return this.subStates;
            }
            for (final String subStatus : this.message.getSubStatus()) {
                this.subStates.add(Utils.getBitmapStatus(subStatus, this.getStatusSize()));
            }
        }
        return this.subStates;
    }

    /**
     * @return Fade-in / fade-out animation
     */
    public Timeline getTimelineAlpha() {
        if (this.timelineAlpha == null) {
            // Created once and shared: open plays it forward and close plays it in reverse, so the
            // close callback is attached to the same timeline. It interpolates the shell's alpha
            // from 0 to MESSAGE_ALPHA.
            this.timelineAlpha = new Timeline(this.getShell());
            this.timelineAlpha.addPropertyToInterpolate("alpha"
                , 0, Settings.MESSAGE_ALPHA);
            this.timelineAlpha.setDuration(Settings.MESSAGE_ANIMATION_DURATION);
        }
        return this.timelineAlpha;
    }

    /** {@inheritDoc} */
    @Override
    public String getTitle() {
        // The title is the localized string for the key "message".
        return Localization.getLocalizedString("message");
    }

    /**
     * @return Whether the message is a popup (also if no type is set)
     */
    public boolean isPopup() {
        // A null type counts as popup; SYSTRAY and TRAY do not.
        return ((this.message.getType() == null) || Type.POPUP.equals(this.message.getType()));
    }

    /**
     * @return Whether the message is a tray message
     */
    public boolean isTray() {
        // Only TRAY counts here, so a SYSTRAY message is neither popup nor tray by these two
        // checks.
        return Type.TRAY.equals(this.message.getType());
    }

    /** {@inheritDoc} */
    @Override
    public void open() {
        // Alpha is set to 0 before opening, so the window does not appear at full opacity before
        // the fade-in starts.
        this.getShell().setAlpha(0);
        super.open();
        // fade in
        this.getTimelineAlpha().play();

        // notify waiting threads
        final Lock l = this.getLock();
        final Condition c = this.getCondition();
        // signalAll is called while holding the lock, as Condition requires, and wakes every
        // waiting thread. It runs after the fade-in has started, not after it has finished.
        l.lock();
        try {
            c.signalAll();
        } finally {
            l.unlock();
        }
    }

    /** Y location setter. */
    private static class YSetter implements TimelinePropertyBuilder.PropertySetter<Object> {
        /** Field name. */
        private static final String FIELD_NAME = "location";

        /** {@inheritDoc} */
        @Override
        public void set(final Object _obj, final String _fieldName, final Object _value) {
            // The timeline was created on the shell, so the object is the shell. The property name
            // is ignored, and only y changes while the current x is kept.
            final Shell shell = (Shell) _obj;
            final Point point = shell.getLocation();
            shell.setLocation(point.x, (Integer) _value);
        }
    }

    /** X location setter. */
    private static class XSetter implements TimelinePropertyBuilder.PropertySetter<Object> {
        /** Field name. */
        private static final String FIELD_NAME = "location";

        /** {@inheritDoc} */
        @Override
        public void set(final Object _obj, final String _fieldName, final Object _value) {
            // Mirror of the y setter: only x changes and the current y is kept, so both setters
            // can run on the same shell within one timeline.
            final Shell shell = (Shell) _obj;
            final Point point = shell.getLocation();
            shell.setLocation((Integer) _value, point.y);
        }
    }
}
