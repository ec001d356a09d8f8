// Part of the stand-in backend for the app's tests and runs: sockets, dispatcher and HTTP side.
package com.busserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.DeflaterOutputStream;

/**
 * The app's backend on the loopback address: the socket protocol (4-byte length + 4 digits + UTF-8
 * JSON envelope in; 4-byte length + zlib of the GBK JSON reply out, then close) on {@code port},
 * and images, the APK and the place search over HTTP on {@code httpPort}.
 * Run: {@code com.busserver.BusServer [port [httpPort]]} (defaults 8100, 8101).
 */
public class BusServer implements AutoCloseable {
	private final Store store;
	private final Map<String, Call.Method> methods = new HashMap<>();
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "bus-server");
		t.setDaemon(true);
		return t;
	});
	private int port, httpPort;
	private ServerSocket socket;
	private HttpServer http;
	private ScheduledExecutorService ticker;

	public BusServer(int port, int httpPort) throws Exception {
		this.port = port;
		this.httpPort = httpPort;
		store = Store.load();
		store.files.put("/img/splash.png", png(320, 480, new Color(0x469ef6)));
		// The file kept at /app/phonebus.apk is 256 KiB of bytes from a Random seeded with 1,
		// identical on every start. Unlike a real APK, it is not a package Android can install, so
		// only the download itself (size, byte ranges, HEAD) behaves like the real thing.
		byte[] apk = new byte[256 * 1024];
		new Random(1).nextBytes(apk);
		store.files.put("/app/phonebus.apk", apk);
		Accounts.register(this);
		Lines.register(this);
		Infos.register(this);
		Money.register(this);
		Ads.register(this);
	}

	public static void main(String[] args) throws Exception {
		BusServer s = new BusServer(args.length > 0 ? Integer.parseInt(args[0]) : 8100,
				args.length > 1 ? Integer.parseInt(args[1]) : 8101);
		s.start();
		System.out.println("bus server listening on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + s.port
				+ " (http " + s.httpPort + "), cities at " + host());
		Thread.currentThread().join();
	}

	public Store store() {
		return store;
	}

	/** answers bussno by m; returns the method it replaces */
	public Call.Method on(String bussno, Call.Method m) {
		return methods.put(bussno, m);
	}

	public void start() throws IOException {
		InetAddress lo = InetAddress.getLoopbackAddress();
		socket = new ServerSocket(port, 50, lo);
		port = socket.getLocalPort();
		http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
		http.createContext("/", this::file);
		http.createContext("/place", ex -> {
			Map<String, String> q = new HashMap<>();
			String raw = ex.getRequestURI().getRawQuery();
			for (String kv : raw == null ? new String[0] : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
			JSONObject o;
			synchronized (store) {
				o = Lines.place(store.city(q.getOrDefault("city", "0371")), q.getOrDefault("query", ""),
						Integer.parseInt(q.getOrDefault("page", "0")));
			}
			byte[] b = o.toJSONString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		http.setExecutor(pool);
		http.start();
		httpPort = http.getAddress().getPort();
		pool.execute(() -> {
			while (!socket.isClosed()) {
				try {
					Socket s = socket.accept();
					pool.execute(() -> serve(s));
				} catch (IOException e) {
					// closed
				}
			}
		});
		int tick = Integer.getInteger("busserver.tick", 0);
		if (tick > 0) {
			ticker = Executors.newSingleThreadScheduledExecutor(r -> {
				Thread t = new Thread(r, "bus-ticker");
				t.setDaemon(true);
				return t;
			});
			ticker.scheduleAtFixedRate(() -> {
				synchronized (store) {
					Lines.advance(store);
				}
			}, tick, tick, TimeUnit.SECONDS);
		}
	}

	@Override
	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
		http.stop(0);
		if (ticker != null)
			ticker.shutdownNow();
		pool.shutdownNow();
	}

	/** the host name the app uses for this server (system property busserver.host) */
	public static String host() {
		return System.getProperty("busserver.host", "bus-server.example");
	}

	public int port() {
		return port;
	}

	public String httpBase() {
		return "http://" + host() + ":" + httpPort;
	}

	/** keeps bytes to serve over HTTP at path; returns their URL */
	public String keep(String path, byte[] b) {
		store.files.put(path, b);
		return httpBase() + path;
	}

	private void serve(Socket s) {
		try (s) {
			s.setSoTimeout(20000);
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			byte[] body = new byte[in.readInt()];
			in.readFully(body);
			byte[] gbk = answer(new String(body, StandardCharsets.UTF_8).substring(4)).getBytes("GBK");
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
				d.write(gbk);
			}
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			out.writeInt(z.size());
			z.writeTo(out);
			out.flush();
		} catch (IOException e) {
			// the client went away
		}
	}

	/** the reply envelope for one request envelope */
	String answer(String request) {
		String code = "0000", info = "";
		Object content = "";
		try {
			JSONObject env = new JSONObject();
			for (Map.Entry<String, Object> e : JSON.parseObject(request).entrySet())
				env.put(e.getKey().toLowerCase(), e.getValue());
			String bussno = env.getString("bussno");
			Object c = env.get("content");
			JSONObject p = c instanceof JSONObject ? (JSONObject) c
					: c == null || c.toString().isBlank() ? new JSONObject() : JSON.parseObject(c.toString());
			Call.Method m = methods.get(bussno);
			if (m == null)
				throw new Call.Fail("9999", "未知的方法 " + bussno);
			Call call = new Call(this, bussno, env.getString("cityid"), env.getString("deviceid"),
					env.getIntValue("userid"), p);
			synchronized (store) {
				Object o = m.run(call);
				if (o != null)
					content = o;
			}
		} catch (Call.Fail f) {
			code = f.code;
			info = f.getMessage();
		} catch (Exception e) {
			code = "9999";
			info = "服务器错误 " + e;
		}
		JSONObject r = new JSONObject(true);
		r.put("errorcode", code);
		r.put("errorinfo", info);
		r.put("content", content);
		return r.toJSONString();
	}

	/** serves a kept file; answers byte ranges (206 + Content-Range) */
	private void file(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] b;
		synchronized (store) {
			b = store.files.get(path);
		}
		if (b == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		int from = 0, to = b.length - 1, status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring(6).split("-", -1);
			if (r[0].isEmpty())
				from = Math.max(0, b.length - Integer.parseInt(r[1]));
			else {
				from = Integer.parseInt(r[0]);
				if (!r[1].isEmpty())
					to = Math.min(to, Integer.parseInt(r[1]));
			}
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
				ex.sendResponseHeaders(416, -1);
				ex.close();
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.getResponseHeaders().set("Content-Type", path.endsWith(".apk") ? "application/vnd.android.package-archive"
				: path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".png") ? "image/png" : "image/jpeg");
		int n = to - from + 1;
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(n));
			ex.sendResponseHeaders(status, -1);
		} else {
			ex.sendResponseHeaders(status, n);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b, from, n);
			}
		}
		ex.close();
	}

	static byte[] png(int w, int h, Color color) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
