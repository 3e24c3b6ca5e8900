// Stand-in for the China Merchants Bank pay SDK (not served by any registry): receives pay answers.
package cmbapi;

public interface CMBEventHandler {
    void onResp(CMBResponse response);
}
