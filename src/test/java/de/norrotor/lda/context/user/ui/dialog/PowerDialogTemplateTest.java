package de.norrotor.lda.context.user.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norrotor.lda.context.service.parser.deserializer.dialog.DialogsDeserializer;
import de.norrotor.lda.utils.Localization;
import de.norrotor.lda.utils.TextTemplateUtils;

import org.junit.jupiter.api.Test;

/**
 * The power dialogs come from the text templates: an option dialog has a cancel button, an info
 * dialog none, and both count down the given timeout.
 */
class PowerDialogTemplateTest {

    private static Dialog mainDialog(String _template) throws Exception {
        return DialogsDeserializer.deserialize(
                TextTemplateUtils.getTextTemplate(Localization.getLocalizedString(_template), 30L))
                .getDialogs().get("main");
    }

    @Test
    void optionTemplateHasCancelAndCountdown() throws Exception {
        final Dialog option = mainDialog("template_reboot_option");
        assertEquals(30, option.getTimeout().getCountdown());
        assertTrue(option.getButton().stream().anyMatch(b -> "cancel".equals(b.getTag())));

        final Dialog info = mainDialog("template_reboot_info");
        assertFalse(info.getButton().stream().anyMatch(b -> "cancel".equals(b.getTag())));
    }
}
