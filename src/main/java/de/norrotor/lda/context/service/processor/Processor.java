/*
 * Dispatches an incoming In on the type of its data and decides whether to acknowledge it.
 * Messages go to all user contexts and replies go to RequestReplyService. Host states are either
 * handled locally or redirected, depending on Settings.REDIRECT_LDSERVER. Dialog, StateQ and any
 * other data cause no action.
 */
package de.norrotor.lda.context.service.processor;

import de.norrotor.lda.Settings;
import de.norrotor.lda.concurrent.user.MessageRunnable;
import de.norrotor.lda.context.service.Command;
import de.norrotor.lda.context.service.RequestReplyService;
import de.norrotor.lda.context.service.in.In;
import de.norrotor.lda.context.service.in.Reply;
import de.norrotor.lda.context.service.in.StateQ;
import de.norrotor.lda.context.service.out.Out;
import de.norrotor.lda.context.user.ui.dialog.Dialog;
import de.norrotor.lda.context.user.ui.message.Message;
import de.norrotor.lda.domain.HostState;
import de.norrotor.lda.utils.ConcurrentUtils;
import de.norrotor.lda.utils.controlservice.ControlServiceClient;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Processor {

	private static final Logger log = LoggerFactory.getLogger(Processor.class);

	/**
	 * When redirecting, the whole state goes to the control service, and only its exam part is
	 * processed locally. That part is wrapped in a new HostState holding nothing but the exam.
	 */
	private void process(final HostState _hostState) {
		if (Settings.REDIRECT_LDSERVER) {
			ControlServiceClient.getInstance().redirectHostStateToControlService(_hostState);

			if (_hostState.getExam() != null) {
				final HostState examHostState = new HostState();
				examHostState.setExam(_hostState.getExam());

				ConcurrentUtils.invokeLater(new HostStateProcessor(examHostState, true));
			}
		} else {
			ConcurrentUtils.invokeLater(new HostStateProcessor(_hostState));
		}
	}

	public Out process(In _in) {
		// An id equal to Command.VALUE_ID_NULL, compared without case, marks a request that wants
		// no acknowledgement.
		boolean replyExpected = !Command.VALUE_ID_NULL.equalsIgnoreCase(_in.getId());

		if (_in.getData() instanceof Dialog) {
			// Do nothing.
		} else if (_in.getData() instanceof Message) {
			Message message = (Message) _in.getData();

			process(message);
		} else if (_in.getData() instanceof Reply) {
			// Replies are never acknowledged, whatever their id.
			replyExpected = false;

			try {
				RequestReplyService.reply(_in);
			} catch (final IOException _ioe) {
				log.error("", _ioe);
			}
		} else if (_in.getData() instanceof HostState) {
			HostState hostState = (HostState) _in.getData();

			process(hostState);
		} else if (_in.getData() instanceof StateQ) {
			// Do nothing.
		}

		// Returns null when no answer should be sent, otherwise a success result carrying the
		// request id.
		return replyExpected? Out.success(_in.getId()) : null;
	}

	/**
	 * Every user context receives its own MessageRunnable for the same message.
	 */
	private void process(Message _message) {
		ConcurrentUtils.invokeLaterOnAllUserContexts(new MessageRunnable(_message));
	}

}
