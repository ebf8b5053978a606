package de.norrotor.lda.concurrent.user;

import de.norrotor.lda.context.user.ui.dialog.DialogService;
import de.norrotor.lda.context.user.ui.dialog.Dialogs;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Shows a dialog in a user context and returns the result of the closed dialog (for example the
 * tag of the pressed button).
 */
public class DialogCallable implements Callable<Map<String, String>>, Serializable {

    private static final long serialVersionUID = -2385563981006637329L;

    private final Dialogs dialogs;

    /**
     * @param _dialogs the dialogs; the one named "main" is shown
     */
    public DialogCallable(Dialogs _dialogs) {
        dialogs = _dialogs;
    }

    /**
     * Blocks until the user or the countdown closes the dialog.
     */
    @Override
    public Map<String, String> call() throws Exception {
        return DialogService.showDialog(dialogs);
    }
}
