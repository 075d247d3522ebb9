// Stand-in for the push library's task: done at once, its listeners called afterwards on the main thread.
package b.a.a.a.g;

import android.os.Handler;
import android.os.Looper;

public class h<T> {
	private final T result;
	private final Exception exception;

	public h(T result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public void b(final c<T> listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.a(h.this);
			}
		});
	}

	public boolean m() {
		return exception == null;
	}

	public Exception h() {
		return exception;
	}

	public T i() {
		return result;
	}
}
