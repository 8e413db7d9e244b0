/* Part of the backend stand-in: what a call answers before it is packed into the app's Result. */
package backend;

class Reply {
	final int code;
	final String msg;
	final Object value;
	final Object value1;

	Reply(int code, String msg, Object value, Object value1) {
		this.code = code;
		this.msg = msg;
		this.value = value;
		this.value1 = value1;
	}

	static Reply ok(Object value) {
		return new Reply(1, "成功", value, null);
	}

	static Reply ok(String msg, Object value) {
		return new Reply(1, msg, value, null);
	}

	static Reply refuse(String msg) {
		return new Reply(0, msg, null, null);
	}
}
