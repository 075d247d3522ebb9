// Stand-in for the push library's task completion listener.
package b.a.a.a.g;

public interface c<T> {
	void a(h<T> task);
}
