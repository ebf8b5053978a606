/*
 * Drives the user context's SWT interface from the JUnit thread. start() initializes
 * UserContextImpl once and waits for its tray item; each test then hands it a task or a setting
 * and polls until the expected tooltip, shell, button, image or view appears. Widget reads go
 * through ui(), which runs a supplier on the display thread and returns its value, since SWT
 * widgets may only be touched there. waitFor() polls every 100 ms with no limit of its own, so
 * only the class timeout of 60 s ends a wait that never succeeds. The message tests compare shells
 * with those visible before the step, so windows left by earlier tests do not count.
 */
package de.norrotor.lda.context.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norrotor.lda.concurrent.user.BeamViewStartRunnable;
import de.norrotor.lda.concurrent.user.BeamViewStopRunnable;
import de.norrotor.lda.concurrent.user.BeamViewUpdateRunnable;
import de.norrotor.lda.concurrent.user.DialogCallable;
import de.norrotor.lda.concurrent.user.HostStateRunnable;
import de.norrotor.lda.concurrent.user.MessageRunnable;
import de.norrotor.lda.concurrent.user.ScreenRunnable;
import de.norrotor.lda.concurrent.user.ServiceConnectivityStateRunnable;
import de.norrotor.lda.context.service.parser.deserializer.dialog.DialogsDeserializer;
import de.norrotor.lda.context.user.ui.beam.BeamViewService;
import de.norrotor.lda.context.user.ui.message.Message;
import de.norrotor.lda.context.user.ui.message.MessageService;
import de.norrotor.lda.context.user.ui.message.Type;
import de.norrotor.lda.domain.Beam;
import de.norrotor.lda.domain.DiskSpaceInfo;
import de.norrotor.lda.domain.HostState;
import de.norrotor.lda.domain.State;
import de.norrotor.lda.domain.Switch;
import de.norrotor.lda.utils.Localization;
import de.norrotor.lda.utils.TextTemplateUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A user context on the X display (Xvfb in CI) running the tasks the service context sends it:
 * tray states, net-space warning, the state for the tray menu, message popup, dialog with countdown,
 * beam view, screen off.
 */
@Timeout(value = 60, unit = TimeUnit.SECONDS)
class SessionTest {

    /**
     * Shared by all tests and set once in start().
     */
    private static Display display;

    @BeforeAll
    static void start() {
        UserContextImpl.getInstance().initialize();
        display = UserContextImpl.getDefaultDisplay();
        // The tray item is created asynchronously; the tooltip tests below would read null without
        // this wait.
        waitFor(() -> UserContextImpl.getInstance().getTrayItem() != null);
    }

    private static <T> T ui(Supplier<T> _supplier) {
        final List<T> result = new ArrayList<>();
        // syncExec blocks until the supplier has run on the display thread, so the list holds
        // exactly one element when it is read. The list serves as a holder because a lambda cannot
        // assign a local variable.
        display.syncExec(() -> result.add(_supplier.get()));
        return result.get(0);
    }

    private static void waitFor(Supplier<Boolean> _condition) {
        // Waits without a limit; an interrupt becomes an AssertionError and fails the test.
        while (!_condition.get()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException _ie) {
                throw new AssertionError(_ie);
            }
        }
    }

    private static String toolTip() {
        return ui(() -> UserContextImpl.getInstance().getTrayItem().getToolTipText());
    }

    private static List<Shell> visibleShells() {
        // isDisposed and isVisible run inside ui, on the display thread; the returned list is a
        // snapshot taken at that moment.
        return ui(() -> {
            final List<Shell> shells = new ArrayList<>();
            for (Shell shell : display.getShells()) {
                if (!shell.isDisposed() && shell.isVisible()) {
                    shells.add(shell);
                }
            }
            return shells;
        });
    }

    /**
     * A depth-first search that returns the first Button whose text matches exactly, or null if
     * none does. It touches widgets, so callers run it on the display thread.
     */
    private static Button findButton(Composite _parent, String _text) {
        for (Control control : _parent.getChildren()) {
            if (control instanceof Button && _text.equals(((Button) control).getText())) {
                return (Button) control;
            }
            if (control instanceof Composite) {
                final Button button = findButton((Composite) control, _text);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    @Test
    void trayShowsOfflineAndOnline() {
        new ServiceConnectivityStateRunnable(false).run();
        waitFor(() -> Localization.getLocalizedString("message_lda_offline_label").equals(toolTip()));
        new ServiceConnectivityStateRunnable(true).run();
        // The online text is not fixed here, so the test only requires a non-null tooltip that
        // differs from the offline label. Each toolTip() call is a separate syncExec.
        waitFor(() -> toolTip() != null && !toolTip().equals(Localization.getLocalizedString("message_lda_offline_label")));
    }

    @Test
    void lowNetSpaceWarns() {
        final DiskSpaceInfo info = new DiskSpaceInfo();
        info.setName("net");
        // 3L << 20 is 3,145,728 bytes, 3 MB free out of 100 MB, so the tooltip must contain "3
        // MB".
        info.setFree(3L << 20);
        info.setTotal(100L << 20);
        UserContextImpl.getInstance().setNetSpaceInfo(info);
        waitFor(() -> toolTip() != null && toolTip().contains("3 MB"));
    }

    @Test
    void trayStateShowsServiceState() {
        final HostState state = new HostState();
        final State usb = new State();
        usb.setState(Switch.OFF);
        state.setUsb(usb);
        // There is no waiting before getHostState is read, so the run must record the state before
        // it returns.
        new HostStateRunnable(state).run();

        final Message message = MessageService.createMessage(UserContextImpl.getInstance().getHostState(), true);
        // Passing true to createMessage builds the tray-menu message, whose subtext must name the
        // USB-off state; the subtext is printed on failure.
        assertTrue(message.getSubtext().contains(Localization.getLocalizedString("message_usb_off_label")), message.getSubtext().toString());
    }

    /** A popup message; a null timeout leaves the default display time. */
    private static Message popup(String _text, Integer _timeout) {
        final Message message = new Message();
        message.setText(_text);
        message.setType(Type.POPUP);
        message.setTimeout(_timeout);
        return message;
    }

    @Test
    void messageWithoutSubtextPopsUp() {
        final List<Shell> before = visibleShells();
        new MessageRunnable(popup("Please save your work", null)).run();
        waitFor(() -> visibleShells().stream().anyMatch(s -> !before.contains(s)));
    }

    @Test
    void messageWithoutTimeoutStaysUntilClosedThenNextShows() {
        final List<Shell> before = visibleShells();
        // A timeout of 0 gives a message that stays until the user closes it.
        new MessageRunnable(popup("Sticky", 0)).run();
        final Shell[] shown = new Shell[1];
        // peek keeps the last new shell in shown[0], so the click below goes to the popup just
        // shown.
        waitFor(() -> visibleShells().stream().filter(s -> !before.contains(s)).peek(s -> shown[0] = s).count() > 0);
        // the user clicks it away
        display.syncExec(() -> shown[0].notifyListeners(SWT.MouseUp, new org.eclipse.swt.widgets.Event()));

        // The next popup must appear as a new shell other than the clicked one, so the queue moved
        // on after the close.
        new MessageRunnable(popup("Next", 1)).run();
        waitFor(() -> visibleShells().stream().anyMatch(s -> !before.contains(s) && s != shown[0]));
    }

    /** Shows the dialog as the service context does; the result comes when a button is pressed. */
    private static CompletableFuture<Map<String, String>> show(String _json) throws Exception {
        // call blocks until a button is pressed, so it runs on its own thread while the test
        // thread finds and presses the button. A checked exception is rethrown unchecked and fails
        // the future.
        final DialogCallable dialog = new DialogCallable(DialogsDeserializer.deserialize(_json));
        return CompletableFuture.supplyAsync(() -> {
            try {
                return dialog.call();
            } catch (Exception _e) {
                throw new IllegalStateException(_e);
            }
        }, Executors.newSingleThreadExecutor());
    }

    /** Waits until a shown window holds the button with the text. */
    private static Button visibleButton(String _text) {
        final Button[] button = new Button[1];
        // Each shell is searched through ui, so findButton runs on the display thread; the match
        // is kept in the one-element array.
        waitFor(() -> {
            for (Shell shell : visibleShells()) {
                button[0] = ui(() -> findButton(shell, _text));
                if (button[0] != null) {
                    return true;
                }
            }
            return false;
        });
        return button[0];
    }

    @Test
    void dialogReturnsPressedButton() throws Exception {
        // The logoff template is filled with a 30 s countdown; the test expects its cancel button
        // to be labelled "Cancel".
        final CompletableFuture<Map<String, String>> pressed = show(TextTemplateUtils.getTextTemplate(
                Localization.getLocalizedString("template_logoff_option"), 30L));
        final Button cancel = visibleButton("Cancel");
        display.syncExec(() -> cancel.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event()));
        // The tag of the pressed button is the dialog's result.
        assertEquals("cancel", pressed.get(10, TimeUnit.SECONDS).get("tag"));
    }

    @Test
    void dialogWithIconShowsItBesideTextMovesAndFreesFonts() throws Exception {
        // One option dialog with the usb_off icon, three text lines, a 60 s countdown ending with
        // tag "ok", and one "Close" button tagged "cancel".
        final CompletableFuture<Map<String, String>> pressed = show("{\"dialogs\":{\"main\":{"
                + "\"id\":\"main\",\"type\":\"option\",\"title\":\"Icon\",\"icon\":\"usb_off\","
                + "\"content\":[{\"text\":\"First\"},{\"text\":\"Second\"},{\"text\":\"Third\"}],"
                + "\"timeout\":{\"countdown\":60,\"tag\":\"ok\",\"action\":[{\"type\":\"close_dialog\"}]},"
                + "\"button\":[{\"tag\":\"cancel\",\"label\":\"Close\",\"action\":[{\"type\":\"close_dialog\"}]}]}}}");
        final Button close = visibleButton("Close");
        final List<Font> fonts = new ArrayList<>();
        display.syncExec(() -> {
            final Composite content = close.getParent();
            Label icon = null;
            // A label with an image is the icon; every other label is a text line whose font is
            // kept to check later that it was freed.
            for (Control control : content.getChildren()) {
                if (control instanceof Label && ((Label) control).getImage() != null) {
                    icon = (Label) control;
                } else if (control instanceof Label) {
                    fonts.add(control.getFont());
                }
            }
            // beside the text, above the button row
            assertTrue(icon.getBounds().y + icon.getBounds().height <= close.getBounds().y, icon.getBounds() + " " + close.getBounds());

            // a drag on the content moves the window
            final Point shell = content.getShell().getLocation();
            // The content's position in the shell is kept to check that the drag moves the whole
            // window, not the content inside it.
            final Point inShell = content.getLocation();
            final org.eclipse.swt.widgets.Event press = new org.eclipse.swt.widgets.Event();
            press.x = 10;
            press.y = 10;
            content.notifyListeners(SWT.MouseDown, press);
            final org.eclipse.swt.widgets.Event move = new org.eclipse.swt.widgets.Event();
            move.x = 60;
            move.y = 40;
            content.notifyListeners(SWT.MouseMove, move);
            content.notifyListeners(SWT.MouseUp, move);
            // MouseDown at (10,10) then MouseMove to (60,40) is a drag of (50,30), so the shell
            // must move by exactly that amount.
            assertEquals(new Point(shell.x + 50, shell.y + 30), content.getShell().getLocation());
            assertEquals(inShell, content.getLocation());

            close.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
        });
        assertEquals("cancel", pressed.get(10, TimeUnit.SECONDS).get("tag"));
        // One font per text line: three.
        assertEquals(3, fonts.size());
        // isDisposed is checked on the display thread after the dialog has closed.
        assertTrue(ui(() -> fonts.stream().allMatch(Font::isDisposed)), "text fonts freed with the dialog");
    }

    @Test
    void screenOffCoversScreenUntilOn() {
        // Screen off must show a shell with exactly the primary monitor's bounds, and screen on
        // must remove every such shell.
        final org.eclipse.swt.graphics.Rectangle screen = ui(() -> display.getPrimaryMonitor().getBounds());
        new ScreenRunnable(Switch.OFF).run();
        waitFor(() -> visibleShells().stream().anyMatch(s -> ui(() -> s.getBounds().equals(screen))));
        new ScreenRunnable(Switch.ON).run();
        waitFor(() -> visibleShells().stream().noneMatch(s -> ui(() -> s.getBounds().equals(screen))));
    }

    @Test
    void beamViewShowsReceivedFrames() throws Exception {
        final Beam beam = new Beam();
        beam.setAction(Beam.Action.START);
        beam.setBeamerHost("teacher");
        beam.setCancel(true);
        final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_3BYTE_BGR), "jpg", jpeg);

        // an image that arrives while no view is shown is dropped
        new BeamViewUpdateRunnable(0, jpeg.toByteArray()).run();
        // The update must be handled before the view starts, so the dropped image cannot reach the
        // new view.
        waitFor(() -> BeamViewService.getInstance().getQueue().isEmpty());
        new BeamViewStartRunnable(beam).run();
        new BeamViewUpdateRunnable(1, jpeg.toByteArray()).run();
        waitFor(() -> BeamViewService.getInstance().getView() != null
                && ui(() -> BeamViewService.getInstance().getView().getBeamImage() != null));
        // A width of 64 matches the JPEG sent, so the image reached the view.
        assertEquals(64, ui(() -> BeamViewService.getInstance().getView().getBeamImage().getBounds().width));

        new BeamViewStopRunnable().run();
        // Checked without waiting: stopping must clear the view before run returns.
        assertEquals(null, BeamViewService.getInstance().getView());
    }
}
