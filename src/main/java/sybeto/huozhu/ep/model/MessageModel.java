/*
 * Holds one count with no setter; it stays 0 unless deserialization fills it.
 */
package sybeto.huozhu.ep.model;

import java.io.Serializable;

public class MessageModel implements Serializable {
    private int count;

    public int getCount() {
        return count;
    }
}
