/*
 * An immutable menu entry: an int resource, a flag for showing a dot, a label and an int id, all
 * set once in the constructor.
 */
package sybeto.huozhu.ep.model;

public class MenuModel {
    private int res;
    private boolean dot;
    private String txt;
    private int id;

    public MenuModel(int res, boolean dot, String txt, int id) {
        this.res = res;
        this.dot = dot;
        this.txt = txt;
        this.id = id;
    }

    public int getRes() {
        return res;
    }

    public boolean isDot() {
        return dot;
    }

    public String getTxt() {
        return txt;
    }

    public int getId() {
        return id;
    }
}
