/*
 * Holds one numbered question: its seq, message and response.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.b2b;

import java.io.Serializable;

public final class XQuestion implements Serializable {

    private static final long serialVersionUID = 1L;

    public int seq;
    public String message;
    public String response;
    
    @Override
    public String toString() {
        return "XQuestion [seq=" + seq + ", message=" + message + ", response=" + response + "]";
    }
}
