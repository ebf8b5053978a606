/*
 * Sends the packets held in a shared Data object as UDP datagrams to one address, at the port the
 * Connector reports. The thread polls every 200 ms while the connector is online. Each time the
 * connector reports ready, it clears the flag and sends every packet once, in iteration order,
 * through the socket from DemoProxyRunnable.
 */
package de.norrotor.lda.context.service.beam.proxy;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;

public class Writer implements Runnable
{

	private SocketAddress	addr;
	private Connector		connector;
	private Data			data;

	public Writer(InetAddress inetaddress, Data data, Connector connector)
	{
		setData(data);
		setConnector(connector);
		setAddr(new InetSocketAddress(inetaddress, getConnector().getPort()));
	}

	@Override
	public void run()
	{
		while(getConnector().isOnline())
		{
			// Any exception is logged and the loop continues until the connector goes offline.
			try
			{
				Thread.sleep(200);
				if(getConnector().isReady())
				{
					// Clearing the flag before sending makes one ready signal produce exactly one
					// pass over the packets.
					getConnector().setReady(false);
					getData().getLock().readLock().lock();
					Iterator<byte[]> bufferIT = getData().getPackets().iterator();
					getData().getLock().readLock().unlock();

					while(bufferIT.hasNext())
					{
						byte[] buffer = bufferIT.next();
						DatagramPacket packet = new DatagramPacket(buffer, buffer.length, getAddr());
						DemoProxyRunnable.getSocket().send(packet);
						// A 10 ms pause separates consecutive datagrams.
						Thread.sleep(10);
					}
				}
			}
			catch(Throwable _t)
			{
				LogManager.getLogger(getClass()).fatal("", _t);
			}
		}
	}

	public SocketAddress getAddr()
	{
		return addr;
	}

	public Connector getConnector()
	{
		return connector;
	}

	public Data getData()
	{
		return data;
	}

	public void setAddr(SocketAddress addr)
	{
		this.addr = addr;
	}

	public void setConnector(Connector connector)
	{
		this.connector = connector;
	}

	public void setData(Data data)
	{
		this.data = data;
	}

}
