/*
 * Builds a dialog window from a Dialog description: text labels in column 1, an optional icon
 * spanning their rows in column 0, and push buttons in the row below. Each button carries a
 * CloseAction that writes its tag into the shared result map, closes the view and, unless the tag
 * matches the timeout tag, closes the countdown that open started under the dialog title. Other
 * threads can wait for the answer on the condition from getCondition while holding getLock; close
 * signals all of them, so the result must be written before close runs.
 */
package de.norrotor.lda.context.user.ui.dialog;

import de.norrotor.lda.context.user.ui.AbstractThemeView;
import de.norrotor.lda.context.user.ui.Utils;
import de.norrotor.lda.context.user.ui.countdown.CountdownService;
import de.norrotor.lda.utils.Localization;
import de.norrotor.lda.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.miginfocom.layout.AC;
import net.miginfocom.swt.MigLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The view.
 *
 */
class DialogView extends AbstractThemeView {

    /**
     * Signalled when the view is closed.
     */
    private final Condition condition;
    /**
     * The dialog.
     */
    private final Dialog dialog;
    /**
     * <code>Lock</code> for <code>condition</code>.
     */
    private final Lock lock;
    /**
     * Answer of the dialog, read through get; CloseAction stores the chosen button tag under the
     * key "tag".
     */
    private final Map<String, String> result;

    /**
     * Creates an instance of type <code>DialogView</code>.
     *
     * @param _dialog The dialog.
     */
    public DialogView(final Dialog _dialog) {
        super();

        this.dialog = _dialog;
        this.result = new HashMap<String, String>();
        this.lock = new ReentrantLock();
        // The condition is bound to this lock, so close and any waiter must hold this same lock;
        // it can only be created once the lock exists.
        this.condition = this.lock.newCondition();

        this.setMovable(true);
    }

    /**
     * Builds the view.
     *
     * @return The composite.
     *
     * @see AbstractThemeView#buildContent()
     */
    protected Composite buildContent() {
        // The column constraints align the first column right and the row constraints align the
        // first row leading.
        Composite composite = super.buildContent();
        composite.setLayout(new MigLayout(null,
                new AC().align("right"),
                new AC().align("leading")));

        // Counts the text labels placed so far; it serves as each label's row index, as the icon's
        // row span and as the row of the buttons.
        int row = 0;
        // content
        if (this.getDialog().getContent() != null) {
            Iterator<IContent> it = this.getDialog().getContent().iterator();
            while (it.hasNext()) {
                Label label = null;
                IContent content = it.next();
                // Only TextContent entries produce a label; any other IContent is skipped by the
                // null check below and does not advance row.
                if (content instanceof TextContent) {
                    label = new Label(composite, 1);
                    label.setText(((TextContent) content).getText());
                    // The third text label (row 2) is set in 14 point bold Calibri, every other
                    // one in 12 point normal Calibri, each with its own Font instance.
                    if (row == 2) {
                        Font boldFont = new Font(
                                label.getDisplay(),
                                new FontData("Calibri", 14, SWT.BOLD));
                        label.setFont(boldFont);
                    }
                    else {
                        Font normalFont = new Font(
                                label.getDisplay(),
                                new FontData("Calibri", 12, SWT.NORMAL));
                        label.setFont(normalFont);
                    }
                    // SWT does not free a font when the widget using it is disposed.
                    final Label textLabel = label;
                    textLabel.addDisposeListener(new DisposeListener() {
                        public void widgetDisposed(final DisposeEvent _e) {
                            textLabel.getFont().dispose();
                        }
                    });
                }
                if (label == null) {
                    continue;
                }
                StringBuilder layoutData = new StringBuilder();
                // For the first of three labels this yields "cell 1 0, sg content, wrap"; the size
                // group gives all labels the same size, and the last label gets no wrap.
                layoutData.append("cell 1 ").append(row).append(", sg content");
                if (it.hasNext()) {
                    layoutData.append(", wrap");
                }
                label.setLayoutData(layoutData.toString());
                row++;
            }
        }
        if (this.getDialog().getIcon() != null) {
            // The dispose listener frees the image from Utils.getBitmap when the label is
            // disposed, as the text labels do with their fonts.
            final Label imageLabel = new Label(composite, SWT.NONE);
            imageLabel.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(final DisposeEvent _e) {
                    imageLabel.getImage().dispose();
                }
            });

            imageLabel.setImage(Utils.getBitmap(this.getDialog().getIcon(), 64));
            StringBuilder layoutData = new StringBuilder();
            // With three text labels this yields "cell 0 0 1 3": column 0, row 0, one column wide
            // and three rows high, beside the labels.
            layoutData.append("cell 0 0 1 ").append(row).append(", sg image");
            imageLabel.setLayoutData(layoutData.toString());
        }

        // Explicit buttons take precedence; the type-based defaults below are used only when
        // getButton returns null.
        if (this.getDialog().getButton() != null) {
            String tag, label;
            org.eclipse.swt.widgets.Button b;
            org.eclipse.swt.widgets.Button bDefault = null;

            for (final de.norrotor.lda.context.user.ui.dialog.Button button
                    : this.getDialog().getButton()) {
                // Tag
                tag = button.getTag();
                // label
                label = button.getLabel();
                // An empty label is filled in only for the cancel tag; other buttons keep their
                // empty label.
                if (StringUtils.isEmptyString(label)) {
                    if ("cancel".equals(tag)) {
                        label = Localization
                                .getLocalizedString("button_cancel_label");
                    }
                }
                // Every button goes to column 0 of the row after the texts, spanning both columns;
                // with three texts a button tagged ok gets "cell 0 3 2 1, sg button, tag ok, wmin
                // button".
                b = this.createButton(composite, label,
                        new CloseAction(tag),
                        0, row,
                        2, 1, tag);
                // If several buttons are standard the last one becomes the default; if none is,
                // setDefaultButton receives null.
                if (button.isStandard()) {
                    bDefault = b;
                }
            }
            this.getShell().setDefaultButton(bDefault);

        } else if (this.getDialog().getType() != null) {
            String label;
            org.eclipse.swt.widgets.Button bDefault = null;
            // ERROR, INFO and WARNING get one OK button, OPTION gets Yes as default plus No; any
            // other type creates no button and leaves the default null.
            switch (this.getDialog().getType()) {
            case ERROR:
            case INFO:
            case WARNING:
                label = Localization.getLocalizedString("button_ok_label");
                bDefault = this.createButton(composite, label,
                        new CloseAction("ok"),
                        0, row,
                        2, 1, "ok");
                break;
            case OPTION:
                label = Localization.getLocalizedString("button_yes_label");
                bDefault = this.createButton(composite, label,
                        new CloseAction("yes"),
                        0, row,
                        2, 1, "yes");
                label = Localization.getLocalizedString("button_no_label");
                this.createButton(composite, label,
                        new CloseAction("no"),
                        0, row,
                        2, 1, "no");
                break;
            default:
            }
            this.getShell().setDefaultButton(bDefault);
        }

        // Sizes the composite to the preferred size of the content just added.
        composite.pack();

        return composite;
    }

    /**
     * Closes the view and wakes up all threads waiting on the condition.
     */
    public void close() {
        // The shell is closed first, then waiters are woken; signalAll must run while the lock is
        // held, and the finally releases it even if signalling throws.
        super.close();

        Lock dialogLock = this.getLock();
        Condition dialogCondition = this.getCondition();
        dialogLock.lock();
        try {
            dialogCondition.signalAll();
        } finally {
            dialogLock.unlock();
        }
    }

    /**
     * Creates a <code>Button</code>.
     *
     * @param _composite The parent composite.
     * @param _label The label of the button.
     * @param _listener The <code>SelectionListener</code>.
     * @param _col The column.
     * @param _row The row.
     * @param _spanx The horizontal span.
     * @param _spany The vertical span.
     * @param _tag The tag.
     *
     * @return The created <code>Button</code>.
     */
    private org.eclipse.swt.widgets.Button createButton(
            final Composite _composite,
            final String _label,
            final SelectionListener _listener,
            final int _col,
            final int _row,
            final int _spanx,
            final int _spany,
            final String _tag) {
        // Builds the MigLayout constraint from the arguments, e.g. col 0, row 3, span 2 by 1 and
        // tag yes give "cell 0 3 2 1, sg button, tag yes, wmin button", so all buttons share one
        // size group.
        org.eclipse.swt.widgets.Button b = new org.eclipse.swt.widgets.Button(_composite, SWT.PUSH);
        b.addSelectionListener(_listener);
        StringBuilder layoutData = new StringBuilder();
        layoutData.append("cell ").append(_col).append(" ").append(_row)
            .append(" ").append(_spanx).append(" ").append(_spany)
            .append(", sg button, tag ").append(_tag).append(", wmin button");
        b.setLayoutData(layoutData.toString());
        b.setText(_label);

        return b;
    }

    /**
     * Returns the result of the dialog.
     *
     * @return The result of the dialog.
     */
    public Map<String, String> get() {
        // Returns the stored map itself, so entries written by CloseAction are visible through it.
        return this.result;
    }

    /**
     * Returns the condition.
     *
     * @return The condition.
     */
    Condition getCondition() {
        // A caller awaiting this condition must hold the lock from getLock.
        return this.condition;
    }

    /**
     * @return the dialog
     */
    public Dialog getDialog() {
        return this.dialog;
    }

    /**
     * Returns the lock.
     *
     * @return The lock.
     */
    Lock getLock() {
        return this.lock;
    }

    /**
     * Returns the title of the view.
     *
     * @return The title of the view.
     *
     * @see AbstractThemeView#getTitle()
     */
    public String getTitle() {
        return this.getDialog().getTitle();
    }

    /**
     * Shows the view and its countdown.
     */
    public void open() {
        // The countdown is keyed by the dialog title, the same key CloseAction passes to
        // closeCountdown, and its value comes from the dialog's Timeout.
        super.open();

        CountdownService.showCountdown(this.getDialog().getTitle(),
                this.getDialog().getTimeout().getCountdown());
    }

    /**
     * Closes the view with the given tag.
     */
    private class CloseAction implements SelectionListener {

        /**
         * The tag.
         */
        private final String tag;

        /**
         * Creates an instance of type <code>CloseAction</code>.
         *
         * @param _tag The tag.
         */
        CloseAction(final String _tag) {
            this.tag = _tag;
        }

        /**
         * @see SelectionListener#widgetDefaultSelected(SelectionEvent)
         */
        public void widgetDefaultSelected(final SelectionEvent _se) {
            // The tag is stored before close so threads woken by close find it in the result map.
            DialogView.this.get().put("tag", this.tag);
            DialogView.this.close();

            // Choosing the timeout's own tag leaves the countdown running; any other tag, or an
            // empty timeout tag, closes it. With timeout tag "cancel", cancel returns early and ok
            // closes the countdown.
            if (!StringUtils.isEmptyString(DialogView.this.getDialog().getTimeout().getTag())
                    && this.tag.equals(DialogView.this.getDialog().getTimeout()
                            .getTag())) {
                return;
            } else {
                CountdownService.closeCountdown(DialogView.this.getDialog().getTitle());
            }
        }

        /**
         * @see SelectionListener#widgetSelected(SelectionEvent)
         */
        public void widgetSelected(final SelectionEvent _se) {
            // Both selection kinds take the same path.
            this.widgetDefaultSelected(_se);
        }
    }
}
