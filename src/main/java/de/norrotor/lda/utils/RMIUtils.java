package de.norrotor.lda.utils;

import de.norrotor.lda.Settings;

import java.io.IOError;
import java.io.IOException;
import java.rmi.AlreadyBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides convenient methods for {@link Remote} and {@link Registry}
 */
public final class RMIUtils {

	/** Logger */
	private static final Logger log = LoggerFactory.getLogger(RMIUtils.class);

	/**
	 * Private constructor.
	 */
	private RMIUtils() {
		// private constructor
	}

	/**
	 * Binds the specified {@code remote} reference to the name {@code name} in the default registry.<br>
	 * {@link IOError} is thrown on {@link AlreadyBoundException} and {@link RemoteException}
	 * @param name is a URL formatted string that represents the registration name the service is being bound to
	 * @param remote is a reference to a remote object
	 * @throws IOException declared for callers; failures are reported as {@link IOError}
	 *
	 * @see #getDefaultRegistry()
	 * @see Registry#bind(String, Remote)
	 */
	public static void bind(final String name, final Remote remote)
		throws IOException {
		try {
			// Fails with AlreadyBoundException if the name is already taken; nothing is replaced.
			getDefaultRegistry().bind(name, remote);
		} catch (AlreadyBoundException | RemoteException _e) {
			// IOError is an Error, not an IOException, so callers' catch blocks for IOException
			// never see these failures.
			throw new IOError(_e);
		}
	}

	/**
	 * Returns a remote object (stub) for the specified server object {@code obj}.<br>
	 * The returned {@code stub} needs to be unexported with {@link #unexportQuietly(Remote)}.
	 * @param obj the remote object implementation
	 * @return a stub for the remote object
	 * @throws RemoteException if export fails
	 * @see UnicastRemoteObject#exportObject(Remote, int)
	 * @see #unexportQuietly(Remote)
	 */
	public static Remote export(final Remote obj)
		throws RemoteException {
		// Port 0 lets the RMI runtime choose any free port for incoming calls.
		return UnicastRemoteObject.exportObject(obj, 0);
	}

	/**
	 * Returns a reference to the remote object {@link Registry} on the local host for the default port as it is specified in {@link Settings#RMI_PORT}.
	 * @return a reference to the remote object registry for the default port as it is specified in {@link Settings#RMI_PORT}
	 * @throws RemoteException if the reference could not be created
	 *
	 * @see LocateRegistry#getRegistry(int)
	 */
	public static Registry getDefaultRegistry()
		throws RemoteException {
		// This only builds a local reference and does not contact the registry, so a missing
		// registry shows up later, at bind or unbind.
		return LocateRegistry.getRegistry(Settings.RMI_PORT);
	}

	/**
	 * Removes the binding for {@code name} from the default registry. Logs any thrown exception.
	 * @param name is a URL formatted string that represents the registration name the service is bound to
	 * @see #getDefaultRegistry()
	 * @see Registry#unbind(String)
	 */
	public static void unbindQuietly(final String name) {
		try {
			// A name that is not bound, or an unreachable registry, is only logged and never
			// reaches the caller.
			getDefaultRegistry().unbind(name);
		} catch (Exception _e) {
			log.warn("", _e);
		}

	}

	/**
	 * Removes the remote object from the RMI runtime so that it can no longer accept incoming RMI calls.<br>
	 * The object is forcibly unexported even if there are pending calls to the remote object or the remote object still has calls in progress.<br>
	 * Any exception will be caught and logged
	 * @param obj the remote object to be unexported
	 */
	public static void unexportQuietly(final Remote obj) {
		try {
			// Passing true unexports even while calls are running. An object that was never
			// exported makes this throw, which is then only logged.
			UnicastRemoteObject.unexportObject(obj, true);
		} catch (Exception _e) {
			log.warn("", _e);
		}
	}
}
