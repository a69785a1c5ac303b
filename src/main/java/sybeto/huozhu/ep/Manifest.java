/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package sybeto.huozhu.ep;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="sybeto.huozhu.ep.permission.JPUSH_MESSAGE";
  }
}
