/*
 * Finds which local network interface the machine uses to reach the control service and reports
 * that interface's IPv4 address or MAC address. Both lookups first reuse the interface remembered
 * in the static field current, as long as a fresh scan still shows it with an IPv4 address.
 * Otherwise they open a TCP connection to the control service host on port 443 and read the local
 * side of that socket. The matching scanned interface is then remembered for later calls.
 */
package de.norrotor.lda.utils.controlservice;

import de.norrotor.lda.utils.DnsMinion;
import de.norrotor.lda.utils.network.NetworkUtil;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;

public class ControlServiceConnection {

    /**
     * Shared by both lookups across all callers. It stays null until a socket-based lookup finds a
     * scanned interface that matches its result.
     */
    private static NetInterface current = null;

    private static List<NetInterface> getInterfaces() throws IOException {
        Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
        ArrayList<NetInterface> list = new ArrayList<>();
        for (NetworkInterface netint : Collections.list(nets)) {
            // Loopback interfaces and interfaces without a hardware address are skipped, so every
            // entry has a MAC.
            if (netint.isLoopback() || netint.getHardwareAddress() == null) {
                continue;
            }
            NetInterface entry = new NetInterface();
            entry.setMac(NetworkUtil.macBytesToString(netint.getHardwareAddress()));
            Enumeration<InetAddress> inetAddresses = netint.getInetAddresses();
            for (InetAddress inetAddress : Collections.list(inetAddresses)) {
                // Only the first IPv4 address is recorded, and "up" here means an IPv4 address was
                // found. An IPv6-only interface stays in the list with ip null and up false.
                if (inetAddress instanceof Inet4Address) {
                    entry.setIp(inetAddress.getHostAddress());
                    entry.setUp(true);
                    break;
                }
            }
            list.add(entry);
        }
        return list;
    }

    public static String getIpAddress() throws IOException {
        List<NetInterface> list = getInterfaces();
        // The cached interface is matched by MAC against a fresh scan, and the IP is taken from
        // that scan, so an address change on the same interface is picked up.
        if (current != null) {
            Optional<NetInterface> entry = list.stream().filter(netInterface -> netInterface.getMac().equals(current.getMac())).findFirst();
            if (entry.isPresent() && entry.get().isUp()) {
                return entry.get().getIp();
            }
        }
        int i = 0;
        // A successful connect returns from inside the try block. Each failure sleeps 3 seconds
        // and counts, so the IOException is thrown after the fifth failed attempt, about 15
        // seconds in. An interrupt during the sleep restores the interrupt flag and ends the loop
        // with InterruptedIOException.
        while (true) {
            try (Socket socket = new Socket()) {
                final String address = DnsMinion.getInstance().getCtrlServiceRaw();
                final int port = 443;
                // The connection exists only so that getLocalAddress reports the address of the
                // interface the operating system routes to the control service. try-with-resources
                // closes the socket right after.
                socket.connect(new InetSocketAddress(address, port));
                final String s = socket.getLocalAddress().getHostAddress();
                Optional<NetInterface> entry = list.stream().filter(netInterface -> s.equals(netInterface.getIp())).findFirst();
                entry.ifPresent(netInterface -> ControlServiceConnection.current = netInterface);
                return s;
            } catch (IOException e) {
                // Wait 3 seconds, and retry
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException();
                }
            }
            if (++i >= 5) {
                throw new IOException("Failed to retrieve IP address!");
            }
        }
    }

    /**
     * Get the MAC address for LDA server.
     * @return MAC address as String
     * @throws IOException in case of an error
     */
    public static String getMacAddress() throws IOException {
        List<NetInterface> list = getInterfaces();
        if (current != null) {
            Optional<NetInterface> entry = list.stream().filter(netInterface -> netInterface.getMac().equals(current.getMac())).findFirst();
            if (entry.isPresent() && entry.get().isUp()) {
                return current.getMac();
            }
        }
        int i = 0;
        while (true) {
            try (Socket socket = new Socket()) {
                final String address = DnsMinion.getInstance().getCtrlServiceRaw();
                final int port = 443;
                socket.connect(new InetSocketAddress(address, port));
                // The local socket address is mapped back to its NetworkInterface to read the
                // hardware address. It is formatted the same way as in getInterfaces, so it
                // compares equal to the scanned entries.
                final String s = NetworkUtil.macBytesToString(NetworkInterface.getByInetAddress(socket.getLocalAddress()).getHardwareAddress());
                Optional<NetInterface> entry = list.stream().filter(netInterface -> s.equals(netInterface.getMac())).findFirst();
                entry.ifPresent(netInterface -> ControlServiceConnection.current = netInterface);
                return s;
            } catch (IOException e) {
                // Wait 3 seconds, and retry
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException();
                }
            }
            if (++i >= 5) {
                throw new IOException("Failed to retrieve MAC address!");
            }
        }
    }

    public static class NetInterface {
        private String mac;
        private String ip;
        private boolean up;

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public boolean isUp() {
            return up;
        }

        public void setUp(boolean up) {
            this.up = up;
        }
    }
}
