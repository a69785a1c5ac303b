package sybeto.huozhu.core;

/**
 * What initPresenter() returns; the activities here return null.
 */
public interface BasePresenter {
}
