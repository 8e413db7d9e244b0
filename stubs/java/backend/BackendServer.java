/* Stand-in for the app's backend server (it can't be had): a small working replacement on a loopback port, written
 * from the app's own calls. Every call is a POST of a Request's JSON and answers a Result whose Value/Value1 are the
 * Base64 of the GZIP of the JSON; its data live in memory, seeded from backend/seed.json. It also serves the QR code
 * images, the placeholder images, the uploaded pictures, the article pages and the update file. */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solsavo.car.model.Request;
import com.solsavo.car.util.GsonHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

public class BackendServer {
	private final HttpServer server;
	public Calls calls;
	public final String baseUrl;

	private BackendServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		calls = new Calls(baseUrl);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
	}

	/** Starts the stand-in on a loopback port (0 = a free one). */
	public static BackendServer start(int port) throws IOException {
		BackendServer backend = new BackendServer(port);
		backend.server.start();
		return backend;
	}

	/** Lays the data anew from the seed file. */
	public void reset() {
		calls = new Calls(baseUrl);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("backend stand-in on " + backend.baseUrl + " (run the app with -Dcar.server=" + backend.baseUrl + ")");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			if ("POST".equals(ex.getRequestMethod())) {
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				Reply reply;
				if (type != null && type.startsWith("multipart/form-data")) {
					reply = calls.upload(Multipart.filePart(body, type, "image"));
				} else {
					Gson gson = GsonHelper.GetBaseGson();
					Request request = body.length == 0 ? new Request() : gson.fromJson(new String(body, StandardCharsets.UTF_8), Request.class);
					reply = calls.call(path, request);
				}
				if (reply == null) {
					send(ex, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/json", envelope(reply).getBytes(StandardCharsets.UTF_8));
				}
				return;
			}
			if (path.startsWith("/QRCodeImage/") && path.endsWith(".png")) {
				send(ex, 200, "image/png", qrCode(path.substring("/QRCodeImage/".length(), path.length() - 4)));
				return;
			}
			byte[] file = calls.file(path);
			if (file == null) {
				InputStream in = BackendServer.class.getResourceAsStream("/backend" + path);
				file = in == null ? null : readAll(in);
			}
			if (file == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html; charset=utf-8"
						: "application/octet-stream", file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String envelope(Reply reply) throws IOException {
		Gson gson = GsonHelper.GetBaseGson();
		JsonObject o = new JsonObject();
		o.addProperty("Code", reply.code);
		o.addProperty("Msg", reply.msg);
		if (reply.value != null) {
			o.addProperty("Value", pack(reply.value instanceof String ? (String) reply.value : gson.toJson(reply.value)));
		}
		if (reply.value1 != null) {
			o.addProperty("Value1", pack(reply.value1 instanceof String ? (String) reply.value1 : gson.toJson(reply.value1)));
		}
		return gson.toJson(o);
	}

	/** Base64 (no line breaks) of the GZIP of the UTF-8 text; a text value goes as it is, anything else as its JSON. */
	static String pack(String json) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(json.getBytes(StandardCharsets.UTF_8));
		gzip.close();
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	static byte[] qrCode(String text) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < matrix.getWidth(); x++) {
			for (int y = 0; y < matrix.getHeight(); y++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
