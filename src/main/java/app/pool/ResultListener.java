/*
 * Callback pair that receives either a computed value or an error object.
 */
package app.pool;

public interface ResultListener {

    void onValue(Object result);

    void onError(Object error);
}
