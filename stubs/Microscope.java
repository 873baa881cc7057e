/*
 * A plain stand-in for the Wi-Fi microscope device, written from what WiFiScope sends and expects.
 * It listens on 127.0.0.1 only:
 *   8150   probe: answers each 3-byte challenge with the byte Welcome's Encrypt expects
 *   8196   HTTP: a multipart MJPEG stream, each frame drawn and encoded live (javax.imageio)
 *   43434  socket commands: one reply to each; UVC_RESOLUTION/UVC_FRAME_RATE change the stream,
 *          SSID and PSK are kept and printed, Reboot drops the open streams
 *   80     HTTP URL commands (...chipsipcmd), only with --url
 * Run alone: java stubs/Microscope.java [--url]. Tests start and stop it in their own process.
 */
package stubs;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Runs a daemon thread per listening port that accepts connections and hands each one to its own
 * daemon thread, and tracks the sockets and threads so that stop can close them and wait up to two
 * seconds for each thread. Unlike a real microscope, every frame is drawn in code rather than
 * taken by a camera. A reboot command only closes the open MJPEG streams: the listeners and
 * settings stay as they were. A new SSID or PSK is only stored in a field and printed, and no
 * network changes.
 */
public class Microscope {
	public volatile int iWidth = 640, iHeight = 480, iFps = 30;
	public volatile String sSSID = "WiFiScope", sPSK = "", sLastCommand = "";
	private final boolean bUrl;
	private final List<ServerSocket> servers = new ArrayList<>();
	private final List<Socket> streams = new ArrayList<>(), clients = new ArrayList<>();
	private final List<Thread> threads = new ArrayList<>();
	private volatile boolean bRun = true;

	public Microscope(boolean bUrl) {
		this.bUrl = bUrl;
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		new Microscope(args.length > 0 && args[0].equals("--url")).start();
		System.out.println("Microscope stand-in on 127.0.0.1, Ctrl-C stops it");
		Thread.currentThread().join();
	}

	public Microscope start() throws IOException {
		serve(8150, this::probe);
		serve(8196, this::stream);
		serve(43434, this::command);
		if (bUrl)
			serve(80, this::url);
		return this;
	}

	/** Closes the listening and open sockets and waits for the threads to end. */
	public void stop() {
		bRun = false;
		synchronized (servers) {
			for (ServerSocket server : servers)
				close(server);
		}
		dropStreams();
		synchronized (clients) {
			for (Socket socket : clients)
				close(socket);
		}
		for (Thread thread : new ArrayList<>(threads)) {
			try {
				thread.join(2000);
			} catch (InterruptedException e) {
			}
		}
	}

	interface Handler {
		void handle(Socket socket) throws IOException;
	}

	private void serve(int iPort, Handler handler) throws IOException {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), iPort));
		servers.add(server);
		spawn(() -> {
			while (bRun) {
				try {
					Socket socket = server.accept();
					synchronized (clients) {
						clients.removeIf(Socket::isClosed);
						clients.add(socket);
					}
					spawn(() -> {
						try {
							handler.handle(socket);
						} catch (IOException e) {
						} finally {
							close(socket);
						}
					});
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	private void spawn(Runnable run) {
		Thread thread = new Thread(run, "Microscope");
		thread.setDaemon(true);
		synchronized (threads) {
			threads.removeIf(t -> !t.isAlive());
			threads.add(thread);
		}
		thread.start();
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	private void dropStreams() {
		synchronized (streams) {
			for (Socket socket : streams)
				close(socket);
			streams.clear();
		}
	}

	/** The device side of Welcome's probe: one byte for each 3-byte challenge. */
	private void probe(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		byte[] b = new byte[3];
		while (bRun) {
			in.readFully(b);
			socket.getOutputStream().write(answer(b[0] & 0xFF, b[1] & 0xFF, b[2] & 0xFF));
		}
	}

	static int answer(int a, int b, int c) {
		a = (a + 17) & 0xFF;
		b = (b + 19) & 0xFF;
		c = (c + 23) & 0xFF;
		int iSwapped = ((a << 4) | (a >> 4)) & 0xFF;
		int iFirst = iSwapped + (((b | 0x24) & 0xA5) ^ a);
		int iSecond = (b & 0xDF) | 0x04;
		if ((c & 0x08) != 0)
			iSecond <<= 1;
		int iThird = ((a | 0x18) & 0x5A) ^ c;
		return (iFirst + iSecond + iThird) & 0xFF;
	}

	/** HTTP multipart stream; the size and rate are read for each frame, so a change shows at once. */
	private void stream(Socket socket) throws IOException {
		readRequest(socket);
		synchronized (streams) {
			streams.add(socket);
		}
		OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.1 200 OK\r\nConnection: close\r\nCache-Control: no-cache\r\n"
				+ "Content-Type: multipart/x-mixed-replace;boundary=frame\r\n\r\n").getBytes());
		Random random = new Random();
		for (int iFrame = 0; bRun && !socket.isClosed(); iFrame++) {
			long lStart = System.currentTimeMillis();
			byte[] bJpeg = frame(iWidth, iHeight, iFrame, random);
			out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + bJpeg.length + "\r\n\r\n").getBytes());
			out.write(bJpeg);
			out.write("\r\n".getBytes());
			out.flush();
			long lWait = 1000 / iFps - (System.currentTimeMillis() - lStart);
			if (lWait > 0) {
				try {
					Thread.sleep(lWait);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/** A specimen under the lens: cells drifting over a shaded field, with some sensor noise. */
	static byte[] frame(int iW, int iH, int iFrame, Random random) throws IOException {
		BufferedImage image = new BufferedImage(iW, iH, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setPaint(new GradientPaint(0, 0, new Color(200, 190, 150), iW, iH, new Color(120, 150, 170)));
		g.fillRect(0, 0, iW, iH);
		int iCell = iW / 8;
		for (int i = 0; i < 12; i++) {
			int x = (i * 197 + iFrame * 4 * (i % 3 + 1)) % (iW + iCell) - iCell / 2;
			int y = (i * 131 + iFrame * 2) % (iH + iCell) - iCell / 2;
			g.setColor(new Color(90 + i * 10, 60, 120 - i * 5));
			g.fillOval(x, y, iCell, iCell * 3 / 4);
			g.setColor(new Color(40, 20, 60));
			g.fillOval(x + iCell / 3, y + iCell / 4, iCell / 4, iCell / 4);
		}
		g.dispose();
		for (int i = iW * iH / 100; i > 0; i--)
			image.setRGB(random.nextInt(iW), random.nextInt(iH), random.nextInt(0x1000000));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(0.6f);
		MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes);
		writer.setOutput(out);
		writer.write(null, new IIOImage(image, null, null), param);
		writer.dispose();
		out.close();
		return bytes.toByteArray();
	}

	/** One command a connection, as SendSocketCommandThread sends it; one reply. */
	private void command(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		byte[] b = new byte[256];
		int iLength = in.read(b);
		socket.setSoTimeout(100);
		try {
			int n;
			while (iLength < b.length && (n = in.read(b, iLength, b.length - iLength)) > 0)
				iLength += n;
		} catch (SocketTimeoutException e) {
		}
		if (iLength <= 0)
			return;
		String sCommand = new String(b, 0, iLength).trim();
		System.out.println("Microscope: command " + sCommand);
		sLastCommand = sCommand;
		Matcher m = Pattern.compile("UVC_RESOLUTION=(\\d+)x(\\d+) UVC_FRAME_RATE=(\\d+)").matcher(sCommand);
		if (m.find())
			setStream(m.group(1), m.group(2), m.group(3));
		else if (sCommand.startsWith("ff SSID="))
			setSSID(sCommand.substring(8));
		else if (sCommand.startsWith("ff PSK="))
			setPSK(sCommand.substring(7));
		else if (sCommand.equals("ff Reboot=1"))
			dropStreams();
		socket.getOutputStream().write(("OK " + sCommand + "\n").getBytes());
	}

	private void setStream(String sW, String sH, String sFps) {
		iWidth = Integer.parseInt(sW);
		iHeight = Integer.parseInt(sH);
		iFps = Math.max(1, Integer.parseInt(sFps));
		System.out.println("Microscope: stream " + iWidth + "x" + iHeight + " " + iFps + "fps");
	}

	private void setSSID(String s) {
		sSSID = s;
		System.out.println("Microscope: SSID " + s);
	}

	private void setPSK(String s) {
		sPSK = s;
		System.out.println("Microscope: PSK " + s);
	}

	/** The URL commands: GET /NAME[=VALUE][.SET].chipsipcmd */
	private void url(Socket socket) throws IOException {
		String sPath = readRequest(socket);
		System.out.println("Microscope: URL " + sPath);
		sLastCommand = sPath;
		String sBody = "OK";
		Matcher m;
		if (sPath.equals("/FWVER.chipsipcmd"))
			sBody = "FWVER=1.0.stand-in";
		else if ((m = Pattern.compile("^/CAM_SET_SETTING:.*RESOLUTION=(\\d+)x(\\d+)\\.FPS=(\\d+)\\..*chipsipcmd$").matcher(sPath)).find())
			setStream(m.group(1), m.group(2), m.group(3));
		else if ((m = Pattern.compile("^/WLAN0_(WSC_)?SSID=(.*)\\.SET\\.chipsipcmd$").matcher(sPath)).find())
			setSSID(m.group(2));
		else if ((m = Pattern.compile("^/EASY_WIFI_SECURITY=(.*)\\.chipsipcmd$").matcher(sPath)).find())
			setPSK(m.group(1));
		else if (sPath.equals("/REBOOT.chipsipcmd"))
			dropStreams();
		else if (!sPath.equals("/CONF_SAVING.chipsipcmd"))
			sBody = null;
		String sStatus = sBody != null ? "200 OK" : "404 Not Found";
		sBody = sBody != null ? sBody : "unknown command";
		socket.getOutputStream().write(("HTTP/1.1 " + sStatus + "\r\nConnection: close\r\nContent-Type: text/plain\r\nContent-Length: "
				+ sBody.length() + "\r\n\r\n" + sBody).getBytes());
	}

	/** Reads the request's head; returns its path. */
	private static String readRequest(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		StringBuilder head = new StringBuilder();
		int c;
		while (head.indexOf("\r\n\r\n") < 0 && (c = in.read()) >= 0)
			head.append((char) c);
		String[] sRequest = head.toString().split(" ");
		return sRequest.length > 1 ? sRequest[1] : "";
	}
}
