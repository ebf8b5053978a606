/*
 * Implements an RFB (VNC) client that mirrors a remote screen into a JPEG stream. The constructor
 * opens the socket streams and runs init: the version handshake (answering 3.3), a security check,
 * client init, server init (screen size and name) and the encoding list. Only after that does it
 * create the image. run then asks for a full frame and loops over server messages. Rectangles are
 * painted into img, the whole image is re-encoded through updateImage into data, and an
 * incremental update is requested. The online flag, cleared by close, is the only thing that ends
 * the loop.
 */
package de.norrotor.lda.context.service.beam.proxy;

import de.norrotor.lda.context.service.beam.Utils;
import de.norrotor.lda.utils.NetUtils;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VNCConnection implements Closeable, Runnable
{
	private static final Logger LOG = LoggerFactory.getLogger(VNCConnection.class);

	/**
	 * Holds the latest JPEG encoding of img; updateImage replaces it with a new stream on every
	 * frame update.
	 */
	private ByteArrayOutputStream bos;

	private Data data;

	private DataInputStream dataIn;

	private DataOutputStream dataOut;

	private String hostName;

	private BufferedImage img;

	/**
	 * run keeps looping only while this is true, and close clears it, so every failure path that
	 * calls close also stops the loop.
	 */
	private boolean online = true;

	private String version;

	private Socket vncSocket;

	/**
	 * Width and height come from the server init message; they size img and bound every update
	 * request.
	 */
	private int width;
	private int height;
	private int depth;

	/**
	 * The streams are opened before init because the handshake reads and writes them. The image is
	 * created afterwards because readSettings sets width and height during init. On a failed
	 * handshake the socket is closed before the IOException is thrown.
	 */
	public VNCConnection(Socket vncSocket, Data data) throws IOException
	{
		setData(data);
		setVncSocket(vncSocket);
		setDataIn(new DataInputStream(new BufferedInputStream(vncSocket.getInputStream())));
		setDataOut(new DataOutputStream(vncSocket.getOutputStream()));
		setBos(new ByteArrayOutputStream());
		if(!init())
		{
			close();
			throw new IOException("VNC handshake failed");
		}
		setImg(new BufferedImage(this.width, this.height, BufferedImage.TYPE_3BYTE_BGR));
	}

	/**
	 * In RFB 3.3 the server sends a 32-bit security type; only type 1 (no authentication) is
	 * accepted, and any other value returns false.
	 */
	private boolean authenticate() throws IOException
	{
		if(getDataIn().readInt() == 1)
		{
			return true;
		}
		return false;
	}

	@Override
	public void close()
	{
		setOnline(false);
		NetUtils.closeQuietly(this.dataIn);
		NetUtils.closeQuietly(this.dataOut);
		NetUtils.closeQuietly(this.vncSocket);
	}

	/**
	 * Reads the 12-byte server version and, if it contains "RFB", replies with version 3.3
	 * whatever was offered. This fixes the 3.3 message layout that the later steps expect.
	 */
	private boolean handshake() throws IOException
	{
		byte[] versionID = new byte[12];
		getDataIn().readFully(versionID);
		setVersion(new String(versionID));
		if(getVersion().contains("RFB"))
		{
			getDataOut().write("RFB 003.003\n".getBytes());
			return true;
		}
		return false;
	}

	/**
	 * Runs the setup messages in protocol order; any exception, such as an early end of stream,
	 * becomes false instead of propagating.
	 */
	private boolean init()
	{
		try
		{
			if(!handshake() || !authenticate())
			{
				return false;
			}
			// Client init with shared flag 0 requests exclusive access, so the server may
			// disconnect other viewers.
			setSharedDesktop(false);
			readSettings();
			setSettings();
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/**
	 * Reads the 16-bit source position and copies a same-sized region inside img. copyArea takes
	 * an offset, so the target minus the source gives dx and dy; for example, target (100,50) with
	 * source (40,50) gives dx=60 and dy=0.
	 */
	private void readCopyRect(int rectx, int recty, int rectw, int recth) throws IOException
	{
		int copyRectX = this.dataIn.readShort();
		int copyRectY = this.dataIn.readShort();
		int copyRectDX = rectx - copyRectX;
		int copyRectDY = recty - copyRectY;
		int copyRectW = rectw;
		int copyRectH = recth;

		Graphics2D g = this.img.createGraphics();
		g.copyArea(copyRectX, copyRectY, copyRectW, copyRectH, copyRectDX, copyRectDY);
		g.drawImage(this.img, null, 0, 0);
		g.dispose();
	}

	/**
	 * Skips the padding byte, reads the rectangle count, and applies each rectangle by its header.
	 * The image is JPEG-encoded once, after all rectangles, not once per rectangle.
	 */
	private void readFrameUpdate() throws IOException
	{
		getDataIn().readByte();
		int numRects = getDataIn().readUnsignedShort();

		for(int i = 0; i < numRects; i++)
		{
			int rectx = getDataIn().readUnsignedShort();
			int recty = getDataIn().readUnsignedShort();
			int rectw = getDataIn().readUnsignedShort();
			int recth = getDataIn().readUnsignedShort();
			int rectenc = getDataIn().readInt();

			// Encoding 0 is raw pixels; every other value is handled as copy-rect, one of the two
			// encodings announced in setSettings.
			if(rectenc == 0)
			{
				readRAW(rectx, recty, rectw, recth);
			}
			else
			{
				readCopyRect(rectx, recty, rectw, recth);
			}

		}
		updateImage();

	}

	/**
	 * Reads one row per pass, 4 bytes per pixel, taking byte 0 as blue, 1 as green and 2 as red
	 * and ignoring byte 3. For example, bytes 0x10 0x20 0x30 0x00 become RGB 0x302010.
	 */
	private void readRAW(int rectx, int recty, int rectw, int recth) throws IOException
	{
		byte[] tmp = new byte[rectw * 4];

		for(int dy = recty; dy < (recty + recth); dy++)
		{
			getDataIn().readFully(tmp);
			for(int i = 0; i < rectw; i++)
			{
				getImg().setRGB(rectx + i,
								dy,
								((tmp[(i * 4) + 2] & 0xff) << 16) | ((tmp[(i * 4) + 1] & 0xff) << 8) |
								(tmp[i * 4] & 0xff));
			}
		}
	}

	/**
	 * Skips 3 padding bytes, then discards the clipboard text whose 32-bit length follows.
	 */
	private void readServerCutText() throws IOException
	{
		getDataIn().readFully(new byte[3]);
		skipBytes(getDataIn().readInt());
	}

	/**
	 * Collects exactly length bytes in 8 KB chunks, so a large announced length is not allocated
	 * in full up front. A negative length, as when an unsigned value above Integer.MAX_VALUE is
	 * read as int, is rejected, and an early end of stream throws EOFException.
	 */
	private byte[] readBytes(int length) throws IOException
	{
		if(length < 0)
		{
			throw new IOException(String.format("invalid length: %d", length));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buffer = new byte[8192];
		int remaining = length;
		while(remaining > 0)
		{
			int n = getDataIn().read(buffer, 0, Math.min(remaining, buffer.length));
			if(n < 0)
			{
				throw new EOFException();
			}
			out.write(buffer, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Same chunked loop as readBytes, but the data is discarded.
	 */
	private void skipBytes(int length) throws IOException
	{
		if(length < 0)
		{
			throw new IOException(String.format("invalid length: %d", length));
		}
		byte[] buffer = new byte[8192];
		int remaining = length;
		while(remaining > 0)
		{
			int n = getDataIn().read(buffer, 0, Math.min(remaining, buffer.length));
			if(n < 0)
			{
				throw new EOFException();
			}
			remaining -= n;
		}
	}

	/**
	 * Skips the padding byte and the 16-bit first-colour index, then 6 bytes per entry (three
	 * 16-bit components) for the announced count; the palette is not kept.
	 */
	private void readSetColorMapEntries() throws IOException
	{
		getDataIn().readFully(new byte[3]);
		skipBytes(this.dataIn.readUnsignedShort() * 6);
	}

	/**
	 * Parses server init: width and height, then the 16-byte pixel format, of which only
	 * bits-per-pixel (read and dropped) and depth are read, then the length-prefixed desktop name.
	 */
	private void readSettings() throws IOException
	{
		int lwidth = getDataIn().readUnsignedShort();
		LOG.info(String.format("width: %d", lwidth));
		setWidth(lwidth);
		int lheight = getDataIn().readUnsignedShort();
		LOG.info(String.format("height: %d", lheight));
		setHeight(lheight);
		getDataIn().readByte();
		int ldepth = getDataIn().readUnsignedByte();
		LOG.info(String.format("depth: %d", ldepth));
		setDepth(ldepth);
		// Rest of the pixel format: 2 bytes read above plus these 14 make its 16 bytes.
		getDataIn().readFully(new byte[14]);
		int lnameLength = getDataIn().readInt();
		LOG.info(String.format("name length: %d", lnameLength));
		byte[] bName = readBytes(lnameLength);
		String lname = new String(bName);
		LOG.info(String.format("name: %s", lname));
		setHostName(lname);
	}

	/**
	 * Builds the 10-byte framebuffer update request: type 3, the incremental flag, then x, y,
	 * width and height as 16-bit fields from Utils.intToByteArray16 at offsets 2, 4, 6 and 8.
	 */
	private void requestUpdate(int xpos, int ypos, int width, int height, boolean incremental) throws IOException
	{
		byte[] message = new byte[10];
		message[0] = 3;
		message[1] = (byte)(incremental ? 1 : 0);

		System.arraycopy(Utils.intToByteArray16(xpos), 0, message, 2, 2);
		System.arraycopy(Utils.intToByteArray16(ypos), 0, message, 4, 2);
		System.arraycopy(Utils.intToByteArray16(width), 0, message, 6, 2);
		System.arraycopy(Utils.intToByteArray16(height), 0, message, 8, 2);

		getDataOut().write(message);
	}

	/**
	 * Asks once for a full non-incremental frame, then handles one server message per iteration.
	 * Each handled message is followed by an incremental request for the whole screen, so the
	 * server keeps sending changes.
	 */
	@Override
	public void run()
	{
		if(isOnline())
		{
			try
			{
				requestUpdate(0, 0, getWidth(), getHeight(), false);
			}
			catch(IOException e)
			{
				close();
			}

		}

		while(isOnline())
		{
			// If the read fails, -1 remains, which falls to the default branch, closes the
			// connection and ends the loop.
			int message = -1;
			try
			{
				message = this.dataIn.readUnsignedByte();
			}
			catch(IOException _e)
			{
				LOG.error("", _e);
			}

			try
			{
				switch(message)
				{
					case 0:
						readFrameUpdate();
						break;
					case 1:
						readSetColorMapEntries();
						break;
					case 2: // bell
						break;
					case 3:
						readServerCutText();
						break;
					default:
						throw new Exception();
				}
				// Sent after every handled message, the bell included.
				requestUpdate(0, 0, getWidth(), getHeight(), true);
			}
			catch(Throwable e)
			{
				close();
			}
		}

	}

	/**
	 * SetEncodings message: type 2, one padding byte, count 2, then encodings 0 (raw) and 1
	 * (copy-rect) as 32-bit values, 4 + 2*4 = 12 bytes.
	 */
	private void setSettings() throws IOException
	{
		byte[] encodings = new byte[12];
		encodings[0] = 2;
		System.arraycopy(Utils.intToByteArray16(2), 0, encodings, 2, 2);
		System.arraycopy(Utils.intToByteArray32(0), 0, encodings, 4, 4);
		System.arraycopy(Utils.intToByteArray32(1), 0, encodings, 8, 4);
		getDataOut().write(encodings);
	}

	private void setSharedDesktop(boolean b) throws IOException
	{
		getDataOut().write(b ? 1 : 0);
	}

	/**
	 * Encodes the whole image as JPEG into a new stream with an initial capacity of 400000 bytes
	 * and passes it to data.
	 */
	private void updateImage() throws IOException
	{
		this.bos = new ByteArrayOutputStream(400000);
		ImageIO.write(this.img, "jpg", this.bos);
		this.data.updateData(this.bos);
	}

	public ByteArrayOutputStream getBos()
	{
		return this.bos;
	}

	public Data getData()
	{
		return data;
	}

	public DataInputStream getDataIn()
	{
		return dataIn;
	}

	public DataOutputStream getDataOut()
	{
		return dataOut;
	}

	public String getHostName()
	{
		return hostName;
	}

	public BufferedImage getImg()
	{
		return img;
	}

	public boolean isOnline()
	{
		return this.online;
	}

	public String getVersion()
	{
		return version;
	}

	public Socket getVncSocket()
	{
		return this.vncSocket;
	}

	public int getWidth()
	{
		return this.width;
	}

	public int getHeight()
	{
		return this.height;
	}

	public int getDepth()
	{
		return this.depth;
	}

	public void setBos(ByteArrayOutputStream bos)
	{
		this.bos = bos;
	}

	public void setData(Data data)
	{
		this.data = data;
	}

	public void setDataIn(DataInputStream dataIn)
	{
		this.dataIn = dataIn;
	}

	public void setDataOut(DataOutputStream dataOut)
	{
		this.dataOut = dataOut;
	}

	public void setHostName(String hostName)
	{
		this.hostName = hostName;
	}

	public void setImg(BufferedImage img)
	{
		this.img = img;
	}

	public void setOnline(boolean online)
	{
		this.online = online;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public void setVncSocket(Socket vncSocket)
	{
		this.vncSocket = vncSocket;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public void setDepth(int depth)
	{
		this.depth = depth;
	}

}
