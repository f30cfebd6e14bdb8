/*
 * Callback that CategoryTreeAdapter calls with a tapped node's JSONObject.
 */
package app.util2;

public interface TreeLeafListener {
    void leafNodeClicked(Object leafInfo);
}
