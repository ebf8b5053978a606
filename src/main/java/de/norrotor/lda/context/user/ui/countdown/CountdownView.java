/*
 * Shows a round countdown window near the top-right corner of the primary monitor. The shell is
 * clipped to a circle and gets a capture of the screen area it covers as its background. A paint
 * listener draws an arc that shrinks with the remaining time, black rings, crosshair lines and the
 * remaining seconds. After open, a timer that reschedules itself recomputes the remaining time,
 * redraws, and closes the view one interval after it reaches zero.
 */
package de.norrotor.lda.context.user.ui.countdown;

import de.norrotor.lda.context.user.ui.AbstractView;
import de.norrotor.lda.context.user.ui.Settings;
import de.norrotor.lda.context.user.ui.Utils;
import de.norrotor.lda.utils.logging.Execution;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

class CountdownView
extends AbstractView {

	private Image background;

	private Color colorBlack;

	private Color colorGreen;

	private Color colorRed;

	private Color colorYellow;

	/**
	 * The countdown in seconds.
	 */
	private final Long countdown;

	private Font countdownFont;

	/**
	 * The timer measures elapsed time from this value, so the countdown starts at construction,
	 * not at open.
	 */
	private final Long creationTime = System.currentTimeMillis();

	/**
	 * The time displayed in the countdown.
	 */
	private Long displayTime;

	private Region region;

	private Runnable timer;

	/**
	 * Cached so that the position is computed only once.
	 */
	private Integer x;

	private Integer y;

	public CountdownView(long _countdown) {

		super();

		this.countdown = _countdown;
		this.displayTime = this.countdown;

		setClosable(true);
	}

	/**
	 * @see de.norrotor.lda.context.user.ui.AbstractView#computeHeight()
	 */
	@Override
	protected Integer computeHeight() {

		// Height equals width, so the window is a square that the circular region from getRegion
		// fills.
		return getWidth();
	}

	/**
	 * @see de.norrotor.lda.context.user.ui.AbstractView#computeWidth()
	 */
	@Override
	protected Integer computeWidth() {

		// Width is measured from the initial countdown text, which has the most digits because the
		// displayed value never exceeds it. For example, a text extent of 40 with a COUNTDOWN_GAP
		// of 10 gives 40 + 60 + 6 = 106.
		GC gc = new GC(Display.getCurrent());
		gc.setFont(getCountdownFont());
		Point extent = gc.textExtent(getCountdown().toString());
		gc.dispose();

		return extent.x + 6 * Settings.COUNTDOWN_GAP + 6;
	}

	/**
	 * @see de.norrotor.lda.context.user.ui.AbstractView#computeX()
	 */
	@Override
	protected Integer computeX() {

		if (this.x == null) {
			// Right-aligned on the primary monitor, one gap away from its right edge.
			this.x = Display.getCurrent().getPrimaryMonitor().getBounds().width - getWidth() - Settings.COUNTDOWN_GAP;
		}

		return this.x;
	}

	/**
	 * @see de.norrotor.lda.context.user.ui.AbstractView#computeY()
	 */
	@Override
	protected Integer computeY() {

		if (this.y == null) {
			this.y = Settings.COUNTDOWN_GAP;
		}

		return this.y;
	}

	/**
	 * @see de.norrotor.lda.context.user.ui.AbstractView#configureContent(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void configureContent(Composite _content) {

		super.configureContent(_content);

		_content.addPaintListener(new PaintListener() {

			/**
			 * @see org.eclipse.swt.events.PaintListener#paintControl(org.eclipse.swt.events.PaintEvent)
			 */
			@Override
			public void paintControl(PaintEvent _pe) {

				GC gc = _pe.gc;
				gc.setAdvanced(true);
				gc.setAntialias(SWT.ON);
				gc.setTextAntialias(SWT.ON);

				int xx = 0;
				int yy = 0;
				int ww = 0;
				int hh = 0;

				// The negative angle makes SWT draw clockwise from 90 degrees, which is 12
				// o'clock. For example, 30 of 60 seconds left gives -180.
				int arcAngle = -(int) (360L * getDisplayTime() / getCountdown());

				xx = Settings.COUNTDOWN_GAP + 3;
				yy = Settings.COUNTDOWN_GAP + 3;
				ww = getWidth() - 2 * Settings.COUNTDOWN_GAP - 6;
				hh = getHeight() - 2 * Settings.COUNTDOWN_GAP - 6;

				// The arc is green while at least half the time remains and yellow down to a
				// fifth, which is 72 of 360 degrees. With 60 seconds, 12 left gives -72 and
				// yellow, and 11 left gives -66 and red.
				if (Math.abs(arcAngle) >= 180) {
					gc.setForeground(getColorGreen());
				} else if (Math.abs(arcAngle) >= 72) {
					gc.setForeground(getColorYellow());
				} else {
					gc.setForeground(getColorRed());
				}

				gc.setLineWidth(10);

				gc.drawArc(xx, yy, ww, hh, 90, arcAngle);

				gc.setForeground(getColorBlack());
				gc.setLineWidth(1);
				// Thin rings 5 pixels inside and outside the arc's box border the 10-pixel-wide
				// coloured band.
				gc.drawArc(xx + 5, yy + 5, ww  - 10, hh - 10, 90, 360);
				gc.drawArc(xx - 5, yy - 5, ww  + 10, hh + 10, 90, 360);

				gc.setForeground(getColorBlack());
				gc.setLineWidth(1);
				gc.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight());
				gc.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2);

				// fillPath uses the background colour, so the digits are filled red and then
				// outlined in black by drawPath.
				gc.setBackground(getColorRed());
				gc.setFont(getCountdownFont());

				gc.setForeground(getColorBlack());
				gc.setLineWidth(1);

				Point countdownExtent = gc.textExtent(getDisplayTime().toString());
				xx = (getWidth() - countdownExtent.x) / 2;
				yy = (getHeight() - countdownExtent.y) / 2;

				Path countdownPath = new Path(Display.getCurrent());
				countdownPath.addString(getDisplayTime().toString(), xx, yy, getCountdownFont());

				gc.fillPath(countdownPath);
				gc.drawPath(countdownPath);

				// A new native path is made on every paint, so it is released on every paint as
				// well.
				countdownPath.dispose();
			}
		});
	}

	/**
	 * @see de.norrotor.lda.context.user.ui.AbstractView#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell _shell) {

		super.configureShell(_shell);

		_shell.setBackgroundImage(getBackground());
		_shell.setRegion(getRegion());
	}

	/**
	 * @see de.norrotor.lda.context.user.ui.AbstractView#dispose()
	 */
	@Override
	protected void dispose() {

		// The colours are not released because they come from getSystemColor, and SWT system
		// colours must not be disposed by the caller.
		Utils.disposeQuietly(this.background);
		Utils.disposeQuietly(this.countdownFont);
		Utils.disposeQuietly(this.region);

		super.dispose();
	}

	public Image getBackground() {

		if (this.background == null) {

			// Only the rectangle's width and height size the image. A GC on the display then
			// copies the screen area at the window's position into it, as the screen looks at the
			// first call.
			this.background = new Image(Display.getCurrent(), new Rectangle(getX(), getY(), getWidth(), getHeight()));

			GC gcc = new GC(Display.getCurrent());
			gcc.copyArea(this.background, getX(), getY());
			Utils.disposeQuietly(gcc);
		}

		return this.background;
	}

	public Color getColorBlack() {

		if (this.colorBlack == null) {
			this.colorBlack = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
		}

		return this.colorBlack;
	}

	public Color getColorGreen() {

		if (this.colorGreen == null) {
			this.colorGreen = Display.getCurrent().getSystemColor(SWT.COLOR_GREEN);
		}

		return this.colorGreen;
	}

	public Color getColorRed() {

		if (this.colorRed == null) {
			this.colorRed = Display.getCurrent().getSystemColor(SWT.COLOR_RED);
		}

		return this.colorRed;
	}

	public Color getColorYellow() {

		if (this.colorYellow == null) {
			this.colorYellow = Display.getCurrent().getSystemColor(SWT.COLOR_YELLOW);
		}

		return this.colorYellow;
	}

	public Long getCountdown() {

		return this.countdown;
	}

	public Font getCountdownFont() {

		if (this.countdownFont == null) {
			this.countdownFont = Utils.getFont(Settings.COUNTDOWN_FONT_SIZE, SWT.BOLD);
		}

		return this.countdownFont;
	}

	public long getCreationTime() {

		return this.creationTime;
	}

	public Long getDisplayTime() {

		return this.displayTime;
	}

	public Region getRegion() {

		if (this.region == null) {

			this.region = new Region();
			// A circle of radius width/2 centred at (radius, radius) touches all four edges of the
			// square window.
			int radius = getWidth() / 2;
			this.region.add(Utils.createCircle(radius, radius, radius));
		}

		return this.region;
	}

	public Runnable getTimer() {

		if (this.timer == null) {

			this.timer = new Runnable() {

				/**
				 * @see java.lang.Runnable#run()
				 */
				@Override
				@Execution
				public void run() {

					// Once the shell is disposed, the timer stops rescheduling itself.
					if (!getShell().isDisposed()) {

						// The remaining time is recomputed from elapsed wall-clock seconds rather
						// than decremented, so late ticks add no drift. Integer division
						// truncates, so a countdown of 10 with 2500 ms elapsed gives 8. Negative
						// results are clamped to 0.
						setDisplayTime(getCountdown() - ((System.currentTimeMillis() - getCreationTime()) / 1000));

						getContent().redraw();

						if (getDisplayTime() == 0) {

							// At zero, closing waits one more timer interval, so 0 stays on screen
							// briefly.
							Display.getCurrent().timerExec(Settings.COUNTDOWN_TIMER, new Runnable() {

								/**
								 * @see java.lang.Runnable#run()
								 */
								@Override
								public void run() {

									close();
								}
							});

						} else {

							// Reschedules this same cached Runnable for the next tick.
							Display.getCurrent().timerExec(Settings.COUNTDOWN_TIMER, this);
						}
					}
				}
			};
		}

		return this.timer;
	}

	/**
	 * @see de.norrotor.lda.context.user.ui.AbstractView#open()
	 */
	@Override
	public void open() {

		super.open();

		// The first tick comes one interval after opening, and until then the full countdown is
		// shown.
		Display.getCurrent().timerExec(Settings.COUNTDOWN_TIMER, getTimer());
	}

	public void setDisplayTime(long _displayTime) {

		this.displayTime = (_displayTime > 0 ? _displayTime : 0);
	}
}
