/*
 * Declares no methods, only type parameter T and Throwable-bounded E.
 */
package cn.fentalia.teachanalysismodule.httpserver.nanohttpd.util;

public interface IFactoryThrowing<T, E extends Throwable> {
}
