// Stand-in for Google Play services' task listener (OnCompleteListener, push token service, not
// rebuilt here): told once when the Task it was added to completes.
package G1;

public interface OnCompleteListener<T> {

    // onComplete
    void a(Task<T> task);
}
