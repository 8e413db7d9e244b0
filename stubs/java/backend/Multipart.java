/* Part of the backend stand-in: reads one file part out of a multipart/form-data body. */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

class Multipart {

	/** The bytes of the part with the given name, or null. */
	static byte[] filePart(byte[] body, String contentType, String name) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
		byte[] marker = boundary.getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, marker, 0);
		while (at >= 0) {
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
			int next = indexOf(body, marker, at + marker.length);
			if (headEnd < 0 || next < 0) {
				return null;
			}
			String head = new String(body, at, headEnd - at, StandardCharsets.UTF_8);
			if (head.contains("name=\"" + name + "\"")) {
				return Arrays.copyOfRange(body, headEnd + 4, next - 2);
			}
			at = next;
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
