// Stand-in for the China Merchants Bank pay SDK (not served by any registry): the answer to a pay request
// (respCode 0 = paid).
package cmbapi;

public class CMBResponse {
    public int respCode;
    public String respMsg;
}
